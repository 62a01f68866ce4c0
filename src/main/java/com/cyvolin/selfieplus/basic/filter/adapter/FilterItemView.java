/*
 * The calls that the adapter and click handlers make on one row, covering its load state,
 * selection, colours and tags.
 */
package com.cyvolin.selfieplus.basic.filter.adapter;

/**
 * A row of the beauty and makeup list, as the adapter and click handlers drive it.
 */
public interface FilterItemView {

    void showLoading();

    void showDownloading();

    void showReady();

    void showRefresh();

    void setBackgroundResource(int rid);

    boolean isSelected();

    void setTextColor(int color);

    /**
     * Reads a tag stored on the row under a resource id key.
     */
    Object getTag(int rid);

    void setSelectedBgVisible(boolean visible);
}
