/*
 * Runs the aspect-ratio control of the camera top bar: one button shows or hides a row of three
 * ratio views, and a tap in that row chooses the ratio. The button's text and the row's selected
 * view follow gridMode, which setGridMode keeps in the range 0 to 2. A tap on a ratio closes the
 * row. Only when the ratio differs from gridMode is it stored and passed to the callback. A
 * setGridMode call from outside changes the display without calling back. Back keys, touches
 * elsewhere, disabling and hiding all close the row first.
 */
package com.cyvolin.selfieplus.camera.setting;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvolin.selfieplus.R;

/**
 * The aspect-ratio panel: a top-bar button that opens a row of ratio choices (0 full, 1 3:4,
 * 2 1:1). A choice closes the row and goes to CameraSettingCallback.onCameraParamChanged with
 * PARAM_CAMERA_RATIO. Opening the row first closes the other panels through the dismiss listener.
 */
public class MultiGridPanel extends CameraSettingAdapter {
    /**
     * onCameraParamChanged action whose value is the chosen camera ratio.
     */
    public static final int PARAM_CAMERA_RATIO = 1;
    /**
     * setButtonBackground option code of the ratio button; 1-4 belong to the setting panel.
     */
    public static final int OPTION_GRID = 5;

    /**
     * Index i of both arrays is ratio mode i, so the view ids, the name strings and the modes must
     * stay in the same order and have the same length.
     */
    private static final int[] RATIO_VIEW_IDS = {R.id.tv_camera_ratio_full, R.id.tv_camera_ratio_3_4, R.id.tv_camera_ratio_1_1};
    private static final int[] RATIO_NAME_IDS = {R.string.str_ratio_full, R.string.str_ratio_3_4, R.string.str_ratio_1_1};

    private final CameraSettingCallback callback;
    private final PanelDismissListener dismissListener;
    private TextView ratioButton;
    private View ratioContent;
    /**
     * An entry stays null for a view the root does not hold; every use checks for that.
     */
    private final TextView[] ratioViews = new TextView[RATIO_VIEW_IDS.length];
    /**
     * The ratio now shown; it starts at 0 (full) until setGridMode or a tap changes it.
     */
    private int gridMode = 0;

    public MultiGridPanel(View root, CameraSettingCallback callback, PanelDismissListener dismissListener) {
        this.callback = callback;
        this.dismissListener = dismissListener;
        // With no root the panel holds no views, so every method below leaves the screen alone;
        // the callback and listener are still kept.
        if (root == null) {
            return;
        }
        ratioButton = (TextView) root.findViewById(R.id.btn_camera_ratio);
        ratioContent = root.findViewById(R.id.ll_camera_ratio_content);
        if (ratioButton != null) {
            ratioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleContent();
                }
            });
        }
        for (int i = 0; i < RATIO_VIEW_IDS.length; i++) {
            // A final copy of i for the listener, so each view reports its own mode.
            final int mode = i;
            ratioViews[i] = (TextView) root.findViewById(RATIO_VIEW_IDS[i]);
            if (ratioViews[i] != null) {
                ratioViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseRatio(mode);
                    }
                });
            }
        }
        // Marks the default ratio and sets the button text, then starts with the row closed and
        // the button not selected.
        setGridMode(gridMode);
        showContent(false);
    }

    private void toggleContent() {
        if (isContentShown()) {
            showContent(false);
        } else {
            // The other panels close before this one opens.
            dismissListener.dismissPanel();
            showContent(true);
        }
    }

    private void chooseRatio(int mode) {
        showContent(false);
        // Tapping the ratio already shown only closes the row and sends nothing. Example: with
        // gridMode 1, tapping 3:4 (mode 1) only closes the row; tapping 1:1 (mode 2) sets gridMode
        // to 2 and calls onCameraParamChanged(1, 2).
        if (mode != gridMode) {
            setGridMode(mode);
            callback.onCameraParamChanged(PARAM_CAMERA_RATIO, mode);
        }
    }

    private boolean isContentShown() {
        // A missing row counts as closed, so back keys and touches are then never consumed.
        return ratioContent != null && ratioContent.getVisibility() == View.VISIBLE;
    }

    private void showContent(boolean shown) {
        if (ratioContent != null) {
            ratioContent.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        if (ratioButton != null) {
            // The button's selected state mirrors the row, so its look shows whether the row is
            // open.
            ratioButton.setSelected(shown);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the row is open only closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && isContentShown()) {
            showContent(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchSettings(MotionEvent event) {
        // A touch on the settings while the row is open only closes the row and is consumed; with
        // the row closed the touch passes through.
        if (isContentShown()) {
            showContent(false);
            return true;
        }
        return false;
    }

    @Override
    public void hideSettingButton() {
        if (ratioButton != null) {
            ratioButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSettingButtonAlpha(float alpha) {
        if (ratioButton != null) {
            ratioButton.setAlpha(alpha);
        }
    }

    @Override
    public void disableSettingButtons() {
        if (ratioButton != null) {
            ratioButton.setClickable(false);
            // Disabling also closes an open row. The button stays dimmed at 0.3 until
            // enableSettingButtons or setMultiGridVisible sets its alpha back to 1.
            ratioButton.setAlpha(0.3f);
        }
        showContent(false);
    }

    @Override
    public void enableSettingButtons() {
        if (ratioButton != null) {
            ratioButton.setClickable(true);
            ratioButton.setAlpha(1.0f);
        }
    }

    @Override
    public void setSettingContentShown(boolean visible) {
        // As on the setting panel, this only ever closes the row.
        showContent(false);
    }

    @Override
    public void setButtonBackground(int option, int resourceId) {
        if (option == OPTION_GRID && ratioButton != null) {
            ratioButton.setBackgroundResource(resourceId);
        }
    }

    @Override
    public void setGridMode(int mode) {
        // An out-of-range mode is ignored, and gridMode, the selection and the text stay as they
        // were.
        if (mode < 0 || mode >= RATIO_VIEW_IDS.length) {
            return;
        }
        gridMode = mode;
        for (int i = 0; i < ratioViews.length; i++) {
            if (ratioViews[i] != null) {
                ratioViews[i].setSelected(i == mode);
            }
        }
        if (ratioButton != null) {
            ratioButton.setText(RATIO_NAME_IDS[mode]);
        }
    }

    @Override
    public void setMultiGridVisible(boolean visible) {
        if (ratioButton != null) {
            ratioButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            // Showing the button also resets clickable and alpha, which undoes an earlier
            // disableSettingButtons.
            ratioButton.setClickable(visible);
            ratioButton.setAlpha(1.0f);
        }
        if (!visible) {
            showContent(false);
        }
    }

    @Override
    public void dismissPanel() {
        showContent(false);
    }
}
