package com.cyvolin.selfieplus.style;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.effect.FilterBtnView;

/**
 * The entry button of the style panel: the filter button with the style label.
 */
public class StyleBtnView extends FilterBtnView {

    public StyleBtnView(Context context) {
        this(context, null);
    }

    public StyleBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StyleBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ((TextView) findViewById(R.id.tv_switch_face)).setText(R.string.str_style);
    }
}
