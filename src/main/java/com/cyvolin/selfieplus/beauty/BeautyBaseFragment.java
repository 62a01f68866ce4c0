/*
 * Puts the beauty button on the camera screen and supplies the beauty bar that opens from it;
 * level changes and resets made in the bar are forwarded to the callback held by the base class.
 * The button is found in initView, so before that getBeautyBtnView returns null and the show and
 * hide calls do nothing. resumeAll hides the button while the bar is open, and pauseAll brings the
 * root view and the button back when it closes.
 */
package com.cyvolin.selfieplus.beauty;

import android.view.View;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.FilterBarFragment;
import com.cyvolin.selfieplus.basic.filter.adapter.BeautyFilterFragment;
import com.cyvolin.selfieplus.effect.BaseFilterFragment;

/**
 * The beauty entry: a BeautyBtnView that opens the beauty and makeup bar (BeautyFilterFragment).
 */
public class BeautyBaseFragment extends BaseFilterFragment {

    private BeautyBtnView beautyBtnView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beauty_button;
    }

    @Override
    public FilterBarFragment createFilterFragment() {
        BeautyFilterFragment fragment = new BeautyFilterFragment();
        // Face-shape levels and their reset go to the camera's deform filter.
        fragment.setAdjustListener(new BeautyFilterFragment.AdjustListener() {
            @Override
            public void onLevelChanged(long groupId, int filterId, int value) {
                if (callback != null) {
                    callback.onEffectChanged(groupId, value, filterId);
                }
            }

            @Override
            public void onReset(long groupId) {
                if (callback != null) {
                    callback.onEffectSelected(groupId);
                }
            }
        });
        return fragment;
    }

    @Override
    public void initView() {
        beautyBtnView = (BeautyBtnView) rootView.findViewById(R.id.rl_frag_camera_effect_and_filter_bar);
        // Tapping the button runs the base class's filterBtnClickListener.
        beautyBtnView.setOnBtnClickListener(filterBtnClickListener);
        beautyBtnView.setSelectedStyle(cameraRatio == 0);
    }

    @Override
    public void onSelectedChanged(boolean isSelected) {
        if (beautyBtnView != null) {
            beautyBtnView.setSelectedStyle(isSelected);
        }
    }

    public BeautyBtnView getBeautyBtnView() {
        return beautyBtnView;
    }

    @Override
    public void showEffectButton() {
        if (beautyBtnView != null) {
            beautyBtnView.show();
        }
    }

    @Override
    public void onFilterFragmentCreated() {
    }

    /**
     * Bar open: the button steps aside.
     */
    @Override
    public void resumeAll() {
        if (beautyBtnView != null) {
            beautyBtnView.hide();
        }
    }

    @Override
    public void pauseAll() {
        if (rootView != null && rootView.getVisibility() == View.GONE) {
            rootView.setVisibility(View.VISIBLE);
        }
        showEffectButton();
    }

    /**
     * Undoes the open bar's changes and closes it.
     */
    public void cancel() {
        // The bar's cancel runs before hidePanel, so its changes are undone while it is still
        // open.
        if (filterFragment != null) {
            filterFragment.cancel();
        }
        hidePanel();
    }

    public void refresh() {
        // Null until the base class has created the bar, in which case nothing is refreshed.
        if (filterFragment != null) {
            filterFragment.refreshBar();
        }
    }
}
