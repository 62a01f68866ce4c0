/*
 * Looks up the setting panel's views once at construction and offers setters that
 * CameraSettingController uses and that tolerate null views. Views inside the panel are searched
 * under root, while the setting and settings buttons, the HQ switch, its container and the content
 * background are searched from the window's root view. Every helper ignores a null view, and
 * isSelected reports false for one.
 */
package com.cyvolin.selfieplus.camera.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.uimodule.view.EffectsButton;

public class CameraSettingViews {
    private View rootView;

    protected EffectsButton settingButton;
    protected EffectsButton lightButton;
    protected EffectsButton touchButton;
    protected EffectsButton timeLapseButton;
    protected LinearLayout actionTool;
    protected EffectsButton settingsButton;

    protected RelativeLayout settingContent;
    protected ImageView settingArrow;
    protected TextView lightLabel;
    protected TextView touchLabel;
    protected TextView timeLapseLabel;
    protected TextView settingLabel;
    protected boolean enabled = true;
    protected ImageButton hqSwitch;
    protected ViewGroup hqContent;
    protected View contentBackground;

    public CameraSettingViews(View root) {
        this.rootView = root;
        initView();
    }

    private void initView() {
        // getRootView returns the top of the attached hierarchy, so lookups from it also find
        // views outside root.
        View windowRoot = rootView.getRootView();

        // When root itself carries this id, as when CameraSettingsManager passes the content view,
        // findViewById returns root.
        settingContent = (RelativeLayout) rootView.findViewById(R.id.rl_camera_setting_content);
        settingArrow = (ImageView) rootView.findViewById(R.id.iv_camera_setting_content_arrow);
        lightButton = (EffectsButton) rootView.findViewById(R.id.btn_camera_light);
        actionTool = (LinearLayout) rootView.findViewById(R.id.ll_camera_setting_action_tool);
        timeLapseButton = (EffectsButton) rootView.findViewById(R.id.btn_camera_time_lapse);
        touchButton = (EffectsButton) rootView.findViewById(R.id.btn_camera_touch);
        settingsButton = (EffectsButton) windowRoot.findViewById(R.id.btn_camera_settings);
        // Starts unclickable; the controller makes it clickable only after binding its listener.
        // The button must be present in the window, because this call has no null check.
        settingsButton.setClickable(false);

        lightLabel = (TextView) rootView.findViewById(R.id.tv_camera_light);
        touchLabel = (TextView) rootView.findViewById(R.id.tv_camera_touch);
        timeLapseLabel = (TextView) rootView.findViewById(R.id.tv_camera_time_lapse);
        settingLabel = (TextView) rootView.findViewById(R.id.tv_camera_setting);
        settingButton = (EffectsButton) windowRoot.findViewById(R.id.btn_camera_setting);
        hqSwitch = (ImageButton) windowRoot.findViewById(R.id.switch_hq_btn);
        contentBackground = windowRoot.findViewById(R.id.content_background);
        hqContent = (ViewGroup) windowRoot.findViewById(R.id.hq_content);
    }

    public void setButtonListener(EffectsButton button, EffectsButton.OnClickEffectButtonListener listener) {
        if (button != null) {
            button.setOnClickEffectButtonListener(listener);
        }
    }

    public void setAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setSelected(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    /**
     * A missing view counts as not selected, so the option queries fall back to false.
     */
    public boolean isSelected(View view) {
        return view != null && view.isSelected();
    }
}
