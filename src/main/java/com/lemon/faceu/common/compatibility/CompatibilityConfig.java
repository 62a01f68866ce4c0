/*
 * Holds one shared, volatile flag that any thread may set or read to choose FFmpeg for recording.
 */
package com.lemon.faceu.common.compatibility;

/** Recording compatibility: once the MediaCodec recorder fails, FFmpeg is used from then on. */
public class CompatibilityConfig {

    public static final CompatibilityConfig instance = new CompatibilityConfig();

    public volatile boolean useFFmpeg = false;
}
