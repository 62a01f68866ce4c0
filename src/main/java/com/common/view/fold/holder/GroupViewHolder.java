/*
 * Wraps the view of a group row; FoldAdapter casts TYPE_GROUP holders to this class before binding
 * them.
 */
package com.common.view.fold.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a top-level row of a fold list.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {

    public GroupViewHolder(View itemView) {
        super(itemView);
    }
}
