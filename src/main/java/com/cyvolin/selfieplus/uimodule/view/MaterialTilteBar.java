/*
 * Adds a listener on top of TitleBar: the constructor wires the back button through
 * setNavigationOnClickListener to barClickListener, which can be set or replaced at any time
 * because it is read at click time.
 */
package com.cyvolin.selfieplus.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A title bar whose clicks go to one BarClickListener. It has the back button on the left; the
 * right side has no button, so onRightClick is not called.
 */
public class MaterialTilteBar extends TitleBar {

    public interface BarClickListener {
        void onLeftClick(View v);

        void onRightClick(View v);
    }

    private BarClickListener barClickListener;

    public MaterialTilteBar(Context context) {
        this(context, null);
    }

    public MaterialTilteBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setOnBarClickListener is called, back clicks do nothing.
                if (barClickListener != null) {
                    barClickListener.onLeftClick(v);
                }
            }
        });
    }

    public void setOnBarClickListener(BarClickListener listener) {
        this.barClickListener = listener;
    }
}
