/*
 * Names the kinds of media a picker can be launched for: picture, video, or album pictures and
 * videos together.
 */
package com.cyvolin.selfieplus.media;

public class MediaPicker {

    public static void launch(String camera, MediaType mediaType) {
        // no-op
    }

    public enum MediaType {
        PIC,
        VIDEO,
        ALBUM_PIC_AND_VIDEO
    }
}
