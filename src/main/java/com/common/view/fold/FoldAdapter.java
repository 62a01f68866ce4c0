/*
 * Maps each flat RecyclerView row position onto a list of groups, with the sub items of at most
 * one open group inserted right after that group's row. Subclasses create and bind the group and
 * child holders, and this class picks between them by a view type computed from the position.
 * Every open, close or replacement of the items calls notifyDataSetChanged, because the row count
 * changes and so does every position after the open group. The expand flag only blocks opening a
 * group; closing always works.
 */
package com.common.view.fold;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.common.view.fold.holder.ChildViewHolder;
import com.common.view.fold.holder.GroupViewHolder;
import com.lemon.faceu.common.model.ExpandableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-level fold list: every group is a row, and the one opened group shows its sub items as
 * rows right after it. Opening a group closes any other.
 */
public abstract class FoldAdapter<G extends ExpandableItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_GROUP = 0;
    public static final int TYPE_CHILD = 1;

    /**
     * Never holds null elements; setItems copies the non-null ones into a new list.
     */
    private List<G> groups = new ArrayList<>();
    /**
     * The one open group, or null. It must be an element of groups for child rows to appear;
     * expandNode checks this and setItems clears it.
     */
    private G expandedGroup;
    private boolean expandEnabled = true;
    private int selectedPosition = -1;

    public abstract void onBindChildViewHolder(ChildViewHolder holder, int position, G group, int childIndex);

    public abstract void onBindGroupViewHolder(GroupViewHolder holder, int position, G group);

    public abstract GroupViewHolder onCreateGroupViewHolder(ViewGroup viewGroup, int viewType);

    public abstract ChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType);

    /**
     * Replaces the groups. Null elements are dropped and no group stays open.
     */
    public void setItems(List<G> items) {
        groups = new ArrayList<>();
        if (items != null) {
            for (G item : items) {
                if (item != null) {
                    groups.add(item);
                }
            }
        }
        expandedGroup = null;
        notifyDataSetChanged();
    }

    public void setExpandEnabled(boolean expandEnabled) {
        this.expandEnabled = expandEnabled;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void notifyGroupSelected(int position) {
        selectedPosition = position;
        // An out-of-range position, including -1, has no single row to refresh, so the whole list
        // is redrawn instead.
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    public boolean isGroupExpanded(G group) {
        // Compares by identity, so an equal but different object counts as closed.
        return group != null && group == expandedGroup;
    }

    public boolean hasExpandedGroup() {
        return expandedGroup != null;
    }

    /**
     * Opens a group that has sub items; a leaf or a closed list (setExpandEnabled(false)) stays
     * as it is.
     */
    public void expandNode(G group) {
        // A group not in the list is refused, because childIndexAt and groupAt find the open group
        // by its index in groups.
        if (!expandEnabled || group == null || group.getItemCount() <= 0 || !groups.contains(group)) {
            return;
        }
        expandedGroup = group;
        // The whole list is refreshed because opening moves every later row down by the group's
        // item count, and the rows of any group open before vanish.
        notifyDataSetChanged();
    }

    public void collapseNode(G group) {
        if (group != null && group == expandedGroup) {
            expandedGroup = null;
            notifyDataSetChanged();
        }
    }

    public void collapseAll() {
        if (expandedGroup != null) {
            expandedGroup = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Example: three groups with the second one open and holding two items gives 3 + 2 = 5
        // rows.
        int count = groups.size();
        if (expandedGroup != null) {
            count += expandedGroup.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return childIndexAt(position) >= 0 ? TYPE_CHILD : TYPE_GROUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CHILD) {
            return onCreateChildViewHolder(parent, viewType);
        }
        return onCreateGroupViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int childIndex = childIndexAt(position);
        if (childIndex >= 0) {
            onBindChildViewHolder((ChildViewHolder) holder, position, expandedGroup, childIndex);
        } else {
            onBindGroupViewHolder((GroupViewHolder) holder, position, groupAt(position));
        }
    }

    /**
     * The group of a group row.
     */
    public G groupAt(int position) {
        int expandedIndex = expandedGroup == null ? -1 : groups.indexOf(expandedGroup);
        if (expandedIndex >= 0 && position > expandedIndex) {
            int children = expandedGroup.getItemCount();
            if (position <= expandedIndex + children) {
                return expandedGroup;
            }
            // Positions past the child rows shift back by the child count. With groups A, B, C and
            // B open with two items, row 4 maps to groups.get(4 - 2), which is C; rows 2 and 3
            // return B itself.
            return groups.get(position - children);
        }
        return groups.get(position);
    }

    /**
     * The index among the open group's sub items of a row, or -1 for a group row.
     */
    public int childIndexAt(int position) {
        if (expandedGroup == null) {
            return -1;
        }
        int expandedIndex = groups.indexOf(expandedGroup);
        // The rows right after the open group's row are its children. With the open group at index
        // 1, position 3 gives an offset of 3 - 1 - 1 = 1, the second child.
        int offset = position - expandedIndex - 1;
        // If the open group is no longer in the list, indexOf gives -1 and no row counts as a
        // child.
        if (expandedIndex >= 0 && offset >= 0 && offset < expandedGroup.getItemCount()) {
            return offset;
        }
        return -1;
    }
}
