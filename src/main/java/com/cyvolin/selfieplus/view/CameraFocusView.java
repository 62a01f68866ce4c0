/*
 * Draws a focus ring bitmap centered on a tapped point, shrinking it from 1.75x to normal size
 * over 500 ms and then hiding it. focusAt resets scale and opacity, stores the point, starts the
 * ObjectAnimator that drives setScale, and schedules hideRunnable for when the animation's
 * duration has passed. onDraw rebuilds a scale-then-translate matrix from mScale, focusX and
 * focusY on every frame.
 */
package com.cyvolin.selfieplus.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;

import com.cyvolin.selfieplus.R;

public class CameraFocusView extends View {
    private Bitmap bitmap;
    private float width;
    private float height;
    private float mScale = 1;
    /**
     * Paint alpha for the ring: 255 while shown, set to 0 by hideRunnable to hide it while visible
     * stays true.
     */
    private int alpha = 0xFF;
    Paint paint;
    private Matrix mMatrix;

    float focusX;
    float focusY;
    boolean visible;

    ValueAnimator animator;

    public CameraFocusView(Context context) {
        super(context);
        init(context);
    }

    public CameraFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        mMatrix = new Matrix();
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);

        animator = ObjectAnimator.ofFloat(this, "scale", 1.75f, 1f);
        animator.setDuration(500);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_focus_view);

        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    /**
     * Cancelling first stops a running shrink from overwriting mScale after it is put back to 1.
     */
    void reset() {
        animator.cancel();
        alpha = 0xFF;
        mScale = 1f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (visible) {
            paint.setAlpha(alpha);
            mMatrix.reset();
            // On the first frame a 100 px wide bitmap scaled by 1.75 is 175 px wide, so its left
            // edge lands at focusX - 87.5.
            mMatrix.postScale(mScale, mScale);
            // Scale is applied first; the translate then puts the scaled bitmap's center at the
            // focus point.
            mMatrix.postTranslate(focusX - width * mScale / 2, focusY - height * mScale / 2);
            canvas.drawBitmap(bitmap, mMatrix, paint);
        }
    }

    public void focusAt(float cx, float cy) {
        reset();
        focusX = cx;
        focusY = cy;

        if (null != animator) {
            visible = true;
            animator.start();

            // auto clear the focus; the previous tap's pending hide is dropped first
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, animator.getDuration());
        }
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            alpha = 0;
            invalidate();
        }
    };

    @Keep
    public void setScale(float s) {
        mScale = s;
        invalidate();
    }
}
