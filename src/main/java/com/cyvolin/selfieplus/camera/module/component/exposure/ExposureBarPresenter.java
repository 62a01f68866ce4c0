/*
 * Drives the exposure bar's position, visibility and level events. The constructor casts the view
 * to ExposureBarView, then init places the bar and subscribes levelListener, which turns bar
 * levels into exposure values for the listener from setListener and hides the bar on request.
 * showBar and hideBar fade the bar over 250 ms and set its visibility when the fade ends.
 */
package com.cyvolin.selfieplus.camera.module.component.exposure;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lemon.faceu.common.util.DisplayUtil;
import com.cyvolin.selfieplus.camera.CameraConstants;
import com.cyvolin.selfieplus.camera.module.ExposureHolder;
import com.cyvolin.selfieplus.camera.module.component.ExposureView;
import com.cyvolin.selfieplus.uimodule.view.DecorateExposureBar;

public class ExposureBarPresenter extends ExposureHolder {
    private ExposureBarView barView;
    private ExposureBarController.ExposureChangeListener listener;

    public ExposureBarPresenter(ExposureView view, int offset) {
        super(view, offset);
        // The cast assumes the view came from ExposureBarView; any other ExposureView fails here
        // with a ClassCastException.
        barView = (ExposureBarView) view;

        // init runs after the field initializers, so levelListener is already non-null when it is
        // registered.
        init();
    }

    public void setListener(ExposureBarController.ExposureChangeListener l) {
        listener = l;
    }

    private void init() {
        // Vertical position: the top margin, plus half of the screen height left after subtracting
        // 170 dp, plus the holder's offset.
        barView.setTranslationY(CameraConstants.TOP_MARGIN_PX + (DisplayUtil.getScreenHeight() - DisplayUtil.dpToPx(170.0f)) / 2 + offset);
        barView.setOnLevelChangeListener(levelListener);
    }

    DecorateExposureBar.LevelChangeListener levelListener = new DecorateExposureBar.LevelChangeListener() {
        final float minExposure = -1.325f;
        final float maxExposure = 0.85f;
        @Override
        public void onLevelChanged(int level) {
            // Level changes that arrive with no listener set are dropped.
            if (listener != null) {
                listener.onExposureChanged(levelToExposure(level), level);
            }
        }

        @Override
        public void onLevelSelected(int level) {

        }

        @Override
        public void onHideRequested() {
            hideBar();
        }

        // the bar level is inverted; its middle (50) maps to an exposure of zero
        private float levelToExposure(int level) {
            final int zeroPoint = 50;
            float ev;
            // Example: level 25 becomes 75, above the zero point, giving 25 * 0.85 / 50 = 0.425;
            // level 100 becomes 0 and gives -1.325; level 0 gives 0.85.
            level = 100 - level;
            if (level > zeroPoint) {
                ev = (level - zeroPoint) * (maxExposure / zeroPoint);
            }
            else {
                ev = (zeroPoint - level) * (minExposure / zeroPoint);
            }
            return ev;
        }
    };

    protected void hideBar() {
        // Returns early when there is no bar or it is already INVISIBLE, so repeated hide requests
        // do not restart the fade.
        if (barView.exposureBar == null || barView.exposureBar.getVisibility() == View.INVISIBLE) {
            return;
        }
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only once the fade ends; until then the bar stays visible
                // while its alpha runs from 1 to 0.
                if (barView.exposureBar != null) {
                    barView.exposureBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        barView.exposureBar.startAnimation(animation);
    }

    protected void showBar() {
        // Only an INVISIBLE bar is faded in, so a call while it is shown changes nothing.
        if (barView.exposureBar.getVisibility() == View.INVISIBLE) {
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(250);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (barView.exposureBar != null) {
                        barView.exposureBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            barView.exposureBar.startAnimation(animation);
            barView.exposureBar.setIsWhite(true);
            barView.exposureBar.refreshState();
        }
    }
}
