/*
 * Drives the camera setting panel's buttons, labels and expandable content, and stores the touch,
 * time-lapse and HQ choices in the user setting storage. The constructor builds CameraSettingViews
 * from the root first, because init then binds the click listeners, restores the stored toggle
 * states and sizes the layout from those views. The setting button's selected state is the only
 * record of whether the content is open: the toggle listener shows or hides the content to match
 * it, and dismissSettingContent acts only while it is selected. Flash and HQ changes go outward
 * through the callback, CameraQualityConfig and EventCenter.
 */
package com.cyvolin.selfieplus.camera.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.event.HqCaptureSwitchEvent;
import com.lemon.faceu.common.event.SettingPanelShowEvent;
import com.lemon.faceu.common.util.DisplayUtil;
import com.lemon.faceu.common.util.StatusBarUtil;
import com.lemon.faceu.plugin.camera.config.CameraQualityConfig;
import com.lemon.faceu.sdk.event.EventCenter;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basisplatform.appsetting.AppSettingsActivity;
import com.cyvolin.selfieplus.report.EffectReporter;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;
import com.cyvolin.selfieplus.uimodule.view.EffectsButton;

public class CameraSettingController {
    /**
     * Called just before the setting content opens; CameraSettingsManager passes itself here
     * through CameraSettingPanel.
     */
    private PanelDismissListener dismissListener;
    private CameraSettingCallback callback;

    /**
     * Assigned first in the constructor, because init and every listener read their views from it.
     */
    private CameraSettingViews views;

    public CameraSettingController(View root, CameraSettingCallback callback, PanelDismissListener dismissListener) {
        views = new CameraSettingViews(root);
        this.callback = callback;
        this.dismissListener = dismissListener;
        init();
    }

    private void init() {
        bindButton(views.lightButton, flashToggleListener);

        int showEffectPoint = GlobalEnv.getInstance().getUserStorage().getSettingStorage().getInt(20142, 0);
        if (showEffectPoint == 1) {
        }

        setupButtonPadding();
        setupControls();
    }

    private void setupButtonPadding() {
        int buttonItemWidth = DisplayUtil.dpToPx(58.0f);
        int buttonItemMargin = DisplayUtil.dpToPx(10.0f);
        int buttonItemCount = 4;
        int buttonPaddingCount = buttonItemCount + 1;
        int totalPadding = DisplayUtil.getScreenWidth() - buttonItemMargin * 2 - buttonItemWidth * buttonItemCount;
        // Four 58 dp buttons leave totalPadding to be shared among five gaps, and half of one gap
        // goes on each side of actionTool. At density 3 on a 1080 px screen: 1080 - 2*30 - 4*174 =
        // 324, 324/5 = 64 by integer division, then /2 = 32 px left and right. A screen narrower
        // than 756 px at that density gives a negative padding.
        int singlePadding = (totalPadding / buttonPaddingCount) / 2;

        views.actionTool.setPadding(singlePadding, 0, singlePadding, 0);
    }

    private void setupControls() {
        bindButton(views.touchButton, touchToggleListener);
        bindButton(views.timeLapseButton, timeLapseToggleListener);
        bindButton(views.settingButton, settingToggleListener);
        views.hqSwitch.setOnClickListener(hqSwitchListener);

        // The HQ switch, touch and time-lapse toggles start from their stored values, and only 1
        // counts as on. The light button is not restored here.
        int hqCloudSwitch = GlobalEnv.getInstance().getUserStorage().getSettingStorage().getInt(20171, 0);
        views.hqSwitch.setSelected(hqCloudSwitch == 1);

        int touchCapture = GlobalEnv.getInstance().getUserStorage().getSettingStorage().getInt(20092, 0);
        setViewSelected(views.touchButton, touchCapture == 1);
        setViewSelected(views.touchLabel, touchCapture == 1);

        int timeLapse = GlobalEnv.getInstance().getUserStorage().getSettingStorage().getInt(20093, 0);
        setViewSelected(views.timeLapseButton, timeLapse == 1);
        setViewSelected(views.timeLapseLabel, timeLapse == 1);

        // The content always starts closed, which matches the deselected setting button that marks
        // it open.
        setViewSelected(views.settingButton, false);
        setViewVisibility(views.settingContent, View.GONE);

        bindButton(views.settingsButton, settingsButtonListener);
        // CameraSettingViews makes this button unclickable when it finds it; it becomes clickable
        // only here, after its listener is bound.
        views.settingsButton.setAlpha(1);
        views.settingsButton.setClickable(true);

        updateContentTopMargin();
        updateHqLayout();
    }

