/*
 * Read-only view of one FilterItem: its id, default flag, image links and names.
 */
package com.cyvolin.selfieplus.basic.filter.data;

public interface FilterEntry {
    Long getId();

    Boolean isDefault();

    String getIconUrl();

    String getThumbnailUrl();

    com.lemon.faceu.common.model.FilterItem getFilter();

    String getDisplayName();

    String getName();
}
