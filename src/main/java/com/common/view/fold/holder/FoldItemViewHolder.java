/*
 * Adds nothing to GroupViewHolder, so FoldAdapter binds it like any other group row.
 */
package com.common.view.fold.holder;

import android.view.View;

/**
 * Base of the rows that can fold and unfold: a group row.
 */
public class FoldItemViewHolder extends GroupViewHolder {

    public FoldItemViewHolder(View itemView) {
        super(itemView);
    }
}
