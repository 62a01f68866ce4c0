/*
 * Adds a toggleable original-sound button to the decorate page and tells the parent fragment when
 * its selected state changes. onAttach casts the parent to OriginalSoundListener. onViewCreated
 * creates the button in rootLayout, adds it to buttons and shows the sound control view. The
 * visibility and background setters use soundButton without a null check, so they must not run
 * before onViewCreated. A click flips the selection, reports two click events and notifies the
 * listener.
 */
package com.cyvolin.selfieplus.decorate;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.util.DisplayUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.uimodule.view.EffectsButton;
import com.cyvolin.selfieplus.uimodule.view.SoundControlView;
import com.cyvolin.selfieplus.uimodule.view.common.CommonButton;

public class OriginalSoundFragment extends BaseDecorateFragment {
    int mode = 0;
    CommonButton soundButton;
    OriginalSoundListener listener;

    SoundControlView soundControlView;

    /**
     * Reports a "bgm" click only while the fragment is not busy.
     */
    EffectsButton.OnClickEffectButtonListener originalSoundListener = new EffectsButton.OnClickEffectButtonListener() {

        @Override
        public void onClickEffect() {
            if (!isBusy()) {
                reportClick("bgm");
            }
        }
    };

    View.OnClickListener soundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick();
            // Inverts the selected state and passes the new value to the parent.
            if (soundButton.isSelected()) {
                soundButton.setSelected(false);
                notifyOriginalSoundChanged(false);
            } else {
                soundButton.setSelected(true);
                notifyOriginalSoundChanged(true);
            }

            reportClick("original_sound");
            reportEvent("click_publish_edit_page_original_sound");
            notifyOriginalSoundChanged(soundButton.isSelected());
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the parent does not implement OriginalSoundListener, the cast throws and the
            // error is only logged. listener then stays null, so later notifications are dropped.
            // A null parent also leaves listener null.
            listener = (OriginalSoundListener) getParentFragment();
        } catch (Exception e) {
            Logger.e("onAttach error", e.toString());
        }
    }

    public void notifyOriginalSoundChanged(boolean originalSoundChanged) {
        if (listener != null) {
            listener.onOriginalSoundChanged(originalSoundChanged);
        }
    }

    @Override
    public void onViewCreated(View view) {
        addSoundButton();
        buttons.add(soundButton);
        soundControlView = (SoundControlView) view.findViewById(R.id.view_frag_decorate_sound_controler);
        soundControlView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置原声按钮可见性
     */
    @Override
    void setSoundButtonVisible(boolean visible) {
        soundButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置原声按钮的背景
     */
    @Override
    void setSoundButtonBackground(boolean selected) {
        // Selected uses bg_sound and unselected uses bg_sound_black; addSoundButton starts the
        // button on bg_sound.
        soundButton.setBackgroundResource(selected ? R.drawable.bg_sound : R.drawable.bg_sound_black);
    }

    /**
     * 增加原声按钮
     */
    void addSoundButton() {
        soundButton = new CommonButton(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Pinned to the right edge of rootLayout, 20dp from the right and 10dp from the top, with
        // both margins converted to pixels.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = DisplayUtil.dpToPx(20);
        params.topMargin = DisplayUtil.dpToPx(10);

        rootLayout.addView(soundButton, params);

        soundButton.setOnClickListener(soundClickListener);

        soundButton.setBackgroundResource(R.drawable.bg_sound);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean handleKeyDown(int keyCode) {
        return super.handleKeyDown(keyCode);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void setButtonAlpha(float alpha) {
        super.setButtonAlpha(alpha);

        if (soundButton != null) {
            // A button already at zero alpha stays transparent, so fading the other buttons cannot
            // bring back a hidden sound button.
            if (soundButton.getAlpha() != 0) {
                soundButton.setAlpha(alpha);
            }
        }

    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        super.setTouchEnabled(enabled);
        if (soundButton != null) {
            soundButton.setClickable(enabled);
        }

        // touchView follows the same enabled flag as the sound button's clickability.
        if (touchView != null) {
            touchView.setTouchAble(enabled);
        }

    }

    public void setSoundButtonSelected(boolean selected) {
        // Sets the selection directly without notifyOriginalSoundChanged, so the parent is not
        // told. Before the button exists, the call does nothing.
        if (soundButton != null) {
            soundButton.setSelected(selected);
        }
    }

    /**
     * 原声按钮点击后的回调
     */
    public interface OriginalSoundListener {
        /**
         * Receives the button's selected state after a click.
         */
        void onOriginalSoundChanged(boolean originalSoundChanged);
    }
}