    private void updateHqLayout() {
        // The HQ row is removed and the background shrunk to 90 dp when the device reports no HQ
        // capture support or the preference marks HQ closed. This class never makes hqContent
        // visible again, so the check can only shrink the panel; it runs at setup and again each
        // time the content opens.
        boolean hqClose = GlobalEnv.getInstance().getPreferences().getInt("sys.hqtakepicture.close", 0) == 1;
        boolean hqApi = DeviceCompat.cameraCompat.hqCaptureSupport != 0;
        if (!hqApi || hqClose) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) views.contentBackground.getLayoutParams();
            layoutParams.height = DisplayUtil.dpToPx(90.0f);
            views.contentBackground.setLayoutParams(layoutParams);
            views.hqContent.setVisibility(View.GONE);
        }
    }

    private void updateContentTopMargin() {
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
        // Does nothing when the status bar height is zero or negative, which keeps the layout's
        // own params. Otherwise the content sits below the status bar plus a 63 dp guide bar: 72
        // px + 189 px at density 3 = 261 px top margin. The new params replace the existing ones,
        // so any other layout rules on settingContent are dropped.
        if (statusBarHeight > 0) {
            RelativeLayout.LayoutParams topPlaceholderParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    statusBarHeight
            );

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            int guideBarHeight = 63;
            layoutParams.topMargin = statusBarHeight + DisplayUtil.dip2px(getContext(), guideBarHeight);
            views.settingContent.setLayoutParams(layoutParams);
        }
    }

    void showSettingContent() {
        // Aligns the arrow before the content appears; isTopOffset returns false, so the margin is
        // 29 dp.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) views.settingArrow.getLayoutParams();
        layoutParams.leftMargin = getArrowLeftMargin();
        views.settingArrow.setLayoutParams(layoutParams);

        // Clearing stops a hide animation still running from a quick toggle before the show
        // animation starts.
        views.settingContent.clearAnimation();
        Animation showAnim = AnimationUtils.loadAnimation(getContext(), getShowAnimRes());
        setViewVisibility(views.settingContent, View.VISIBLE);
        views.settingContent.startAnimation(showAnim);

        updateHqLayout();

        // Read again on each open so the switch shows the stored value even if it changed after
        // setup.
        int hqSelected = GlobalEnv.getInstance().getUserStorage().getSettingStorage().getInt(20171, 0);
        views.hqSwitch.setSelected(hqSelected == 1);

        SettingPanelShowEvent event = new SettingPanelShowEvent();
        EventCenter.getInstance().post(event);
    }

    /**
     * Unlike dismissSettingContent, this hides and deselects whatever the setting button's current
     * state is; settingToggleListener calls it right after the button is deselected.
     */
    void hideSettingContent(boolean animated) {
        if (animated) {
            views.settingContent.clearAnimation();
            Animation hideAnim = AnimationUtils.loadAnimation(getContext(), getHideAnimRes());
            setViewVisibility(views.settingContent, View.GONE);
            views.settingContent.startAnimation(hideAnim);
        } else {
            setViewVisibility(views.settingContent, View.GONE);
        }
        setViewSelected(views.settingButton, false);
    }

    /**
     * Closes the content only while the setting button is selected, so repeated calls are no-ops;
     * animated picks the hide animation over an instant hide. Every closing path in
     * CameraSettingPanel goes through here.
     */
    public void dismissSettingContent(boolean animated) {
        if (isViewSelected(views.settingButton)) {
            if (animated) {
                views.settingContent.clearAnimation();
                Animation hideAnim = AnimationUtils.loadAnimation(getContext(), getHideAnimRes());
                setViewVisibility(views.settingContent, View.GONE);
                views.settingContent.startAnimation(hideAnim);
                setViewSelected(views.settingButton, false);
            } else {
                setViewVisibility(views.settingContent, View.GONE);
                setViewSelected(views.settingButton, false);
            }
        }
    }

    private EffectsButton.OnClickEffectButtonListener settingsButtonListener = new EffectsButton.OnClickEffectButtonListener() {

        @Override
        public void onClickEffect() {
            // Stores 1 under 20156 before opening AppSettingsActivity. The context comes from
            // GlobalEnv and need not be an Activity, and starting an activity from a non-Activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            Context context = GlobalEnv.getInstance().getContext();
            GlobalEnv.getInstance().getUserStorage().getSettingStorage().setInt(20156, 1);
            Intent intent = new Intent(context, AppSettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    };

    private EffectsButton.OnClickEffectButtonListener flashToggleListener = new EffectsButton.OnClickEffectButtonListener() {

        @Override
        public void onClickEffect() {
            // Flash is not stored: the button and label flip together, and the new state goes only
            // to the callback.
            boolean isSelected = isViewSelected(views.lightButton);
            setViewSelected(views.lightButton, !isSelected);
            setViewSelected(views.lightLabel, !isSelected);
            CameraSettingController.this.callback.setFlashEnabled(!isSelected);
        }
    };

    private EffectsButton.OnClickEffectButtonListener touchToggleListener = new EffectsButton.OnClickEffectButtonListener() {

        @Override
        public void onClickEffect() {
            // Flips the button and label, then stores the new state as 1 or 0 under 20092, the key
            // setupControls restores from.
            boolean isSelected = isViewSelected(views.touchButton);
            setViewSelected(views.touchButton, !isSelected);
            setViewSelected(views.touchLabel, !isSelected);
            int touchMode = isViewSelected(views.touchButton) ? 1 : 0;
            GlobalEnv.getInstance().getUserStorage().getSettingStorage().setInt(20092, touchMode);

            if (views.touchButton.getTag() != null) {
                views.touchButton.setTag(null);
            } else {
                views.touchButton.setTag(new Object());
            }
        }
    };

    private EffectsButton.OnClickEffectButtonListener timeLapseToggleListener = new EffectsButton.OnClickEffectButtonListener() {

        @Override
        public void onClickEffect() {
            // Same pattern as touch capture, stored under 20093.
            boolean isSelected = isViewSelected(views.timeLapseButton);
            setViewSelected(views.timeLapseButton, !isSelected);
            setViewSelected(views.timeLapseLabel, !isSelected);
            int timeLapseMode = isViewSelected(views.timeLapseButton) ? 1 : 0;
            GlobalEnv.getInstance().getUserStorage().getSettingStorage().setInt(20093, timeLapseMode);
        }
    };

    private EffectsButton.OnClickEffectButtonListener settingToggleListener = new EffectsButton.OnClickEffectButtonListener() {

        @Override
        public void onClickEffect() {
            // The tips preference and the click report are written on every click, whether it
            // opens or closes the content.
            GlobalEnv.getInstance().getPreferences().setInt("sys_camera_setting_tips", 1);
            EffectReporter.reportCameraSettingClick();
            boolean isSelected = isViewSelected(views.settingButton);

            // The dismiss listener runs before the button is selected, so this panel's own
            // dismissPanel, which checks isOptionSelected(2), sees the content closed and leaves
            // it alone while the other panels close. If the button were selected first, that call
            // would deselect it and the content would never open.
            if (!isSelected) {
                CameraSettingController.this.dismissListener.dismissPanel();
            }

            setViewSelected(views.settingButton, !isSelected);

            if (isViewSelected(views.settingButton)) {
                showSettingContent();
            } else {
                hideSettingContent(true);
            }
        }
    };

    private View.OnClickListener hqSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // selected holds the new state, the inverse of the current one: 1 turns HQ on, 0 turns
            // it off.
            int selected = isViewSelected(views.hqSwitch) ? 0 : 1;
            views.hqSwitch.setSelected(selected == 1);
            if (selected == 1) {
                // Only this branch flushes the storage, after writing 1 under 20171 and 20229 and
                // setting the picture, preview and video levels to 0.
                GlobalEnv.getInstance().getUserStorage().getSettingStorage().setInt(20171, 1);
                GlobalEnv.getInstance().getUserStorage().getSettingStorage().setInt(20229, 1);
                applyPictureLevel(0);
                applyPreviewLevel(0);
                applyVideoLevel(0);
                GlobalEnv.getInstance().getUserStorage().getSettingStorage().flush();
                EventCenter.getInstance().post(new HqCaptureSwitchEvent());
            } else {
                // Turning off still writes 1 under 20229 and resets only the preview level. The
                // event is posted before 20190 is cleared from 1 to 0.
                GlobalEnv.getInstance().getUserStorage().getSettingStorage().setInt(20229, 1);
                GlobalEnv.getInstance().getUserStorage().getSettingStorage().setInt(20171, 0);
                EventCenter.getInstance().post(new HqCaptureSwitchEvent());
                int skinLevel = GlobalEnv.getInstance().getUserStorage().getSettingStorage().getInt(20190, 0);
                if (skinLevel == 1) {
                    GlobalEnv.getInstance().getUserStorage().getSettingStorage().setInt(20190, 0);
                }
                applyPreviewLevel(0);
            }
            AnalyticsReporter.report("click_definition_setting", "click", selected == 1 ? "yes" : "no");
        }
    };

    /**
     * These helpers skip the call when views is null, and CameraSettingViews skips a null view in
     * turn, so a view missing from the layout is ignored instead of throwing.
     */
    private void bindButton(EffectsButton button, EffectsButton.OnClickEffectButtonListener listener) {
        if (views != null) {
            views.setButtonListener(button, listener);
        }
    }

    private void setViewAlpha(View view, float alpha) {
        if (views != null) {
            views.setAlpha(view, alpha);
        }
    }

    private void setViewVisibility(View view, int visibility) {
        if (views != null) {
            views.setVisibility(view, visibility);
        }
    }

    private void setViewSelected(View view, boolean selected) {
        if (views != null) {
            views.setSelected(view, selected);
        }
    }

    /**
     * A missing view, or a null views, reads as not selected.
     */
    private boolean isViewSelected(View view) {
        return views != null && views.isSelected(view);
    }

    private Context getContext() {
        return GlobalEnv.getInstance().getContext();
    }

    /**
     * Returns false, so the arrow margin and both animations always take the non-offset branch.
     */
    private boolean isTopOffset() {
        return false;
    }

    private int getArrowLeftMargin() {
        return isTopOffset() ? DisplayUtil.dpToPx(102.0f) : DisplayUtil.dpToPx(29.0f);
    }

    private int getShowAnimRes() {
        return isTopOffset() ? R.anim.anim_setting_content_show_offset : R.anim.anim_setting_content_show;
    }

    private int getHideAnimRes() {
        return isTopOffset() ? R.anim.anim_setting_content_hide_offset : R.anim.anim_setting_content_hide;
    }

    // Options: 1 light, 2 setting panel, 3 time lapse, 4 touch capture.
    public boolean isOptionSelected(int option) {
        // Any other option value returns false; setButtonBackground uses the same numbering.
        if (option == 1) {
            return isViewSelected(views.lightButton);
        } else if (option == 2) {
            return isViewSelected(views.settingButton);
        } else if (option == 4) {
            return isViewSelected(views.touchButton);
        } else if (option == 3) {
            return isViewSelected(views.timeLapseButton);
        }
        return false;
    }

    public void hideSettingButton() {
        setViewVisibility(views.settingButton, View.GONE);
    }

    public void setSettingButtonAlpha(float alpha) {
        setViewAlpha(views.settingButton, alpha);
    }

    public void showSettingButton() {
        setViewVisibility(views.settingButton, View.VISIBLE);
    }

    /**
     * Unlike the helpers above, this method reads the views directly, so every view it touches
     * must exist in the layout. Open content is hidden without animation, but the setting button
     * stays selected, so isOptionSelected(2) can still report true afterwards. The touch and
     * time-lapse buttons stay enabled.
     */
    public void disableSettingButtons() {
        views.settingButton.setClickable(false);
        views.lightButton.setClickable(false);
        views.settingButton.setAlpha(0.3f);
        views.settingLabel.setAlpha(0.3f);
        views.lightButton.setAlpha(0.3f);
        views.lightLabel.setAlpha(0.3f);
        if (views.settingContent.getVisibility() == View.VISIBLE) {
            views.settingContent.setVisibility(View.GONE);
        }
    }

    /**
     * Restores clickability and full opacity but does not reopen content that
     * disableSettingButtons hid.
     */
    public void enableSettingButtons() {
        views.settingButton.setClickable(true);
        views.lightButton.setClickable(true);
        views.settingButton.setAlpha(1.0f);
        views.settingLabel.setAlpha(1.0f);
        views.lightButton.setAlpha(1.0f);
        views.lightLabel.setAlpha(1.0f);
    }

    /**
     * Changes only the drawable and the label text; the light button's selected state carries
     * over.
     */
    public void setFrontCameraFlash(boolean isFront) {
        if (isFront) {
            views.lightButton.setBackgroundResource(R.drawable.camera_front_flash_light_selector);
            views.lightLabel.setText(R.string.str_front_camera_flash);
        } else {
            views.lightButton.setBackgroundResource(R.drawable.camera_flash_light_selector);
            views.lightLabel.setText(R.string.str_flash);
        }
    }

    /**
     * Deselects the flash button and label without calling setFlashEnabled, then closes the
     * content with animation if it is open.
     */
    public void hideFlashControls() {
        setViewSelected(views.lightButton, false);
        setViewSelected(views.lightLabel, false);
        dismissSettingContent(true);
    }

    public void flushCameraSettings() {
        if (GlobalEnv.getInstance().getPreferences().getInt("sys_chat_setting_user_experience_point", 1) == 1) {
        }

        if (GlobalEnv.getInstance().getPreferences().getInt(20156, 1) == 1) {
        }

        // Syncs the user storage that the toggle listeners write to.
        GlobalEnv.getInstance().getUserStorage().syncSettings();
    }

    /**
     * Option values other than 1 to 4 change nothing.
     */
    public void setButtonBackground(int option, int resourceId) {
        if (option == 1) {
            views.lightButton.setBackgroundResource(resourceId);
        } else if (option == 2) {
            views.settingButton.setBackgroundResource(resourceId);
        } else if (option == 4) {
            views.touchButton.setBackgroundResource(resourceId);
        } else if (option == 3) {
            views.timeLapseButton.setBackgroundResource(resourceId);
        }
    }

    /**
     * These wrappers forward to CameraQualityConfig's static setters; hqSwitchListener passes 0 to
     * each.
     */
    private void applyPreviewLevel(int level) {
        CameraQualityConfig.setPreviewLevel(level);
    }

    private void applyPictureLevel(int level) {
        CameraQualityConfig.setPictureLevel(level);
    }

    private void applyVideoLevel(int level) {
        CameraQualityConfig.setVideoLevel(level);
    }
}
