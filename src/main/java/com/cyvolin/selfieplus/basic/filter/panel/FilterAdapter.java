/*
 * Shows a list of extra filter entries ahead of the filters the parent adapter already lists, in
 * one RecyclerView. The header entries take positions 0 to n-1, where n is the size of items (0
 * when it is null). Every later position is shifted down by n and bound by the parent adapter.
 * Selection is kept per group in the inherited selectedIdMap; a tap on a header icon updates it,
 * reports to the callback and redraws the list. mapPosition, getHeaderCount and getPositionOffset
 * give the parent the same offset.
 */
package com.cyvolin.selfieplus.basic.filter.panel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.lemon.faceu.common.util.DisplayUtil;
import com.cyvolin.selfieplus.basic.filter.FilterAdapter2;
import com.cyvolin.selfieplus.basic.filter.FilterGroupItem;
import com.cyvolin.selfieplus.basic.filter.SimpleFilterFragment;

import java.util.List;

public class FilterAdapter extends FilterAdapter2 {
    /**
     * Header entries. This may be null, which every method here treats as zero headers.
     */
    private List<FilterGroupItem> items;
    private SimpleFilterFragment.FilterItemCallback itemClickListener;

    public FilterAdapter(Context context,final SimpleFilterFragment.FilterItemCallback callback,List<FilterGroupItem> items) {
        super(context,callback);
        this.items = items;
        itemClickListener = callback;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int outerPosition) {
        // Header rows bind from items here. Other rows go to the parent with the header count
        // taken off: with 3 headers, position 5 binds parent item 2.
        if (getItemViewType(outerPosition) == 1) {
            final FilterGroupItem item = items.get(outerPosition);
            final long itemId = item.getFilterId();

            FilterViewHolder filterHolder = (FilterViewHolder) holder;
            filterHolder.nameText.setText(FilterGroupItem.getStyleLabel(outerPosition));

            int normalResource = item.getStyleSubtype();
            // A nonzero subtype is used as the icon only while filterStyle is 0; otherwise the
            // style index is used.
            if (filterStyle == 0 && normalResource != 0) {
                filterHolder.iconImage.setIcons(normalResource,item.getGroupType());
            } else {
                filterHolder.iconImage.setIcons(item.getStyleIndex(),item.getGroupType());
            }
            // The null check comes first because comparing the stored boxed id with the long
            // itemId unboxes it.
            if (selectedIdMap.get(groupId) != null && selectedIdMap.get(groupId) == itemId) {
                filterHolder.iconImage.setSelected(true);
                filterHolder.contentLayout.setSelected(true);
            } else {
                filterHolder.iconImage.setSelected(false);
                filterHolder.contentLayout.setSelected(false);
            }

            filterHolder.iconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIdMap.put(groupId,itemId);
                    itemClickListener.onItemSelected(item.getFilterId(),outerPosition);
                    // Redraws every row, since the previously selected row elsewhere in the list
                    // must lose its selected state.
                    notifyDataSetChanged();
                }
            });
        } else {
            super.onBindViewHolder(holder,outerPosition - (items != null ? items.size() : 0));
            FilterViewHolder filterHolder = (FilterViewHolder) holder;
            FrameLayout.LayoutParams layoutParams;
            // Only the last row gets a 10dp right margin. Other rows are reset to 0 because
            // recycled holders keep the margin they had. With 3 headers and 7 parent items,
            // position 9 is the last.
            if (outerPosition + 1 == getItemCount()) {
                layoutParams = (FrameLayout.LayoutParams) filterHolder.getContentLayout().getLayoutParams();
                layoutParams.rightMargin = DisplayUtil.dpToPx(10.0F);
                filterHolder.getContentLayout().setLayoutParams(layoutParams);
            } else {
                layoutParams = (FrameLayout.LayoutParams) filterHolder.getContentLayout().getLayoutParams();
                layoutParams.rightMargin = 0;
                filterHolder.getContentLayout().setLayoutParams(layoutParams);
            }
        }
    }

    // The first positions show this adapter's own items when there are any
    @Override
    public int getItemViewType(int position) {
        // Type 1 is returned for the positions of the header items.
        if (items == null || position >= items.size()) {
            return super.getItemViewType(position);
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + getHeaderCount();
    }

    @Override
    public int mapPosition(int virtualPosition) {
        return (items != null ? items.size() : 0) + virtualPosition;
    }

    @Override
    public int getHeaderCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    protected int getPositionOffset(long itemId) {
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                if (items.get(i).getFilterId() == itemId) {
                    return i;
                }
            }
        }

        return -1;
    }
}
