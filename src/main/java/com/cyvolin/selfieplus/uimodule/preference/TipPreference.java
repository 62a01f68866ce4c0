/*
 * Gives a preference the tip layout; the title, summary and arrow come from that layout and the
 * standard Preference binding, with no extra state.
 */
package com.cyvolin.selfieplus.uimodule.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.cyvolin.selfieplus.R;

/**
 * A settings row with a tip line under its title (android:summary) and an arrow.
 */
public class TipPreference extends Preference {

    public TipPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_tip);
    }
}
