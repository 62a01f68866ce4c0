/*
 * Declares the callback through which a filter change reaches its listener, with the group id, the
 * region to apply, the filter item and a flag.
 */
package com.cyvolin.selfieplus.effect.listener;

import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;

/**
 * Told when the chosen filter of a group moves (a swipe). operate is 1 for the next filter, -1
 * for the previous one and 0 when nothing is chosen.
 */
public interface FilterChangeListener {
    void onFilterChanged(int operate, long tabId, CameraRegion region, FilterItem item, boolean need);
}
