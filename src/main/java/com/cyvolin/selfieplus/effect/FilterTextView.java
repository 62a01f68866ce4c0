/*
 * Briefly shows a filter name: it slides in from the left or right, stays for 800 ms, fades out
 * over 200 ms and then becomes GONE. The timers run on the view's own message queue.
 */
package com.cyvolin.selfieplus.effect;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lemon.faceu.common.events.AnimDirection;
import com.lemon.faceu.common.util.DisplayUtil;
import com.cyvolin.selfieplus.R;

public class FilterTextView extends TextView {
    private Animation fadeOutAnim;

    public FilterTextView(Context context) {
        this(context, null);
    }

    public FilterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Gives the text a 3 dp, twenty-percent black shadow so it stays readable over the camera
        // image.
        this.setShadowLayer(DisplayUtil.dpToPx(3.0F), 0, 0, ContextCompat.getColor(getContext(), R.color.black_twenty_percent));
        fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        // Sets the fade to 200 ms; goneRunnable waits for this same duration.
        fadeOutAnim.setDuration(200);
    }

    public void showText(String text, String direction) {
        setText(text);
        Animation animation = null;
        if (AnimDirection.FROM_LEFT.equals(direction)) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_left_in);
        } else if (AnimDirection.FROM_RIGHT.equals(direction)) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_right_in);
        }
        clearAnimation();
        setVisibility(VISIBLE);
        startAnimation(animation);

        // Pending timers are cleared so repeated calls restart the 800 ms wait. For example, a
        // second call at 500 ms keeps the text until 1300 ms, and the fade then ends at 1500 ms.
        removeCallbacks(hideRunnable);
        removeCallbacks(goneRunnable);
        postDelayed(hideRunnable, 800);
    }

    public void hideText() {
        // Cancels both timers and any running animation so the text hides at once and no later
        // callback changes it.
        removeCallbacks(hideRunnable);
        removeCallbacks(goneRunnable);
        clearAnimation();
        setVisibility(GONE);
    }

    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            FilterTextView.this.startAnimation(fadeOutAnim);
            // Hidden once the fade has played, so the fade is seen.
            FilterTextView.this.postDelayed(goneRunnable, fadeOutAnim.getDuration());
        }
    };

    Runnable goneRunnable = new Runnable() {
        @Override
        public void run() {
            FilterTextView.this.setVisibility(GONE);
        }
    };
}
