/*
 * Wraps the view of a sub-item row; FoldAdapter casts TYPE_CHILD holders to this class before
 * binding them.
 */
package com.common.view.fold.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a row shown under an opened group of a fold list.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
