/*
 * Fetches and unpacks one filter package and keeps the item's stored status in step with it.
 * download marks the item downloading and calls onDownloadStarted on the caller's thread. A
 * background task then fetches urlPrefix plus the zip name, unpacks it into the package folder and
 * records the local path. Each status change is saved to the item's store and announced through
 * the UpdateNotifier.
 */
package com.cyvolin.selfieplus.loader;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.common.update.UpdateNotifier;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.ByteArrayInputStream;

/**
 * Downloads a filter package from urlPrefix + its zip name and unpacks it, on a background
 * thread. The item's status goes 1 (downloading), then 3 (downloaded) or 2 (failed, unless its
 * package is already unpacked here); the item is saved in its store and the UpdateNotifier hears
 * each change. Listeners may be called on any thread.
 */
public class FilterDownloader {

    private static final String TAG = "FilterDownloader";

    /**
     * Started and updated come first; finished comes on both outcomes, followed by success or
     * failure.
     */
    public interface DownloadListener {
        default void onDownloadStarted() {
        }

        default void onDownloadUpdated() {
        }

        default void onDownloadFinished() {
        }

        default void onSuccess() {
        }

        default void onFailure() {
        }
    }

    private final DownloadListener listener;

    public FilterDownloader(DownloadListener listener) {
        this.listener = listener;
    }

    public void download(final String urlPrefix, final FilterItem item, final int type) {
        // A null item does nothing: no status change and no listener call.
        if (item == null) {
            return;
        }
        setStatus(item, type, FilterItem.STATUS_DOWNLOADING);
        if (listener != null) {
            listener.onDownloadStarted();
        }
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                // A null prefix is read as empty, so the zip name alone is then used as the
                // address.
                String address = (urlPrefix == null ? "" : urlPrefix) + FilterFiles.zipName(item);
                try {
                    // The whole package is held in memory before it is unpacked.
                    byte[] data = FilterFiles.httpGet(address);
                    if (listener != null) {
                        listener.onDownloadUpdated();
                    }
                    FilterFiles.unzip(new ByteArrayInputStream(data), FilterFiles.packageDir(item.getId()));
                    item.setLocalPath(FilterFiles.packageDir(item.getId()).getAbsolutePath());
                    // ok is set only after both the fetch and the unpack succeed; an exception
                    // from either leaves it false.
                    ok = true;
                } catch (Exception e) {
                    Logger.e(TAG, "download " + address + " failed", e);
                }
                // A failed download leaves a package that is already here (a bundled one) in use.
                boolean here = ok || FilterFiles.isUnpacked(item.getId());
                setStatus(item, type, here ? FilterItem.STATUS_DOWNLOADED : FilterItem.STATUS_FAILED);
                if (listener != null) {
                    listener.onDownloadFinished();
                    // onSuccess follows ok alone. If the fetch fails while an earlier package is
                    // present, the status becomes 3 but the listener still hears onFailure.
                    if (ok) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure();
                    }
                }
            }
        }, "download filter " + item.getId());
    }

    /**
     * An item that lives in the style (special) store is saved there, any other in the filter
     * store.
     */
    private static void setStatus(FilterItem item, int type, int status) {
        item.setStatus(status);
        GlobalEnv env = GlobalEnv.getInstance();
        // Presence in the style store decides which store is used; the item's own fields do not.
        if (env.getStyleFilterStorage().getItem(item.getId()) != null) {
            env.getStyleFilterStorage().save(item);
        } else {
            env.getFilterStorage().save(item);
        }
        // Sent after every save, so observers see downloading and then the outcome as two separate
        // notices.
        env.getUpdateNotifier().notify(UpdateNotifier.TYPE_FILTER, item.getId(), UpdateNotifier.FLAG_DOWNLOAD_STATE);
    }
}
