/*
 * Turns a filter id into a CameraRegion through FilterFiles and hands it to a Callback. The group
 * id comes from the EffectItem when one is given. When no item is given, it is taken from the
 * filter store, then the style store. load does nothing when the package is not unpacked or there
 * is no callback, so the caller gets no answer at all in that case.
 */
package com.cyvolin.selfieplus.loader;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.model.EffectItem;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;

/**
 * Gives the CameraRegion of a downloaded filter of a group. load() answers at once on the
 * calling thread, and only when the package is unpacked.
 */
public class FilterDataLoader {

    /**
     * The answer is (group id, filter id, region); both names are called.
     */
    public interface Callback {
        default void onLoaded(long groupId, long filterId, CameraRegion region) {
        }

        default void onDataLoaded(long groupId, long filterId, CameraRegion region) {
        }
    }

    public interface LoadCallback extends Callback {
    }

    private final FilterItem item;
    private final long groupId;
    private final long filterId;
    private final Callback callback;

    public FilterDataLoader(FilterItem item, EffectItem group, long filterId, Callback callback) {
        // A null group gives group id 0.
        this(item, group != null ? group.groupId : 0L, filterId, callback);
    }

    public FilterDataLoader(FilterItem item, long groupId, long filterId, Callback callback) {
        this.item = item;
        this.groupId = groupId;
        this.filterId = filterId;
        this.callback = callback;
    }

    /**
     * The item is looked up in the filter store, then in the style store.
     */
    public FilterDataLoader(EffectItem group, long filterId, Callback callback) {
        this(lookUp(filterId), group, filterId, callback);
    }

    public void load() {
        CameraRegion region = FilterFiles.region(item, groupId, filterId);
        if (region == null || callback == null) {
            return;
        }
        // onLoaded runs before onDataLoaded, and both always run, so an implementer of both gets
        // the region twice.
        callback.onLoaded(groupId, filterId, region);
        callback.onDataLoaded(groupId, filterId, region);
    }

    private static FilterItem lookUp(long filterId) {
        FilterItem item = GlobalEnv.getInstance().getFilterStorage().getItem(filterId);
        if (item == null) {
            item = GlobalEnv.getInstance().getStyleFilterStorage().getItem(filterId);
        }
        // Null when neither store holds the id; FilterFiles then fills the region from the id
        // alone.
        return item;
    }
}
