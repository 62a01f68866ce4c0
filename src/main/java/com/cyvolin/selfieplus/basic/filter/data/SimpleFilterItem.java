/*
 * Flat FilterEntry over one FilterItem that reads its fields directly.
 */
package com.cyvolin.selfieplus.basic.filter.data;

import android.text.TextUtils;

class SimpleFilterItem implements FilterEntry {
    private com.lemon.faceu.common.model.FilterItem filter;

    SimpleFilterItem(com.lemon.faceu.common.model.FilterItem filter) {
        this.filter = filter;
    }

    @Override
    public Long getId() {
        // The id is the resource id, not the effect id that FilterNode uses.
        return filter.resourceId;
    }

    @Override
    public String getDisplayName() {
        // Falls back to name when the displayName field is null or empty, since TextUtils.isEmpty
        // treats both as empty.
        return TextUtils.isEmpty(filter.displayName) ? filter.name : filter.getDisplayName();
    }

    @Override
    public Boolean isDefault() {
        return filter.isDefault;
    }

    @Override
    public String getIconUrl() {
        // Reads the field directly, not through getIconUrl as FilterNode does.
        return filter.iconUrl;
    }

    @Override
    public String getThumbnailUrl() {
        return filter.thumbnailUrl;
    }

    @Override
    public String getName() {
        return filter.getName();
    }

    @Override
    public com.lemon.faceu.common.model.FilterItem getFilter() {
        return filter;
    }
}
