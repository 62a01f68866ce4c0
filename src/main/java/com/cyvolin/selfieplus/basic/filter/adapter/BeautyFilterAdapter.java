/*
 * The beauty panel's list adapter, built with a feature switch that is always off.
 */
package com.cyvolin.selfieplus.basic.filter.adapter;

import android.app.Activity;

import com.cyvolin.selfieplus.basic.filter.FeatureSwitch;
import com.cyvolin.selfieplus.basic.filter.FilterAdapter;

/**
 * The fold list of the beauty panel. No row is greyed out until a panel is set
 * (setFilterPanel), whose original style then greys out the makeup rows.
 */
public class BeautyFilterAdapter extends FilterAdapter {

    public BeautyFilterAdapter(Activity activity, FilterListener listener) {
        super(activity, listener);
        // isEnabled always answers false, so nothing this adapter does can turn the switch on.
        setFeatureSwitch(new FeatureSwitch() {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
    }
}
