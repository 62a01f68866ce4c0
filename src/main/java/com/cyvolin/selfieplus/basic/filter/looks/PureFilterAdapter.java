/*
 * FilterAdapter variant that always allows selection and inflates rows from
 * R.layout.pure_filter_item; everything else comes from the base adapter.
 */
package com.cyvolin.selfieplus.basic.filter.looks;

import android.content.Context;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.FilterGroupItem;
import com.cyvolin.selfieplus.basic.filter.SimpleFilterFragment;
import com.cyvolin.selfieplus.basic.filter.panel.FilterAdapter;

import java.util.List;

public class PureFilterAdapter extends FilterAdapter {
    public PureFilterAdapter(Context context, SimpleFilterFragment.FilterItemCallback itemCallback, List<FilterGroupItem> dataInfo) {
        super(context, itemCallback, dataInfo);
    }

    @Override
    protected boolean isSelectionEnabled() {
        // A constant true, so selection never depends on the item or on state.
        return true;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.pure_filter_item;
    }
}
