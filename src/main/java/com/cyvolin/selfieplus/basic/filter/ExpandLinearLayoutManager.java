/*
 * A LinearLayoutManager that swallows an IndexOutOfBoundsException from a layout pass and turns
 * predictive item animations off. With predictive animations off, RecyclerView skips the extra
 * pre-layout pass those animations need, leaving one layout pass per adapter change.
 */
package com.cyvolin.selfieplus.basic.filter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The layout manager of a fold list. Rows appear and vanish as groups open and close, so a
 * layout that finds its adapter changed under it keeps going instead of failing.
 */
public class ExpandLinearLayoutManager extends LinearLayoutManager {

    public ExpandLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // the rows changed between the adapter update and this layout; the next pass lays
            // them out
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
