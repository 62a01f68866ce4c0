/*
 * Draws a vertical track with a round thumb and turns finger positions into a level. Every touch
 * goes through updateLevel, which maps y to 0..100, stores it and tells the listener only when the
 * level changes. Lifting the finger also reports the selection and starts the hide countdown; a
 * new touch or refreshState resets that countdown. The colours follow setIsWhite through
 * applyColors.
 */
package com.cyvolin.selfieplus.uimodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical exposure slider. Its level runs from 0 at the top to 100 at the bottom and starts in
 * the middle (50). Dragging reports each new level; lifting the finger reports the chosen level
 * and, after a quiet spell, asks its owner to hide the bar.
 */
public class DecorateExposureBar extends View {
    public interface LevelChangeListener {
        void onLevelChanged(int level);

        void onLevelSelected(int level);

        void onHideRequested();
    }

    /**
     * Top of the level range; the thumb position and the y mapping both divide by it.
     */
    static final int MAX_LEVEL = 100;
    static final long HIDE_DELAY_MS = 2000;

    private int level = MAX_LEVEL / 2;
    private boolean isWhite = true;
    private LevelChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Posted on the view's own queue, so it runs on the UI thread; the removeCallbacks calls
     * before posting keep a single countdown.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onHideRequested();
            }
        }
    };

    public DecorateExposureBar(Context context) {
        this(context, null);
    }

    public DecorateExposureBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The track is 4 dp wide, converted to pixels with the screen density.
        trackPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        applyColors();
    }

    public void setOnLevelChangeListener(LevelChangeListener listener) {
        this.listener = listener;
    }

    /**
     * White draws the bar for a dark preview, black for a light one.
     */
    public void setIsWhite(boolean white) {
        isWhite = white;
        applyColors();
        invalidate();
    }

    /**
     * Redraws the bar and restarts its hide countdown, as when it is shown again.
     */
    public void refreshState() {
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY_MS);
        invalidate();
    }

    private void applyColors() {
        int color = isWhite ? Color.WHITE : Color.BLACK;
        trackPaint.setColor(color);
        // Alpha is set after the colour because setColor replaces the alpha too; the track ends up
        // at 0x99 opacity while the thumb stays opaque.
        trackPaint.setAlpha(0x99);
        thumbPaint.setColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any pending hide, so the bar stays up while it is dragged.
                removeCallbacks(hideRunnable);
                updateLevel(event.getY());
                // Returning true for each handled action keeps the rest of the gesture coming to
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                updateLevel(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is handled like a lift: the last position is applied and reported
                // as selected.
                updateLevel(event.getY());
                if (listener != null) {
                    listener.onLevelSelected(level);
                }
                postDelayed(hideRunnable, HIDE_DELAY_MS);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void updateLevel(float y) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or when padding fills the view, there is no track to map onto, so the
        // level is left as it is.
        if (height <= 0) {
            return;
        }
        // Example: height 200 px, top padding 10, y = 110 gives round(100 * 100 / 200) = 50. A y
        // above or below the track gives a negative or over-100 result, which the next line
        // clamps.
        int newLevel = Math.round((y - getPaddingTop()) * MAX_LEVEL / height);
        newLevel = Math.max(0, Math.min(MAX_LEVEL, newLevel));
        if (newLevel != level) {
            level = newLevel;
            invalidate();
            if (listener != null) {
                listener.onLevelChanged(level);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        canvas.drawLine(cx, top, cx, bottom, trackPaint);
        // The same mapping in reverse: level 25 on a 200 px track starting at 10 puts the thumb at
        // 10 + 50 = 60.
        float cy = top + (bottom - top) * level / MAX_LEVEL;
        // The thumb radius is 10 dp, but never more than half the view's width.
        canvas.drawCircle(cx, cy, Math.min(getWidth() / 2f, 10 * getResources().getDisplayMetrics().density), thumbPaint);
    }
}
