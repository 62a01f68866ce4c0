/*
 * A FilterBtnView whose label shows the beauty string; every constructor ends in the
 * three-argument one.
 */
package com.cyvolin.selfieplus.beauty;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.effect.FilterBtnView;

/**
 * The entry button of the beauty panel: the filter button with the beauty label.
 */
public class BeautyBtnView extends FilterBtnView {

    public BeautyBtnView(Context context) {
        this(context, null);
    }

    public BeautyBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The label is set after super returns, once the base view holds tv_switch_face; a layout
        // without that view makes findViewById return null and this line throw.
        super(context, attrs, defStyleAttr);
        ((TextView) findViewById(R.id.tv_switch_face)).setText(R.string.str_beauty);
    }
}
