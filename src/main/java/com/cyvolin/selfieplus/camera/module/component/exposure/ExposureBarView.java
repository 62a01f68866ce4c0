/*
 * Wraps the DecorateExposureBar found by id under a parent view and forwards translation and
 * level-listener calls to it; its protected members are used by the presenter in the same package.
 */
package com.cyvolin.selfieplus.camera.module.component.exposure;

import android.view.View;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.camera.module.component.ExposureView;
import com.cyvolin.selfieplus.uimodule.view.DecorateExposureBar;

public class ExposureBarView implements ExposureView {

    protected DecorateExposureBar exposureBar;

    public ExposureBarView(View parent) {
        // Null when the parent lacks that id; hideBar checks for this.
        exposureBar = (DecorateExposureBar) parent.findViewById(R.id.exposure_adjust_bar);
    }

    protected void setTranslationY(float translationY) {
        exposureBar.setTranslationY(translationY);
    }

    protected void setOnLevelChangeListener(DecorateExposureBar.LevelChangeListener levelListener) {
        exposureBar.setOnLevelChangeListener(levelListener);
    }
}
