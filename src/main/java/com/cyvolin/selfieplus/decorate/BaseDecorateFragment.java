/*
 * Builds the decorate page from fragment_decorate and controls what happens to the captured file.
 * onCreateView wires the close and save buttons and shows the photo. onViewCreated lets a subclass
 * add its views and then runs onShow, which reports a video and may save at once. Leaving goes
 * through close, which runs onHide once and removes the fragment; onHide deletes the capture
 * unless save has run. Two flags carry the state: closing blocks further button actions, and saved
 * keeps the file from being deleted.
 */
package com.cyvolin.selfieplus.decorate;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;
import com.cyvolin.selfieplus.view.CameraTypeView;
import com.lemon.faceu.common.constants.Paths;
import com.lemon.faceu.common.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A decorate page shown over the camera after a capture. It holds the page's buttons (subclasses
 * add theirs to rootLayout and to buttons), the camera-type strip, a save button and a close
 * button; save copies the capture into the camera folder, back or close removes the page and drops
 * a capture not saved. Showing the page reports the recording through DecorateEventReporter.
 * Arguments: ARG_VIDEO_PATH (the recorded file) or ARG_PHOTO_PATH (the photo, shown on the page),
 * ARG_EFFECT_NAME (the effect it was taken with) and ARG_AUTO_SAVE (saved as soon as shown).
 */
public class BaseDecorateFragment extends Fragment {
    public static final String ARG_VIDEO_PATH = "video_path";
    public static final String ARG_PHOTO_PATH = "photo_path";
    public static final String ARG_EFFECT_NAME = "effect_name";
    public static final String ARG_AUTO_SAVE = "auto_save";

    /**
     * Every view in this list follows setButtonAlpha and setTouchEnabled; subclasses add their own
     * buttons here so those calls reach them too.
     */
    protected final List<View> buttons = new ArrayList<>();
    protected RelativeLayout rootLayout;
    protected CameraTypeView touchView;
    /**
     * Set by close and never cleared, so a page closes only once.
     */
    private boolean closing = false;
    /**
     * Set by save before the copy, so the capture is kept even when the copy fails.
     */
    private boolean saved = false;
    private View saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_decorate, container, false);
        touchView = (CameraTypeView) rootLayout.findViewById(R.id.ctv_decorate_type);
        View closeButton = rootLayout.findViewById(R.id.btn_decorate_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onButtonClick runs even on a closing page; only the report and the action wait
                // on isBusy.
                onButtonClick();
                if (!isBusy()) {
                    reportClick("close");
                    close();
                }
            }
        });
        buttons.add(closeButton);
        saveButton = rootLayout.findViewById(R.id.btn_decorate_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick();
                if (!isBusy()) {
                    reportClick("save");
                    // Save must come before close, because close's onHide deletes the capture
                    // unless saved is already true.
                    save();
                    close();
                }
            }
        });
        buttons.add(saveButton);
        String photoPath = getArgument(ARG_PHOTO_PATH);
        if (photoPath != null) {
            ImageView photo = (ImageView) rootLayout.findViewById(R.id.iv_decorate_photo);
            // decodeFile gives null for a file it cannot read, which leaves the view without an
            // image.
            photo.setImageBitmap(BitmapFactory.decodeFile(photoPath));
            photo.setVisibility(View.VISIBLE);
        }
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subclass hook runs before onShow, so the subclass views exist when auto-save and the
        // reports run.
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
            // Reports are sent only for a video; a photo page reports nothing here. The boolean
            // passed tells whether an effect name came with the capture.
            DecorateEventReporter.reportWithoutEffects(0, effectName);
            DecorateEventReporter.reportTakeVideo(effectName, 1, effectName != null, videoPath);
        }
        // Auto-save keeps the page open, hides the save button, and stops close from deleting the
        // capture.
        if (getArguments() != null && getArguments().getBoolean(ARG_AUTO_SAVE, false)) {
            save();
        }
    }

    public void onHide() {
        String path = mediaPath();
        // A capture that was not saved is deleted, so a page closed without saving leaves no file
        // behind.
        if (!saved && path != null) {
            FileUtils.deleteFile(path);
        }
    }

    /**
     * Copies the capture into the camera folder, once; a video's save report goes with it.
     */
    protected void save() {
        String path = mediaPath();
        // A second call, or a page with neither path, does nothing.
        if (saved || path == null) {
            return;
        }
        saved = true;
        saveButton.setVisibility(View.GONE);
        boolean video = getArgument(ARG_VIDEO_PATH) != null;
        String name = new File(path).getName();
        // A video's copy is named VID_, then the recorded file's name, then .mp4; a photo keeps
        // its own name. Both go into Paths.cameraPath.
        File target = new File(Paths.cameraPath, video ? "VID_" + name + ".mp4" : name);
        // The toast shows only after a successful copy; the video save report goes out either way.
        if (FileUtils.copyFile(path, target.getPath())) {
            Toast.makeText(getContext(), video ? R.string.str_video_saved : R.string.str_photo_saved,
                    Toast.LENGTH_SHORT).show();
        }
        if (video) {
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
        // closing is set before onHide and the removal, so a second close, from back and a button,
        // neither deletes nor removes twice.
        closing = true;
        onHide();
        // A fragment no longer attached has no manager, and then only onHide runs.
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private String mediaPath() {
        String video = getArgument(ARG_VIDEO_PATH);
        // A video path wins over a photo path when both are given.
        return video != null ? video : getArgument(ARG_PHOTO_PATH);
    }

    private String getArgument(String key) {
        // Missing arguments or missing keys both read as null.
        return getArguments() == null ? null : getArguments().getString(key);
    }
}
