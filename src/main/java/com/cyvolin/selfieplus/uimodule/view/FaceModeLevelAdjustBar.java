/*
 * Builds a row of a level text and a SeekBar in code and passes the SeekBar's events to one
 * listener. A touch drag calls onLevelStart and onLevelChangeStart, then onLevelChanged for each
 * user move, then onLevelEnd and onLevelChangeEnd. Progress set from code updates only the text.
 * Visibility goes through showBar, which canShow can block, and hideBar.
 */
package com.cyvolin.selfieplus.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The level slider (0 to 100) over the filter panels, with the level as text beside it. In
 * two-way mode the text counts from the middle (-50 to 50). A drag reports its start, each change
 * and its end to the one OnLevelChangeListener.
 */
public class FaceModeLevelAdjustBar extends LinearLayout {

    /**
     * One listener for a drag; each panel overrides the calls it needs.
     */
    public interface OnLevelChangeListener {
        default void onLevelStart(int level) {
        }

        default void onLevelChangeStart() {
        }

        default void onLevelChanged(int level) {
        }

        default void onLevelEnd(int level) {
        }

        default void onLevelChangeEnd(int level) {
        }

        default void onLevelReset() {
        }
    }

    private SeekBar seekBar;
    private TextView levelText;
    private OnLevelChangeListener listener;
    /**
     * When true, the text shows progress minus 50; the SeekBar itself still runs from 0 to 100.
     */
    private boolean twoWayMode;
    private boolean canShow = true;
    private boolean customized;
    private boolean showDefaultMark;
    /**
     * -1 means no default mark, and getDefaultLevel also returns -1 while the mark is switched
     * off.
     */
    private int defaultLevel = -1;

    public FaceModeLevelAdjustBar(Context context) {
        this(context, null);
    }

    public FaceModeLevelAdjustBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        levelText = new TextView(context);
        // Opaque white, written as ARGB 0xffffffff.
        levelText.setTextColor(0xffffffff);
        // The text is at least 32 dp wide, so the bar does not jump when the number changes
        // length, as from 5 to -50.
        levelText.setMinWidth((int) (32 * context.getResources().getDisplayMetrics().density));
        addView(levelText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        // Zero width with weight 1 gives the SeekBar all the width the text leaves.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showLevelText(progress);
                // Progress set from code has fromUser false, so setFaceModelLevel updates the text
                // without calling the listener.
                if (fromUser && listener != null) {
                    listener.onLevelChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    // Both start calls go out together, the first with the level the drag starts
                    // from.
                    listener.onLevelStart(bar.getProgress());
                    listener.onLevelChangeStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    // The end calls carry the level where the finger let go.
                    listener.onLevelEnd(bar.getProgress());
                    listener.onLevelChangeEnd(bar.getProgress());
                }
            }
        });
    }

    public void setOnLevelChangeListener(OnLevelChangeListener listener) {
        this.listener = listener;
    }

    public void setFaceModelLevel(int level) {
        seekBar.setProgress(level);
        // The text is set here too, because SeekBar calls onProgressChanged only when the progress
        // really changes.
        showLevelText(level);
    }

    /**
     * enabled lets the slider move; customized tells whether the level was set by the user.
     */
    public void setAdjustState(boolean enabled, boolean customized) {
        seekBar.setEnabled(enabled);
        this.customized = customized;
    }

    public void disableBar() {
        // Only the SeekBar is disabled; the bar stays visible.
        seekBar.setEnabled(false);
    }

    /**
     * Shows the bar unless setCanShow(false) blocks it.
     */
    public void showBar() {
        if (canShow) {
            setVisibility(VISIBLE);
        }
    }

    public void hideBar() {
        // A running view animation is cleared so the bar disappears at once.
        clearAnimation();
        setVisibility(GONE);
    }

    public void hideBarImmediately() {
        hideBar();
    }

    public void showLevel() {
        showBar();
    }

    public void hideLevel() {
        hideBar();
    }

    public void setCanShow(boolean canShow) {
        // Only showBar reads this; a bar that is already visible stays visible when it turns
        // false.
        this.canShow = canShow;
    }

    public void setTextVisible(int visibility) {
        levelText.setVisibility(visibility);
    }

    public void setIsTwoWayMode(boolean twoWayMode) {
        this.twoWayMode = twoWayMode;
        // The text is redrawn at once for the current progress: progress 30 reads 30 before and
        // -20 after.
        showLevelText(seekBar.getProgress());
    }

    /**
     * Marks the item's default level on the bar.
     */
    public void setDefaultMark(boolean show, int level) {
        this.showDefaultMark = show;
        this.defaultLevel = level;
    }

    public int getDefaultLevel() {
        return showDefaultMark ? defaultLevel : -1;
    }

    public void refresh() {
        showLevelText(seekBar.getProgress());
    }

    private void showLevelText(int level) {
        levelText.setText(String.valueOf(twoWayMode ? level - 50 : level));
    }
}
