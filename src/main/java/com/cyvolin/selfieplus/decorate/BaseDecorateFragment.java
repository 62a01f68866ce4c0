package com.cyvolin.selfieplus.decorate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;
import com.cyvolin.selfieplus.view.CameraTypeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A decorate page shown over the camera after a capture. It holds the page's buttons (subclasses
 * add theirs to rootLayout and to buttons), the camera-type strip and a close button; back or
 * close removes the page. Showing the page reports the recording through DecorateEventReporter.
 * Arguments: ARG_VIDEO_PATH (the recorded file) and ARG_EFFECT_NAME (the effect it was taken with).
 */
public abstract class BaseDecorateFragment extends Fragment {
    public static final String ARG_VIDEO_PATH = "video_path";
    public static final String ARG_EFFECT_NAME = "effect_name";

    protected final List<View> buttons = new ArrayList<>();
    protected RelativeLayout rootLayout;
    protected CameraTypeView touchView;
    private boolean closing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_decorate, container, false);
        touchView = (CameraTypeView) rootLayout.findViewById(R.id.ctv_decorate_type);
        View closeButton = rootLayout.findViewById(R.id.btn_decorate_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick();
                if (!isBusy()) {
                    reportClick("close");
                    close();
                }
            }
        });
        buttons.add(closeButton);
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
        onShow();
    }

    /**
     * Subclasses add their own views here, once the page's layout exists.
     */
    public void onViewCreated(View view) {
    }

    void setSoundButtonVisible(boolean visible) {
    }

    void setSoundButtonBackground(boolean selected) {
    }

    /**
     * Back closes the page; other keys are not handled.
     */
    public boolean handleKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return false;
    }

    public void onShow() {
        String videoPath = getArgument(ARG_VIDEO_PATH);
        String effectName = getArgument(ARG_EFFECT_NAME);
        if (videoPath != null) {
            DecorateEventReporter.reportWithoutEffects(0, effectName);
            DecorateEventReporter.reportTakeVideo(effectName, 1, effectName != null, videoPath);
        }
    }

    public void onHide() {
        if (getArgument(ARG_VIDEO_PATH) != null) {
            DecorateEventReporter.reportSaveVideo(false, "");
        }
    }

    public void setButtonAlpha(float alpha) {
        for (View button : buttons) {
            button.setAlpha(alpha);
        }
    }

    public void setTouchEnabled(boolean enabled) {
        for (View button : buttons) {
            button.setClickable(enabled);
        }
    }

    /**
     * True once the page is closing; its buttons then do nothing more.
     */
    protected boolean isBusy() {
        return closing;
    }

    /**
     * Called first by every button of the page; a page that reacts to any button overrides it.
     */
    protected void onButtonClick() {
    }

    protected void reportClick(String button) {
        HashMap<String, String> params = new HashMap<>();
        params.put("button", button);
        AnalyticsReporter.report("click_decorate_button", params);
    }

    protected void reportEvent(String event) {
        AnalyticsReporter.report(event, new HashMap<String, String>());
    }

    public void close() {
        if (closing) {
            return;
        }
        closing = true;
        onHide();
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private String getArgument(String key) {
        return getArguments() == null ? null : getArguments().getString(key);
    }
}
