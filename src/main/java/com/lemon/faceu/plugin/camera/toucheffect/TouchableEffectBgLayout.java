package com.lemon.faceu.plugin.camera.toucheffect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;

/**
 * The touch layer of an effect that reacts to touches: it takes the touches that fall on the
 * preview between the top bar and the bottom bar (setTouchPoint gives their heights).
 */
public class TouchableEffectBgLayout extends GestureBgLayout {

    private int topInset;
    private int bottomInset;

    public TouchableEffectBgLayout(Context context) {
        super(context);
    }

    public TouchableEffectBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchPoint(int top, int bottom) {
        this.topInset = top;
        this.bottomInset = bottom;
    }

    @Override
    protected boolean acceptsTouch(MotionEvent event) {
        float y = event.getY();
        return y >= topInset && (getHeight() <= 0 || y <= getHeight() - bottomInset);
    }
}
