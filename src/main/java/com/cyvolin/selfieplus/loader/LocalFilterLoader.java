/*
 * Readies one filter shipped in the assets, in a fixed order: unpack if needed, update the stored
 * item, then build and deliver the region. Each step depends on the package directory the first
 * one fills.
 */
package com.cyvolin.selfieplus.loader;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.common.update.UpdateNotifier;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.InputStream;

/**
 * Loads a filter package shipped in the app's assets (under its zip name): unpacks it when it is
 * not yet, marks a stored item with that id downloaded (the UpdateNotifier hears it), and answers
 * with its region.
 */
public class LocalFilterLoader {

    private static final String TAG = "LocalFilterLoader";

    public interface Callback {
        void onLoaded(long groupId, long filterId, CameraRegion region);
    }

    /**
     * regionType is the type the region gets; groupId is the group it is loaded for.
     */
    public void load(FilterItem item, int regionType, long groupId, Callback callback) {
        long id = item.getId();
        // A failed unpack is logged and ends the call, so the stored item keeps its status and the
        // callback is never called.
        if (!FilterFiles.isUnpacked(id)) {
            try {
                InputStream in = GlobalEnv.getInstance().getContext().getAssets().open(FilterFiles.zipName(item));
                FilterFiles.unzip(in, FilterFiles.packageDir(id));
            } catch (Exception e) {
                Logger.e(TAG, "bundled filter " + id + " failed", e);
                return;
            }
        }
        FilterItem stored = GlobalEnv.getInstance().getFilterStorage().getItem(id);
        // Only an item not yet downloaded is written and announced, so loading it again posts no
        // second notice. An id missing from the store skips this step, but its region is still
        // built.
        if (stored != null && stored.getStatus() != FilterItem.STATUS_DOWNLOADED) {
            stored.setStatus(FilterItem.STATUS_DOWNLOADED);
            stored.setLocalPath(FilterFiles.packageDir(id).getAbsolutePath());
            GlobalEnv.getInstance().getFilterStorage().save(stored);
            GlobalEnv.getInstance().getUpdateNotifier().notify(UpdateNotifier.TYPE_FILTER, id, UpdateNotifier.FLAG_DOWNLOAD_STATE);
        }
        CameraRegion region = FilterFiles.region(item, groupId, id);
        // A null region also ends without a callback, so the caller gets no signal for it.
        if (region != null) {
            region.type = regionType;
            if (callback != null) {
                callback.onLoaded(groupId, id, region);
            }
        }
    }
}
