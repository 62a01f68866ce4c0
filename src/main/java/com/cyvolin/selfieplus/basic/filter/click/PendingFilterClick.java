/*
 * Click handler for a child filter under a tree node. handleSelection records this filter as the
 * node's chosen child, turns beauty on and always returns true, so the base flow continues.
 * applyEffect stores 90001 as the category selection, passes the region and node id to the
 * listener, then collapses the node.
 */
package com.cyvolin.selfieplus.basic.filter.click;

import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.cyvolin.selfieplus.basic.filter.FilterAdapter;
import com.cyvolin.selfieplus.basic.filter.adapter.FilterItemView;
import com.cyvolin.selfieplus.basic.filter.data.FilterEntry;
import com.cyvolin.selfieplus.basic.filter.data.FilterTreeNode;

public class PendingFilterClick extends BaseFilterClick {

    public PendingFilterClick(FilterItemView holder, int position, FilterEntry filterItem,
                              FilterTreeNode itemSource, FilterAdapter filterManager, long categoryId, FilterAdapter.FilterListener listener) {
        super(holder, position, filterItem, itemSource, filterManager, categoryId, listener);
    }

    @Override
    boolean handleSelection(FilterTreeNode sourceNode) {

        filterManager.getChildSelectionMap().put(sourceNode.getId(), filterId);
        listener.setBeautyEnabled(true);
        return true;
    }

    @Override
    void applyEffect(CameraRegion region) {
        filterManager.getSelectedIds().put(categoryId, 90001L);

        listener.onItemSelectedWithData(position, categoryId, region, filterItem.getFilter(), itemSource.getId());

        filterManager.collapseNode(itemSource);
    }
}
