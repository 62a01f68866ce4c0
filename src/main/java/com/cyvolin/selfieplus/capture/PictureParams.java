/*
 * Lazily created single CaptureParams that also carries picture-only fields, which buildParams
 * sends in mode 1. reset drops the instance, so the next getInstance starts again from default
 * values.
 */
package com.cyvolin.selfieplus.capture;

public class PictureParams extends CaptureParams{

    private static PictureParams instance;

    public String delayTake = "";
    public String pictureScale = "";
    public String pictureMode = "";
    public String destroy = "";
    public String hdTakeMode = "";

    private PictureParams() {
    }

    public static synchronized PictureParams getInstance() {
        if (instance == null) {
            instance = new PictureParams();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }


}
