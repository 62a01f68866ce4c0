/*
 * Adds nothing to ChildViewHolder, so FoldAdapter binds it like any other sub-item row.
 */
package com.common.view.fold.holder;

import android.view.View;

/**
 * Base of the rows inside an unfolded group: a child row.
 */
public class FoldViewHolder extends ChildViewHolder {

    public FoldViewHolder(View itemView) {
        super(itemView);
    }
}
