/*
 * Decides how a click on a top-level filter entry changes selection, splitting on whether
 * categoryId is 1. In category 1, clicking 90001 selects it and restores the child remembered for
 * it, looking first among the node's children and then in storage. Any category-1 click then sets
 * beauty by whether the node has children and expands it. In other categories an unselected row
 * may switch the adapter's child, and either forwards a child filter or hands the click to the
 * adapter; an already selected row just expands and reselects. applyEffect sends the entry's own
 * filter.
 */
package com.cyvolin.selfieplus.basic.filter.click;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.FilterAdapter;
import com.cyvolin.selfieplus.basic.filter.adapter.FilterItemView;
import com.cyvolin.selfieplus.basic.filter.data.FilterEntry;
import com.cyvolin.selfieplus.basic.filter.data.FilterTreeNode;

import java.util.List;

public class SelectFilterClick extends BaseFilterClick {

    public SelectFilterClick(FilterItemView holder, int position, FilterEntry filterItem,
                             FilterTreeNode itemSource, FilterAdapter filterManager, long categoryId, FilterAdapter.FilterListener listener) {
        super(holder, position, filterItem, itemSource, filterManager, categoryId, listener);
    }

    @Override
    boolean handleSelection(FilterTreeNode sourceNode) {

        if (categoryId == 1L) {
            if (filterId == 90001L) {

                filterManager.getSelectedIds().put(categoryId, filterId);
                sourceNode.setSelected(true);
                filterManager.notifyDataSetChanged();

                // Here filterId is 90001, so this reads the child remembered for that node; inside
                // this block the local filterItem below hides the field.
                Long longId = filterManager.getChildSelectionMap().get(90001L);
                if (longId != null) {
                    long id = longId.longValue();
                    FilterItem filterItem = findItemById(sourceNode, id);
                    if (filterItem == null) {
                        filterItem = GlobalEnv.getInstance().getFilterStorage().getById(id);
                    }
                    if (filterItem != null) {
                        listener.onItemSelectedWithData(position, categoryId, null, filterItem, id);
                    }
                }
            }

            // A node with three children turns beauty off before expanding; an empty node turns it
            // on.
            if (sourceNode.getItemCount() > 0) {
                listener.setBeautyEnabled(false);
            } else {
                listener.setBeautyEnabled(true);
            }
            filterManager.expandNode(sourceNode);
            return true;
        } else {
            if (!holder.isSelected()) {
                boolean needChangeChild = false;
                if (sourceNode.getItemCount() > 0) {
                    needChangeChild = true;
                }

                // The child switch happens only when the node has children and the adapter's
                // selected child differs from this filter.
                if (filterManager.getSelectedChildId() != filterId && needChangeChild) {
                    listener.setBeautyEnabled(false);
                    sourceNode.setSelected(true);
                    filterManager.clearSelection();
                    filterManager.expandNode(sourceNode);
                    filterManager.selectChild(filterId);
                }
                // Beauty is turned off on this path whether or not the switch ran.
                listener.setBeautyEnabled(false);
                Object data = holder.getTag(R.id.filter_data_key);
                if (data != null) {
                    CameraRegion region = (CameraRegion) data;
                    if(filterItem.isDefault()) {
                        applySelection(filterId);

                        Long defaultId = filterManager.getChildSelectionMap().get(filterId);
                        // A default item forwards a child: the one remembered for it if it is
                        // among the node's children, otherwise the first child reread from
                        // storage. With no children, nothing is forwarded.
                        FilterItem childFilter = defaultId != null ? findItemById(sourceNode, defaultId) : null;
                        if (childFilter == null) {
                            List<FilterItem> childNodes = sourceNode.getChildren();
                            if (childNodes != null && childNodes.size() > 0) {
                                childFilter = GlobalEnv.getInstance().getFilterStorage().getById(childNodes.get(0).getFilterId());
                            }
                        }
                        if (childFilter != null) {
                            listener.onItemSelectedWithData(position, categoryId, region, childFilter, filterId);
                        }
                    } else {
                        filterManager.handleItemClick(position);
                    }

                }
                // False skips the base class's default-item branch, but its download-state switch
                // still runs.
                return false;
            } else {
                filterManager.expandNode(sourceNode);
                filterManager.selectChild(filterId);
                return true;
            }
        }
    }

    /**
     * Forwards the clicked entry's own filter with -1 as the parent id, then clears the adapter's
     * selection.
     */
    @Override
    void applyEffect(CameraRegion region) {
            // 单一滤镜，直接给予原始滤镜资源
            listener.onItemSelectedWithData(position, categoryId, region, filterItem.getFilter(), -1L);
            filterManager.clearSelection();
    }

    /**
     * Linear scan of the node's children that returns the first with a matching filter id. It
     * returns null when the node has no child list or no child matches.
     */
    private FilterItem findItemById(FilterTreeNode treeNode, long filterId) {
        if (treeNode.getChildren() != null) {
            for (FilterItem item : treeNode.getChildren()) {
                if (item.getFilterId() == filterId) {
                    return item;
                }
            }
        }
        return null;
    }
}
