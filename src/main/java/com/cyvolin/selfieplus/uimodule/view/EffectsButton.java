/*
 * Sends a button's clicks to one effect callback: the constructor installs its own OnClickListener
 * through super, and that listener forwards to effectListener.
 */
package com.cyvolin.selfieplus.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A panel button whose clicks reach one OnClickEffectButtonListener. A button made unclickable
 * with setClickable(false) passes no click on.
 */
public class EffectsButton extends Button {

    public interface OnClickEffectButtonListener {
        void onClickEffect();
    }

    private OnClickEffectButtonListener effectListener;

    public EffectsButton(Context context) {
        this(context, null);
    }

    public EffectsButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public EffectsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A View holds one OnClickListener, and setOnClickListener is not overridden here, so a
        // later call to it replaces this forwarding.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks run at click time; a missing listener makes the click do nothing.
                if (isClickable() && effectListener != null) {
                    effectListener.onClickEffect();
                }
            }
        });
    }

    public void setOnClickEffectButtonListener(OnClickEffectButtonListener listener) {
        this.effectListener = listener;
    }
}
