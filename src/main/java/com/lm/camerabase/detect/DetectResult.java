/*
 * An immutable event whose only content is the id set in its constructor.
 */
package com.lm.camerabase.detect;

/**
 * A detection result posted on CameraEventBus, tagged with the id of its kind.
 */
public class DetectResult {
    public final String id;

    public DetectResult(String id) {
        this.id = id;
    }
}
