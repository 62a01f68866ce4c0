/*
 * Holds one immutable pair, set in the constructor: the audio format name stored for a recording
 * and the maximum length it must cover.
 */
package com.lemon.faceu.common.audio;

/**
 * Audio track settings of a recording: the stored audio format name (setting 20080) and the
 * longest recording it must cover.
 */
public class AudioConfig {
    public final String format;
    public final int maxLength;

    public AudioConfig(String format, int maxLength) {
        this.format = format;
        this.maxLength = maxLength;
    }
}
