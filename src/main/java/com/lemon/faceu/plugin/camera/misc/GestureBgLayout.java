/*
 * onTouchEvent runs a small state machine over one touch sequence. ACTION_DOWN resets the
 * per-gesture flags and arms a long-press timer, a second pointer switches to pinch mode, and a
 * move beyond the touch slop cancels the tap and the long press. ACTION_UP then decides between a
 * single tap, a fling or nothing. A tap's time and place are kept until the next down, which
 * counts as a double tap when close enough in time and space. Every handled sequence ends with
 * onActionUp, on up and on cancel alike.
 */
package com.lemon.faceu.plugin.camera.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * The transparent layer over the preview that turns touches into camera gestures: a tap, a double
 * tap (onTouchDown, as its second touch goes down), a touch up, a long press, a two-finger pinch
 * (scale = finger distance over the distance at the previous step) and a horizontal fling.
 */
public class GestureBgLayout extends RelativeLayout {

    /**
     * Callbacks run on the UI thread, from onTouchEvent or the posted long-press runnable; the
     * value onSingleTap returns is ignored.
     */
    public interface GestureListener {
        boolean onSingleTap(MotionEvent motionEvent);

        void onTouchDown();

        void onScale(float scale);

        void onLongPress();

        void onTwoFingerStart();

        void onActionUp();

        void onFlingLeft();

        void onFlingRight();
    }

    private GestureListener gestureListener;
    /**
     * These thresholds are in pixels, already scaled for the screen density by ViewConfiguration.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int doubleTapSlop;
    private float downX;
    private float downY;
    private long downTime;
    private boolean moved;
    private boolean multiTouch;
    private boolean longPressed;
    private boolean doubleTap;
    /**
     * -1 means no pending tap. ACTION_DOWN clears it, so a tap can pair only with the very next
     * touch.
     */
    private long tapUpTime = -1;
    private float tapX;
    private float tapY;
    /**
     * The finger distance at the previous pinch step, which each onScale is relative to. The
     * product of all reported scales is the total zoom since the second finger went down: spans
     * 100, 110 and 121 report 1.1 twice.
     */
    private float lastSpan;

    /**
     * Fires after the long-press timeout unless a second finger, a move beyond the slop, an up or
     * a cancel removes it first. longPressed then keeps the later up from counting as a tap or a
     * fling.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            if (gestureListener != null) {
                gestureListener.onLongPress();
            }
        }
    };

    public GestureBgLayout(Context context) {
        this(context, null);
    }

    public GestureBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        doubleTapSlop = vc.getScaledDoubleTapSlop();
    }

    public void setGestureLsn(GestureListener listener) {
        this.gestureListener = listener;
        // Clearing the listener drops a pending long press, and onTouchEvent then handles no
        // further events.
        if (listener == null) {
            removeCallbacks(longPressRunnable);
        }
    }

    /** False when the event lies outside the area this layer reacts to. */
    protected boolean acceptsTouch(MotionEvent event) {
        // Subclasses override this to limit the area that reacts. Only the down is tested, so a
        // sequence that started inside is still followed outside.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        GestureListener l = gestureListener;
        // With no listener the down is not consumed, so the touch goes on to other views.
        if (l == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!acceptsTouch(event)) {
                    return false;
                }
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                moved = false;
                multiTouch = false;
                longPressed = false;
                // A double tap needs a pending tap, a gap within the system double-tap timeout,
                // and a position within doubleTapSlop on each axis (a box test, not a distance).
                doubleTap = tapUpTime >= 0 && downTime - tapUpTime <= ViewConfiguration.getDoubleTapTimeout()
                        && Math.abs(downX - tapX) <= doubleTapSlop && Math.abs(downY - tapY) <= doubleTapSlop;
                // Cleared at once, so a third quick touch cannot pair with the same first tap.
                tapUpTime = -1;
                // The double tap is reported as the second touch goes down, before its up; that up
                // then gives no single tap.
                if (doubleTap) {
                    l.onTouchDown();
                }
                // Armed on every down, a double tap included, so holding the second touch still
                // becomes a long press.
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                removeCallbacks(longPressRunnable);
                // Only the second pointer starts a pinch. A third finger just cancels the long
                // press, and the pinch keeps using pointers 0 and 1.
                if (event.getPointerCount() == 2) {
                    multiTouch = true;
                    lastSpan = span(event);
                    l.onTwoFingerStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // multiTouch stays set until the next down. After a finger lifts, single-pointer
                // moves fall to the slop test, which can only set moved, and the up still skips
                // tap and fling.
                if (multiTouch && event.getPointerCount() >= 2) {
                    float span = span(event);
                    // A zero span, with both pointers on one spot, is never used as a divisor; the
                    // next non-zero span becomes the new base.
                    if (lastSpan > 0) {
                        l.onScale(span / lastSpan);
                    }
                    lastSpan = span;
                } else if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                    removeCallbacks(longPressRunnable);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPressRunnable);
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // A pinch or a long press anywhere in this sequence rules out both tap and fling.
                if (!multiTouch && !longPressed) {
                    // moved is sticky, so a finger that wandered past the slop and came back does
                    // not make a tap.
                    if (!moved && Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                        // The up that ends a double tap gives no single tap and leaves no pending
                        // tap, so the next touch starts fresh.
                        if (!doubleTap) {
                            tapUpTime = event.getEventTime();
                            tapX = event.getX();
                            tapY = event.getY();
                            l.onSingleTap(event);
                        }
                    } else if (Math.abs(dx) > Math.abs(dy)) {
                        // Average speed over the whole touch in px per second, with at least 1 ms
                        // so it never divides by zero: 300px in 150ms gives 2000 px/s, a fling if
                        // the system minimum is lower.
                        long dt = Math.max(1, event.getEventTime() - downTime);
                        float velocity = Math.abs(dx) * 1000f / dt;
                        if (velocity >= minFlingVelocity) {
                            if (dx < 0) {
                                l.onFlingLeft();
                            } else {
                                l.onFlingRight();
                            }
                        }
                    }
                }
                // Sent after any tap or fling callback, at the end of every sequence this view
                // handled.
                l.onActionUp();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel drops the long press and reports the end without a tap or fling; a
                // pending tap from an earlier up is kept.
                removeCallbacks(longPressRunnable);
                l.onActionUp();
                return true;
            // Other actions, such as a pointer lifting, are consumed without effect. lastSpan is
            // not reset here; a new second finger restarts the pinch through ACTION_POINTER_DOWN.
            default:
                return true;
        }
    }

    /**
     * The straight-line distance between pointers 0 and 1; callers make sure at least two pointers
     * are down.
     */
    private static float span(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
