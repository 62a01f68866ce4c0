/*
 * Lazily created single CaptureParams that also carries video-only fields, which buildParams sends
 * in mode 2. reset drops the instance, so the next getInstance starts again from default values.
 */
package com.cyvolin.selfieplus.capture;

public class VideoParams extends CaptureParams{

    private static VideoParams instance;

    public long duration;
    public String bgm = "";
    public String isOriginalSound = "";
    public String videoScale = "";
    public String isGifEmoji = "";
    public boolean audioOn = false;

    private VideoParams() {}

    public static synchronized VideoParams getInstance() {
        if (instance == null) {
            instance = new VideoParams();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }


}
