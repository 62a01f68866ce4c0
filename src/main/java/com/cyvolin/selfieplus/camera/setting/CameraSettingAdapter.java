/*
 * Gives each CameraSettingListener method a body that does nothing: void methods are empty and
 * boolean methods return false, which callers read as not consumed or not selected. Subclasses
 * override only what they handle, and CameraSettingPanel calls these bodies as its fallbacks for
 * touches and collapse gestures while the setting content is closed.
 */
package com.cyvolin.selfieplus.camera.setting;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Declared abstract although every method has a body, so it can only be used through a subclass.
 */
public abstract class CameraSettingAdapter implements CameraSettingListener {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }

    @Override
    public void hideFlashControls() { }

    @Override
    public boolean handleBackPressed() { return false; }

    @Override
    public boolean onTouchSettingContent(MotionEvent event) { return false; }

    @Override
    public boolean onTouchSettings(MotionEvent event) { return false; }

    @Override
    public void dismissSettingsAnimated() { }

    @Override
    public boolean isOptionSelected(int option) { return false; }

    @Override
    public void hideSettingButton() { }

    @Override
    public void setSettingButtonAlpha(float alpha) { }

    @Override
    public void showSettingButton() { }

    @Override
    public void hideSettingsImmediately() { }

    @Override
    public void disableSettingButtons() { }

    @Override
    public void enableSettingButtons() { }

    @Override
    public boolean isTouchSelected() { return false; }

    @Override
    public boolean tryCollapseOnTap() { return false; }

    @Override
    public boolean tryCollapseOnLongPress() { return false; }

    @Override
    public void setFrontCameraFlash(boolean frontCamera) { }

    @Override
    public void setSettingContentShown(boolean visible) { }

    @Override
    public void flushCameraSettings() { }

    @Override
    public void setButtonBackground(int option, int resourceId) { }

    @Override
    public void setGridMode(int mode) { }

    @Override
    public void setMultiGridVisible(boolean visible) { }

    /**
     * Not a listener method; CameraSettingPanel overrides it to close open setting content when
     * CameraSettingsManager relays a dismissal.
     */
    public void dismissPanel() { }
}
