/*
 * Draws a reached bar, the percent text and an unreached bar on one line. setProgress clamps and
 * stores the value and asks for a redraw. onMeasure makes the view tall enough for the text, and
 * onDraw splits the width so the text always fits between the two bar parts.
 */
package com.cyvolin.selfieplus.uimodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvolin.selfieplus.R;

/**
 * A horizontal progress bar with its percent written at the end of the reached part.
 * Progress runs from 0 to 100.
 */
public class NumberProgressBar extends View {

    private static final int MAX = 100;

    /**
     * Starts at 0 and stays within 0..100, since setProgress clamps it.
     */
    private int progress;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The bar is 2 dp thick, in pixels.
        barHeight = 2 * density;
        reachedPaint.setColor(getResources().getColor(R.color.app_color));
        unreachedPaint.setColor(getResources().getColor(R.color.progress_unreached));
        textPaint.setColor(getResources().getColor(R.color.app_color));
        textPaint.setTextSize(12 * density);
    }

    public void setProgress(int progress) {
        int clamped = Math.max(0, Math.min(MAX, progress));
        if (clamped != this.progress) {
            this.progress = clamped;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the larger of the bar and 1.4 times the text size, plus vertical padding;
        // 12 dp text on a density-2 screen gives ceil(24 * 1.4) = 34 px before padding.
        int wanted = (int) Math.ceil(Math.max(barHeight, textPaint.getTextSize() * 1.4f))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float gap = textPaint.getTextSize() / 3;
        // The width left for the bar parts once the text and a gap on each side are taken out,
        // never negative.
        float barSpace = Math.max(0, right - left - textWidth - 2 * gap);
        // Example: 300 px of bar space at 40% puts the reached end 120 px past the left padding.
        float reachedEnd = left + barSpace * progress / MAX;
        float centerY = getHeight() / 2f;
        float top = centerY - barHeight / 2;
        // At 0% no reached part is drawn, and the text starts at the left edge with no gap.
        if (progress > 0) {
            canvas.drawRect(left, top, reachedEnd, top + barHeight, reachedPaint);
        }
        float textX = progress > 0 ? reachedEnd + gap : left;
        // Subtracting half the sum of descent and ascent centres the glyphs vertically on centerY.
        canvas.drawText(text, textX, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textX + textWidth + gap;
        // Near 100% the unreached part may have no room, so it is drawn only when it starts before
        // the right edge.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, top, right, top + barHeight, unreachedPaint);
        }
    }
}
