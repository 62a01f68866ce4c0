/*
 * Adapts a FilterItem, with an optional list of children, to the tree-node interface. Adds a
 * selected flag that starts false and is kept only here.
 */
package com.cyvolin.selfieplus.basic.filter.data;

import java.util.List;

class FilterNode implements FilterTreeNode {
    private com.lemon.faceu.common.model.FilterItem filter;
    private List<com.lemon.faceu.common.model.FilterItem> children;
    private boolean selected = false;

    FilterNode(com.lemon.faceu.common.model.FilterItem filter, List<com.lemon.faceu.common.model.FilterItem> children) {
        this.filter = filter;
        this.children = children;
    }

    @Override
    public Long getId() {
        // The id is the effect id, unlike SimpleFilterItem, which uses the resource id.
        return filter.getEffectId();
    }

    @Override
    public String getDisplayName() {
        return filter.getDisplayName();
    }

    @Override
    public Boolean isDefault() {
        return filter.isDefault;
    }

    @Override
    public String getIconUrl() {
        return filter.getIconUrl();
    }

    @Override
    public String getThumbnailUrl() {
        return filter.thumbnailUrl;
    }

    @Override
    public List<com.lemon.faceu.common.model.FilterItem> getChildren() {
        // Returns the same list as getSubItems; null for a leaf.
        return children;
    }

    @Override
    public com.lemon.faceu.common.model.FilterItem getFilter() {
        return filter;
    }

    @Override
    public void setSelected(boolean selected) {
        // Stored on the node only; nothing here reaches the wrapped item.
        this.selected = selected;
    }

    @Override
    public int getItemCount() {
        // A null child list counts as 0, so leaf nodes report no sub-items.
        return children == null ? 0 : children.size();
    }

    @Override
    public List<com.lemon.faceu.common.model.FilterItem> getSubItems() {
        return children;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}
