package com.cyvolin.selfieplus.uimodule.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The plain toggle button decorate pages add in code; its state shows through its background and
 * selected flag.
 */
public class CommonButton extends Button {
    public CommonButton(Context context) {
        super(context);
    }

    public CommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
