/*
 * Filter button view holding an EffectsButton, a label and a new-effect tip image. Clicks are
 * forwarded to the listener set by setOnBtnClickListener. The tip flag comes from user setting
 * 20053, which clearNewEffectTip resets to 0. show posts the visibility change to the main looper,
 * and hide cancels any pending post.
 */
package com.cyvolin.selfieplus.effect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.faceu.common.core.GlobalEnv;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.uimodule.view.EffectsButton;

public class FilterBtnView extends FrameLayout {
    Context mContext;

    // View
    View rootView;
    EffectsButton btnSwitchFilter;
    TextView btnText;
    ImageView ivFilterTip;

    View.OnClickListener onBtnClickListener;

    // data
    private boolean hasNewEffectTip = false;

    Handler mainHandler;

    /**
     * Passes btnSwitchFilter as the clicked view to the outer listener.
     */
    EffectsButton.OnClickEffectButtonListener btnClickListener = new EffectsButton.OnClickEffectButtonListener() {
        @Override
        public void onClickEffect() {
            if (onBtnClickListener != null) {
                onBtnClickListener.onClick(btnSwitchFilter);
            }
        }
    };

    public FilterBtnView(Context context) {
        this(context, null);
    }

    public FilterBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each constructor chains here, so init runs once whether the view is built in code or from
     * XML.
     */
    public FilterBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context ctx) {
        mContext = ctx;
        // Inflating with this as root attaches the layout inside the FrameLayout and returns this
        // view itself.
        rootView = LayoutInflater.from(ctx).inflate(R.layout.layout_effect_btn, this);
        btnSwitchFilter = (EffectsButton) rootView.findViewById(R.id.btn_switch_face);
        btnText = rootView.findViewById(R.id.tv_switch_face);
        btnText.setText(mContext.getString(R.string.str_filter));

        ivFilterTip = rootView.findViewById(R.id.iv_new_effect_tip);

        btnSwitchFilter.setOnClickEffectButtonListener(btnClickListener);

        // The tip shows only when the setting equals 1; any other value, including the default 0,
        // hides it. Here tipAllowed is not consulted, while show also requires it.
        hasNewEffectTip = (GlobalEnv.getInstance().getUserStorage().getSettings().getInt(20053, 0) == 1);
        ivFilterTip.setVisibility(hasNewEffectTip ? VISIBLE : GONE);

        mainHandler = new Handler(Looper.getMainLooper());
        tipAllowed = GlobalEnv.getInstance().isTipAllowed();
    }

    public void setOnBtnClickListener(OnClickListener listener) {
        this.onBtnClickListener = listener;
    }

    public void setBtnTextVisible(boolean visible) {
        if (btnText != null) {
            btnText.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private boolean tipAllowed;
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(VISIBLE);
        }
    };
    /**
     * Acts only when the view is not already visible. Visibility changes on a later main-loop
     * pass, while the tip is updated at once.
     */
    public void show() {
        if (getVisibility() != VISIBLE) {
            mainHandler.post(showRunnable);
            if (ivFilterTip != null) {
                ivFilterTip.setVisibility(tipAllowed && hasNewEffectTip ? VISIBLE : GONE);
            }
        }
    }

    public void hide() {
        // Cancelling the pending show keeps an earlier show from making the view reappear after
        // hide. INVISIBLE keeps the button's layout space.
        mainHandler.removeCallbacks(showRunnable);
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Clears the tip only once and stores 0, so views created later start without it.
     */
    public void clearNewEffectTip() {
        if (hasNewEffectTip) {
            ivFilterTip.setVisibility(GONE);
            hasNewEffectTip = false;
            GlobalEnv.getInstance().getUserStorage().getSettings().setInt(20053, 0);
        }
    }

    /**
     * Selected uses the light icon and white text with a thirty-percent black shadow. Unselected
     * uses the black icon, another text color and a transparent shadow.
     */
    public void setSelectedStyle(boolean isSelected) {
        if (btnSwitchFilter != null) {
            btnSwitchFilter.setBackgroundResource(isSelected
                    ? R.drawable.ic_choose_filter : R.drawable.ic_choose_filter_black);
            int textColor = isSelected
                    ? ContextCompat.getColor(getContext(), R.color.white) : ContextCompat.getColor(getContext(), R.color.main_not_fullscreen_color);
            float radius = getContext().getResources().getDimension(R.dimen.common_text_shadow_radius);
            int shadowColor = isSelected
                    ? ContextCompat.getColor(GlobalEnv.getInstance().getContext(), R.color.black_thirty_percent)
                    : ContextCompat.getColor(GlobalEnv.getInstance().getContext(), R.color.transparent);
            btnText.setTextColor(textColor);
            btnText.setShadowLayer(radius, 0, 0, shadowColor);
        }
    }

    public void setBtnClickable(boolean canBeClicked) {
        btnSwitchFilter.setClickable(canBeClicked);
    }

    public ImageView getIvFilterTip() {
        return ivFilterTip;
    }

    public EffectsButton getBtnSwitchFilter() {
        return btnSwitchFilter;
    }
}
