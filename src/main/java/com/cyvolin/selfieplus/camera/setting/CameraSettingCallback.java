/*
 * Host hooks that the setting controller and panel call: flash toggling and capture and recording
 * queries.
 */
package com.cyvolin.selfieplus.camera.setting;

public interface CameraSettingCallback {
    void setFlashEnabled(boolean enabled);
    boolean isCapturing();
    boolean isRecordingVideo();
    void onCameraParamChanged(int action, int value);
}
