/*
 * Each constant fixes a width, height and frame rate, and all ask for 30 fps. Every HD size is its
 * normal size scaled by 1.5, so 1280x720 becomes 1920x1080 and 960x720 becomes 1440x1080.
 */
package com.lemon.faceu.plugin.camera.misc;

/**
 * The preview sizes the camera asks for (sensor orientation: width is the long side): full screen
 * is 16:9, wide screen 4:3, each also in HD.
 */
public enum PreviewSize {
    FullScreen(1280, 720, 30),
    HD_FullScreen(1920, 1080, 30),
    WideScreen(960, 720, 30),
    HD_WideScreen(1440, 1080, 30);

    private final int width;
    private final int height;
    private final int fps;

    PreviewSize(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }
}
