/*
 * Wraps a CameraSettingController and turns host input, namely keys, back presses, touches and
 * taps, into closing the setting content while it is open, and reports whether the input was used
 * up. The open state is always read as isOptionSelected(2), the controller's selected setting
 * button. The other listener calls are forwarded unchanged, and the grid methods keep the
 * adapter's empty bodies.
 */
package com.cyvolin.selfieplus.camera.setting;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class CameraSettingPanel extends CameraSettingAdapter {
    private CameraSettingController settingController;
    /**
     * Used only by handleBackPressed to ask whether a capture or recording is in progress.
     */
    private CameraSettingCallback callback;

    public CameraSettingPanel(View root, CameraSettingCallback callback, PanelDismissListener dismissListener) {
        settingController = new CameraSettingController(root, callback, dismissListener);
        this.callback = callback;
    }

    @Override
    public void setSettingContentShown(boolean visible) {
        // The flag becomes dismissSettingContent's animated argument: true closes with animation,
        // false closes at once, and neither value opens the content.
        settingController.dismissSettingContent(visible);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys close the content but return false, so the caller treats the key as not used
        // up.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            settingController.dismissSettingContent(true);
            return false;
        }
        // Back is used up only while the content is open.
        if (keyCode == KeyEvent.KEYCODE_BACK && settingController.isOptionSelected(2)) {
            settingController.dismissSettingContent(true);
            return true;
        }
        return false;
    }

    @Override
    public void hideFlashControls() {
        super.hideFlashControls();
        settingController.hideFlashControls();
    }

    @Override
    public boolean handleBackPressed() {
        boolean handled = false;

        if (settingController.isOptionSelected(2)) {
            settingController.dismissSettingContent(true);
            handled = true;
        }

        // When the content was already closed, dismissSettingContent does nothing, and back is
        // still claimed while touch capture is on or the callback reports a capture or a
        // recording. Example: closed content, touch capture on, nothing recording returns true;
        // all three off returns false.
        if (!handled) {
            settingController.dismissSettingContent(true);
            if (settingController.isOptionSelected(4) || callback.isCapturing() || callback.isRecordingVideo()) {
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public boolean onTouchSettingContent(MotionEvent event) {
        // A touch is used up while the content is open and closes it; otherwise the adapter's
        // false passes it on.
        if (settingController.isOptionSelected(2)) {
            settingController.dismissSettingContent(true);
            return true;
        } else {
            return super.onTouchSettingContent(event);
        }
    }

    @Override
    public boolean onTouchSettings(MotionEvent event) {
        if (settingController.isOptionSelected(2)) {
            settingController.dismissSettingContent(true);
            return true;
        } else {
            return super.onTouchSettings(event);
        }
    }

    @Override
    public void dismissSettingsAnimated() {
        settingController.dismissSettingContent(true);
    }

    @Override
    public boolean isOptionSelected(int option) {
        return settingController.isOptionSelected(option);
    }

    @Override
    public void hideSettingButton() {
        settingController.hideSettingButton();
    }

    @Override
    public void setSettingButtonAlpha(float alpha) {
        settingController.setSettingButtonAlpha(alpha);
    }

    @Override
    public void showSettingButton() {
        settingController.showSettingButton();
    }

    @Override
    public void hideSettingsImmediately() {
        settingController.dismissSettingContent(false);
    }

    @Override
    public void disableSettingButtons() {
        settingController.disableSettingButtons();
    }

    @Override
    public void enableSettingButtons() {
        settingController.enableSettingButtons();
    }

    @Override
    public boolean isTouchSelected() {
        return settingController.isOptionSelected(4);
    }

    @Override
    public boolean tryCollapseOnTap() {
        // Taps and long presses close open content without animation and use up the event.
        if (isOptionSelected(2)) {
            settingController.dismissSettingContent(false);
            return true;
        } else {
            return super.tryCollapseOnTap();
        }
    }

    @Override
    public boolean tryCollapseOnLongPress() {
        if (isOptionSelected(2)) {
            settingController.dismissSettingContent(false);
            return true;
        } else {
            return super.tryCollapseOnLongPress();
        }
    }

    @Override
    public void flushCameraSettings() {
        settingController.flushCameraSettings();
    }

    @Override
    public void setButtonBackground(int option, int resourceId) {
        settingController.setButtonBackground(option, resourceId);
    }

    @Override
    public void setFrontCameraFlash(boolean isFront) {
        settingController.setFrontCameraFlash(isFront);
    }

    @Override
    public void dismissPanel() {
        // Reached through the manager when a panel opens. It closes the content at once, and does
        // nothing while the setting button is deselected, which is the case when the setting
        // button itself started the call.
        if (settingController.isOptionSelected(2)) {
            settingController.dismissSettingContent(false);
        }
    }
}
