/*
 * Contract between the camera host and its setting UI, implemented by CameraSettingsManager, and
 * by CameraSettingPanel through CameraSettingAdapter. The boolean key, back, touch and collapse
 * methods return true when the call used up the input. Option numbers follow
 * CameraSettingController.isOptionSelected.
 */
package com.cyvolin.selfieplus.camera.setting;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface CameraSettingListener {
    boolean onKeyDown(int keyCode, KeyEvent event);
    void hideFlashControls();
    boolean handleBackPressed();
    boolean onTouchSettings(MotionEvent event);
    boolean onTouchSettingContent(MotionEvent event);
    void dismissSettingsAnimated();
    boolean isOptionSelected(int option);
    void hideSettingButton();
    void setSettingButtonAlpha(float alpha);
    void showSettingButton();
    void hideSettingsImmediately();
    void disableSettingButtons();
    void enableSettingButtons();
    boolean isTouchSelected();
    boolean tryCollapseOnTap();
    boolean tryCollapseOnLongPress();
    void setFrontCameraFlash(boolean isFront);
    void setSettingContentShown(boolean visible);
    void flushCameraSettings();
    void setButtonBackground(int option, int resourceId);
    void setGridMode(int modeId);
    void setMultiGridVisible(boolean visible);
}
