/*
 * Tree node over FilterItem: the expandable item's interface plus the wrapped filter's fields, a
 * child list and a selection setter.
 */
package com.cyvolin.selfieplus.basic.filter.data;

import com.lemon.faceu.common.model.ExpandableItem;

import java.util.List;

public interface FilterTreeNode extends ExpandableItem<com.lemon.faceu.common.model.FilterItem> {

    List<com.lemon.faceu.common.model.FilterItem> getChildren();

    Long getId();

    Boolean isDefault();

    String getIconUrl();

    String getThumbnailUrl();

    com.lemon.faceu.common.model.FilterItem getFilter();

    String getDisplayName();

    void setSelected(boolean b);

}
