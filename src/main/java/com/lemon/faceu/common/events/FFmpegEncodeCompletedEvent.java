/*
 * Event carrying one output file path, stored as given with no check that the file exists.
 */
package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * The FFmpeg encoder finished the video at outputPath.
 */
public class FFmpegEncodeCompletedEvent extends Event {
    public static final String ID = "FFmpegEncodeCompletedEvent";

    public String outputPath;

    public FFmpegEncodeCompletedEvent(String outputPath) {
        super(ID);
        this.outputPath = outputPath;
    }
}
