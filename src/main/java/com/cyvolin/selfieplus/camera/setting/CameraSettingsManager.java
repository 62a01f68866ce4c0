/*
 * Builds the setting panel and the multi-grid panel from two subviews of root and answers the
 * host's CameraSettingListener calls by routing them. Queries, back handling and collapse gestures
 * consult only the setting panel, and grid mode and visibility go only to the grid panel. Button
 * appearance, enabling and dismissal go to both, setting panel first. Key events and settings
 * touches go to the setting panel first and reach the grid panel only when it declines them.
 */
package com.cyvolin.selfieplus.camera.setting;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cyvolin.selfieplus.R;

/**
 * Fans each call out to the setting panel, the grid panel, or both. This manager is the dismiss
 * listener for both panels, so opening the settings first runs dismissPanel on both.
 * showSettingButton reaches only the setting panel.
 */
public class CameraSettingsManager implements CameraSettingListener, PanelDismissListener {
    private CameraSettingPanel settingPanel;
    private MultiGridPanel gridPanel;

    public CameraSettingsManager(View root, CameraSettingCallback callback) {
        settingPanel = new CameraSettingPanel(
                root.findViewById(R.id.rl_camera_setting_content), callback, this);
        gridPanel = new MultiGridPanel(
                root.findViewById(R.id.rl_multi_grid_content), callback, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Short-circuit: the grid panel sees the key only when the setting panel returns false,
        // which happens for volume keys and for back while the settings are closed.
        return settingPanel.onKeyDown(keyCode, event) || gridPanel.onKeyDown(keyCode, event);
    }

    @Override
    public void hideFlashControls() {
        settingPanel.hideFlashControls();
    }

    @Override
    public boolean handleBackPressed() {
        // Back handling asks only the setting panel; the grid panel is not asked to close.
        return settingPanel.handleBackPressed();
    }

    @Override
    public boolean onTouchSettingContent(MotionEvent event) {
        return settingPanel.onTouchSettingContent(event);
    }

    @Override
    public boolean onTouchSettings(MotionEvent event) {
        // Same fallback: while the setting content is open, the touch closes it and the grid panel
        // never sees it.
        return settingPanel.onTouchSettings(event) || gridPanel.onTouchSettings(event);
    }

    @Override
    public void dismissSettingsAnimated() {
        settingPanel.dismissSettingsAnimated();
    }

    @Override
    public boolean isOptionSelected(int option) {
        return settingPanel.isOptionSelected(option);
    }

    @Override
    public void hideSettingButton() {
        settingPanel.hideSettingButton();
        gridPanel.hideSettingButton();
    }

    @Override
    public void setSettingButtonAlpha(float alpha) {
        settingPanel.setSettingButtonAlpha(alpha);
        gridPanel.setSettingButtonAlpha(alpha);
    }

    @Override
    public void showSettingButton() {
        settingPanel.showSettingButton();
    }

    @Override
    public void hideSettingsImmediately() {
        settingPanel.hideSettingsImmediately();
    }

    @Override
    public void disableSettingButtons() {
        settingPanel.disableSettingButtons();
        gridPanel.disableSettingButtons();
    }

    @Override
    public void enableSettingButtons() {
        settingPanel.enableSettingButtons();
        gridPanel.enableSettingButtons();
    }

    @Override
    public boolean isTouchSelected() {
        return settingPanel.isTouchSelected();
    }

    @Override
    public boolean tryCollapseOnTap() {
        return settingPanel.tryCollapseOnTap();
    }

    @Override
    public boolean tryCollapseOnLongPress() {
        return settingPanel.tryCollapseOnLongPress();
    }

    @Override
    public void setFrontCameraFlash(boolean isFront) {
        settingPanel.setFrontCameraFlash(isFront);
    }

    @Override
    public void setSettingContentShown(boolean visible) {
        // The flag is passed on unchanged; for the setting panel it acts as the animated flag of a
        // dismissal.
        settingPanel.setSettingContentShown(visible);
        gridPanel.setSettingContentShown(visible);
    }

    @Override
    public void setButtonBackground(int option, int resourceId) {
        settingPanel.setButtonBackground(option, resourceId);
        // Both panels get the same option number and resource; the setting panel ignores option
        // numbers it does not know.
        gridPanel.setButtonBackground(option, resourceId);
    }

    @Override
    public void setGridMode(int modeId) {
        gridPanel.setGridMode(modeId);
    }

    @Override
    public void setMultiGridVisible(boolean visible) {
        gridPanel.setMultiGridVisible(visible);
    }

    @Override
    public void flushCameraSettings() {
        settingPanel.flushCameraSettings();
    }

    @Override
    public void dismissPanel() {
        // The setting panel closes its content at once, and only if it is open, before the grid
        // panel is told.
        settingPanel.dismissPanel();
        gridPanel.dismissPanel();
    }
}
