/*
 * Tracks a position in a group's filter list and steps it on each swipe. move wraps the position,
 * posts the filter's display name with the swipe direction and returns its id, all at once. The
 * region follows later through apply: directly for a downloaded filter, or after FilterDownloader
 * succeeds. apply goes through FilterDataLoader, which answers only for an unpacked package, and
 * hands the position, group id, region and item to the listener. The only shared state is index,
 * which is read again when a download finishes.
 */
package com.cyvolin.selfieplus.indicator;

import android.os.Handler;
import android.os.Looper;

import com.cyvolin.selfieplus.effect.listener.FilterChangeListener;
import com.cyvolin.selfieplus.loader.FilterDataLoader;
import com.cyvolin.selfieplus.loader.FilterDownloader;
import com.cyvolin.selfieplus.manager.FilterInfoLoader;
import com.lemon.faceu.common.events.AnimDirection;
import com.lemon.faceu.common.model.EffectItem;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lemon.faceu.sdk.event.EventCenter;

import java.util.List;

/**
 * Which filter of a group is chosen, for swiping through the group: the next and previous
 * filter (round the ends) become chosen, their name is posted (AnimDirection, from the right for
 * the next one), and the listener gets the filter with its region once it is there, after a
 * download if it is not downloaded yet. The listener's operate is the filter's position in the
 * group.
 */
public class ItemIndicator {

    private final EffectItem group;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FilterChangeListener listener;
    /**
     * -1 means no filter is chosen. It becomes -1 again when updateSelection gets an id that is
     * not in the group.
     */
    private int index = -1;

    public ItemIndicator(EffectItem group) {
        this.group = group;
    }

    public void setFilterChangeListener(FilterChangeListener listener) {
        this.listener = listener;
    }

    public void updateSelection(long filterId) {
        index = indexOf(filterId);
    }

    /**
     * Only moves the position: no event is posted and the listener is not told.
     */
    public void selectFilter(long filterId) {
        updateSelection(filterId);
    }

    public long getCurrentFilterId() {
        List<FilterItem> items = items();
        // -1 when nothing is chosen or the group has shrunk below the kept position.
        return index >= 0 && index < items.size() ? items.get(index).getId() : -1L;
    }

    public long getNextFilterId() {
        return move(1, AnimDirection.FROM_RIGHT);
    }

    public long getPreviousFilterId() {
        return move(-1, AnimDirection.FROM_LEFT);
    }

    private long move(int step, String direction) {
        List<FilterItem> items = items();
        if (items.isEmpty()) {
            return -1L;
        }
        int size = items.size();
        // With no position, the first swipe goes to an end: forward to 0, back to the last.
        // Otherwise the double modulo wraps both ways. With size 4, index 3 and step 1 give 0;
        // index 0 and step -1 give (-1 % 4 + 4) % 4 = 3.
        index = index < 0 ? (step > 0 ? 0 : size - 1) : ((index + step) % size + size) % size;
        final int position = index;
        final FilterItem item = items.get(position);
        EventCenter.getInstance().post(new AnimDirection(item.getDisplayName(), direction));
        if (item.getStatus() == FilterItem.STATUS_DOWNLOADED) {
            apply(position, item);
        } else {
            // Only onSuccess is handled, so after a failed download the listener is never told.
            new FilterDownloader(new FilterDownloader.DownloadListener() {
                @Override
                public void onSuccess() {
                    // The download may answer on a background thread; posting brings apply back to
                    // the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A download that finishes after the user has swiped on is ignored, so
                            // a slow filter does not replace a newer choice.
                            if (index == position) {
                                apply(position, item);
                            }
                        }
                    });
                }
            }).download(FilterInfoLoader.getLastUrlPrefix(), item, item.getType());
        }
        // Returned before any download ends, so the id may name a filter whose region has not
        // arrived yet.
        return item.getId();
    }

    private void apply(final int position, final FilterItem item) {
        new FilterDataLoader(item, group, item.getId(), new FilterDataLoader.Callback() {
            @Override
            public void onLoaded(long groupId, long filterId, CameraRegion region) {
                if (listener != null) {
                    listener.onFilterChanged(position, groupId, region, item, true);
                }
            }
        }).load();
    }

    private int indexOf(long filterId) {
        List<FilterItem> items = items();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == filterId) {
                return i;
            }
        }
        return -1;
    }

    private List<FilterItem> items() {
        if (group == null || group.getItems() == null) {
            // A missing group or list acts as empty, so every method answers -1 or does nothing.
            return java.util.Collections.emptyList();
        }
        return group.getItems();
    }
}
