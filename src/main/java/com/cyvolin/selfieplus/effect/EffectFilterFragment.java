/*
 * Looks filter button fragment: it builds a LooksFilterFragment as the bar, binds FilterBtnView as
 * the button that opens it, and maps resumeAll and pauseAll to hiding and showing that button.
 */
package com.cyvolin.selfieplus.effect;

import android.view.View;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.EffectFilterConfig;
import com.cyvolin.selfieplus.basic.filter.FilterBarFragment;
import com.cyvolin.selfieplus.basic.filter.looks.LooksFilterFragment;

public class EffectFilterFragment extends BaseFilterFragment {
    private static final String TAG = EffectFilterFragment.class.getSimpleName();

    private FilterBtnView filterBtnView;

    /**
     * Must be set through setFilterConfig before the bar is built, since createFilterFragment
     * passes it to the new fragment.
     */
    private EffectFilterConfig filterConfig;

    @Override
    public FilterBarFragment createFilterFragment() {
        LooksFilterFragment fragment = new LooksFilterFragment();
        fragment.setExpandState(filterConfig);
        return fragment;
    }

    @Override
    public void initView() {
        filterBtnView = rootView.findViewById(R.id.rl_frag_camera_effect_and_filter_bar);
        filterBtnView.setOnBtnClickListener(filterBtnClickListener);
        // Ratio 0 gives the selected button style.
        filterBtnView.setSelectedStyle(cameraRatio == 0);
    }

    @Override
    public void onSelectedChanged(boolean isSelected) {
        if (filterBtnView != null) {
            filterBtnView.setSelectedStyle(isSelected);
        }
    }

    public FilterBtnView getFilterBtnView() {
        return filterBtnView;
    }


    @Override
    public void showEffectButton() {
        if (filterBtnView != null) {
            filterBtnView.show();
        }
    }

    @Override
    public void onFilterFragmentCreated() {

    }

    private void hideEffectButton() {
        if (filterBtnView != null) {
            filterBtnView.hide();
        }
    }

    /**
     * Runs when this bar or another button's bar opens, so the button is hidden while a bar is up.
     */
    @Override
    public void resumeAll() {
        hideEffectButton();
    }

    @Override
    public void pauseAll() {
        // The root view is made visible first if it is gone, because showing the button alone
        // would stay unseen inside a gone parent.
        if (rootView != null && rootView.getVisibility() == View.GONE) {
            rootView.setVisibility(View.VISIBLE);
        }

        showEffectButton();
    }

    @Override
    public void showFilterBar() {
        super.showFilterBar();
        // Once the bar shows, its new-effect tip has been seen.
        if (filterBarShown) {
            filterBtnView.clearNewEffectTip();
        }
    }

    public void setFilterConfig(EffectFilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

}
