package com.cyvolin.selfieplus.style;

import android.view.View;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.BaseFilterFragment;
import com.cyvolin.selfieplus.basic.filter.FilterBarFragment;
import com.cyvolin.selfieplus.basic.filter.GroupSelectionHandler;
import com.cyvolin.selfieplus.basic.filter.panel.FilterFragment;
import com.cyvolin.selfieplus.manager.FaceModelManager;

/**
 * The style entry: a StyleBtnView that opens the style presets (panel.FilterFragment with its
 * DefaultSimplePattern). A chosen preset becomes the FaceModelManager's style.
 */
public class StyleFragment extends com.cyvolin.selfieplus.effect.BaseFilterFragment {

    private StyleBtnView styleBtnView;
    private StyleCallback styleCallback;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_style_button;
    }

    @Override
    public FilterBarFragment createFilterFragment() {
        FilterFragment fragment = new FilterFragment();
        fragment.setSelectionHandler(new GroupSelectionHandler() {
            @Override
            public void selectFilter(long filterId) {
                FaceModelManager.getInstance().selectStyle(filterId);
            }
        });
        return fragment;
    }

    @Override
    public BaseFilterFragment getFilterFragment() {
        return (BaseFilterFragment) filterFragment;
    }

    @Override
    public void initView() {
        styleBtnView = (StyleBtnView) rootView.findViewById(R.id.rl_frag_camera_effect_and_filter_bar);
        styleBtnView.setOnBtnClickListener(filterBtnClickListener);
        styleBtnView.setSelectedStyle(cameraRatio == 0);
        if (styleCallback != null) {
            styleCallback.onReset();
        }
    }

    public void setStyleCallback(StyleCallback styleCallback) {
        this.styleCallback = styleCallback;
    }

    public StyleBtnView getStyleBtnView() {
        return styleBtnView;
    }

    @Override
    public void onSelectedChanged(boolean isSelected) {
        if (styleBtnView != null) {
            styleBtnView.setSelectedStyle(isSelected);
        }
    }

    @Override
    public void showEffectButton() {
        if (styleBtnView != null) {
            styleBtnView.show();
        }
    }

    @Override
    public void onFilterFragmentCreated() {
    }

    @Override
    public void resumeAll() {
        if (styleBtnView != null) {
            styleBtnView.hide();
        }
    }

    @Override
    public void pauseAll() {
        if (rootView != null && rootView.getVisibility() == View.GONE) {
            rootView.setVisibility(View.VISIBLE);
        }
        showEffectButton();
    }
}
