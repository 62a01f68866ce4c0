/*
 * Paints two solid white bars, one along the top edge and one along the bottom, over the
 * full-screen camera preview to frame it to a chosen aspect ratio. A ratio code (0, 1 or 2) is
 * turned into top and bottom bar heights. setCameraRatio applies them at once, while
 * animateToRatio moves from the heights on screen over 200 ms through RectUpdateListener, which
 * writes topHeight and bottomHeight and calls updateRects to move the bar edges and redraw.
 * onLayout re-applies the current ratio whenever the laid-out size changes and reports the height
 * change, and the target heights are kept apart so callers can read the final layout while an
 * animation runs.
 */
package com.cyvolin.selfieplus.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lemon.faceu.common.util.DisplayUtil;
import com.lemon.faceu.common.util.StatusBarUtil;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.camera.CameraConstants;

public class CameraBgView extends View {
    Paint paint;
    RectF topRect;
    RectF bottomRect;
    int topHeight;
    int bottomHeight;
    int cameraRatio;
    /**
     * Screen size is only the starting value; onLayout replaces both with the laid-out right and
     * bottom edges.
     */
    int viewWidth = DisplayUtil.getScreenWidth();
    int viewHeight = DisplayUtil.getScreenHeight();
    /**
     * Heights the bars end at: the same as the current ones after setCameraRatio, and the
     * animation's end values during animateToRatio.
     */
    int targetBottomHeight;
    int targetTopHeight;
    /**
     * Field initializers run after the View constructor, so getContext() is already set here.
     */
    private int statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());

    RectUpdateListener rectUpdateListener;
    ValueAnimator animator;
    AnimationEndListener cameraBgAnimLsn;
    BarHeightListener negativeBarListener;

    public CameraBgView(Context context) {
        super(context);
        init();
    }

    public CameraBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCameraBgAnimLsn(AnimationEndListener cameraBgAnimLsn) {
        this.cameraBgAnimLsn = cameraBgAnimLsn;
    }

    public void setOnNegativeBarListener(BarHeightListener listener) {
        negativeBarListener = listener;
    }

    void init() {
        topRect = new RectF();
        bottomRect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (topRect == null || bottomRect == null || paint == null) {
            return;
        }

        // A zero height skips that bar, so ratio 0 draws nothing and the whole preview shows.
        if (topHeight != 0) {
            canvas.drawRect(topRect, paint);
        }
        if (bottomHeight != 0) {
            canvas.drawRect(bottomRect, paint);
        }
    }

    /**
     * Sets the bar heights for the ratio code at once, with no animation, and makes them the
     * targets too; codes other than 0, 1 and 2 leave the heights unchanged but still refresh the
     * rects.
     */
    public void setCameraRatio(int ratio) {
        this.cameraRatio = ratio;
        switch (cameraRatio) {
            case 0: {
                topHeight = 0;
                bottomHeight = 0;
                break;
            }
            case 1: {
                // Ratio 1 leaves a window one width wide and 4/3 of the width high under the top
                // bar; on a 1080 x 1920 view with no status bar, topHeight is 0, 1080 / 3 * 4 =
                // 1440, so bottomHeight is 1920 - 1440 - 0 = 480.
                topHeight = (statusBarHeight > 0) ? statusBarHeight + CameraConstants.TOP_MARGIN_PX : 0;
                bottomHeight = viewHeight - (DisplayUtil.getScreenWidth() / 3 * 4) - topHeight;
                break;
            }
            case 2: {
                // Ratio 2 leaves a square window as wide as the screen below the status bar and
                // top margin; unlike ratio 1, the top bar is kept even when the status bar height
                // is 0.
                topHeight = statusBarHeight + CameraConstants.TOP_MARGIN_PX;
                bottomHeight = viewHeight - DisplayUtil.getScreenWidth() - CameraConstants.TOP_MARGIN_PX - statusBarHeight;
                break;
            }
            default:
                break;
        }

        // Only the outer edges are fixed here; updateRects sets the inner edge of each bar, the
        // one that moves.
        topRect.left = 0;
        topRect.top = 0;
        topRect.right = viewWidth;

        bottomRect.right = viewWidth;
        bottomRect.bottom = viewHeight;
        bottomRect.left = 0;

        targetBottomHeight = bottomHeight;
        targetTopHeight = topHeight;

        updateRects();
    }

    public void updateRects() {
        // The top bar spans 0 to topHeight and the bottom bar spans viewHeight - bottomHeight to
        // viewHeight.
        topRect.bottom = topHeight;
        bottomRect.top = viewHeight - bottomHeight;
        invalidate();
    }

    /**
     * Same ratio codes and heights as setCameraRatio, reached by a 200 ms animation that starts
     * from the heights on screen, even mid-animation ones; a call with the current ratio does
     * nothing.
     */
    public void animateToRatio(int newRatio) {
        if (cameraRatio == newRatio) {
            return;
        }
        cameraRatio = newRatio;
        // 计算目标位置以及现在的位置距离
        int tBottomHeight = 0;
        int tTopHeight = 0;
        switch (cameraRatio) {
            case 0: {
                tTopHeight = 0;
                tBottomHeight = 0;
                break;
            }
            case 1: {
                tTopHeight = (statusBarHeight > 0) ? statusBarHeight + CameraConstants.TOP_MARGIN_PX : 0;
                tBottomHeight = viewHeight - (DisplayUtil.getScreenWidth() / 3 * 4) - tTopHeight;
                break;
            }
            case 2: {
                tTopHeight = statusBarHeight + CameraConstants.TOP_MARGIN_PX;
                tBottomHeight = viewHeight - DisplayUtil.getScreenWidth() - CameraConstants.TOP_MARGIN_PX - statusBarHeight;
                break;
            }
            default:
                break;
        }

        // Deltas are start minus target, so RectUpdateListener subtracts them; moving the bottom
        // bar from 480 to 0 gives deltaBottomHeight 480.
        int deltaTopHeight = topHeight - tTopHeight;
        int deltaBottomHeight = bottomHeight - tBottomHeight;
        int startTopHeight = topHeight;
        int startBottomHeight = bottomHeight;

        // Targets are set before the animation starts, so the getters report the final layout at
        // once.
        targetBottomHeight = tBottomHeight;
        targetTopHeight = tTopHeight;

        // Listeners are removed before cancel, so the replaced animation neither writes heights
        // nor reports an end.
        if (null != animator) {
            if (rectUpdateListener != null) {
                animator.removeUpdateListener(rectUpdateListener);
                animator.removeAllListeners();
                animator.cancel();
            }
        }

        // A ValueAnimator given a single value runs from 0 to that value, so the fraction goes
        // from 0 to 1.
        animator = ValueAnimator.ofFloat(1f);
        animator.setDuration(200);
        rectUpdateListener = new RectUpdateListener(startTopHeight, startBottomHeight, deltaTopHeight, deltaBottomHeight);
        animator.addUpdateListener(rectUpdateListener);
        animator.addListener(animEndListener);
        animator.start();
    }

    /**
     * Tells cameraBgAnimLsn the bars have settled, posted to the main looper 50 ms after the
     * animator ends.
     */
    AnimatorListenerAdapter animEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cameraBgAnimLsn != null) {
                        cameraBgAnimLsn.onAnimationFinished();
                    }
                }
            }, 50);
        }
    };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (right <= 0 || bottom <= 0) {
            return;
        }

        if (viewWidth != right || viewHeight != bottom) {
            // Old height minus new: shrinking from 1920 to 1794 passes 126 to the listener.
            int deltaHeight = viewHeight - bottom;
            viewWidth = right;
            viewHeight = bottom;
            // Re-applying the ratio recomputes both bar heights for the new size without
            // animation.
            setCameraRatio(cameraRatio);

            if (negativeBarListener != null) {
                negativeBarListener.onBarHeightChanged(deltaHeight);
            }
        }
    }

    public int getBottomRectHeight() {
        return bottomHeight;
    }

    public int getTargetRectBottomHeight() {
        return targetBottomHeight;
    }

    public int getTargetRectTopHeight() {
        return targetTopHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * Height of the camera window between the target bars; in the ratio 1 example, 1920 - 0 - 480
     * gives 1440.
     */
    public int getContentViewHeight() {
        return viewHeight - targetTopHeight - targetBottomHeight;
    }

    public int getCurCameraRatio() {
        return cameraRatio;
    }

    /**
     * Per-frame update for animateToRatio, holding the start heights and start-minus-target deltas
     * taken when the animation began.
     */
    class RectUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        int startTopHeight;
        int startBottomHeight;
        int deltaTopHeight;
        int deltaBottomHeight;

        RectUpdateListener(int startTopHeight, int startBottomHeight, int deltaTopHeight, int deltaBottomHeight) {
            this.startTopHeight = startTopHeight;
            this.startBottomHeight = startBottomHeight;
            this.deltaTopHeight = deltaTopHeight;
            this.deltaBottomHeight = deltaBottomHeight;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float v = (Float) animation.getAnimatedValue();
            // With start 480, delta 480 and fraction 0.25, bottomHeight becomes 480 - 120 = 360;
            // the int cast truncates the product toward zero.
            topHeight = startTopHeight - (int) (deltaTopHeight * v);
            bottomHeight = startBottomHeight - (int) (deltaBottomHeight * v);
            updateRects();
        }
    }

    public interface AnimationEndListener {
        void onAnimationFinished();
    }

    /**
     * Receives the old view height minus the new one each time onLayout sees the size change.
     */
    public interface BarHeightListener {
        void onBarHeightChanged(int height);
    }
}
