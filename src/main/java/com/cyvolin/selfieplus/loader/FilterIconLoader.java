/*
 * Fetches a filter's normal and selected icon bitmaps and hands the pair to a TwoFaceImageView.
 * start reports onLoadStart first, then serves both faces straight from the shared cache if it
 * can. Otherwise it fetches both on a background task and posts the pair back through the
 * main-thread Handler to done. done sets the pair only when both decoded and the view still
 * carries this filter's id or no id, then fires the remaining callbacks.
 */
package com.cyvolin.selfieplus.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.uimodule.view.TwoFaceImageView;
import com.lemon.faceu.sdk.task.TaskExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Loads the two faces of a filter icon (http address or file path) off the main thread and puts
 * them on the view if it still shows that filter. The callback hears, on the main thread, the
 * start, then success (onLoadSuccess and onLoaded) when both faces came, and always the finish.
 */
public class FilterIconLoader {

    public interface Callback {
        default void onLoadStart() {
        }

        default void onLoadSuccess() {
        }

        default void onLoaded() {
        }

        default void onLoadFinish() {
        }
    }

    /**
     * Shared by every loader and keyed by address. LruCache's default sizeOf counts each entry as
     * one, so at most 64 bitmaps are kept before the least recently used one is evicted.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(64);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final TwoFaceImageView view;
    private final Long filterId;
    private final String iconUrl;
    private final String selectedIconUrl;
    private final Callback callback;

    public FilterIconLoader(Context context, TwoFaceImageView view, Long filterId, String iconUrl,
                            String selectedIconUrl, Callback callback) {
        this.view = view;
        this.filterId = filterId;
        this.iconUrl = iconUrl;
        this.selectedIconUrl = selectedIconUrl;
        this.callback = callback;
    }

    public void start() {
        if (callback != null) {
            callback.onLoadStart();
        }
        Bitmap normal = CACHE.get(iconUrl);
        Bitmap selected = CACHE.get(selectedIconUrl);
        // With both faces cached, done runs on the caller's thread before start returns, and no
        // background task is started.
        if (normal != null && selected != null) {
            done(normal, selected);
            return;
        }
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                // fetch checks the cache again, so a face cached after the check above is not
                // fetched twice; the two fetches run one after the other.
                final Bitmap normal = fetch(iconUrl);
                final Bitmap selected = fetch(selectedIconUrl);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        done(normal, selected);
                    }
                });
            }
        }, "filter icon " + filterId);
    }

    private void done(Bitmap normal, Bitmap selected) {
        // One missing face counts as failure: the view is left alone and only onLoadFinish is
        // called.
        boolean ok = normal != null && selected != null;
        if (ok) {
            Object tag = view.getTag(R.id.filter_id_key);
            // The view may have moved on to another filter during the load; an untagged view takes
            // the bitmaps, a view tagged with another id keeps what it shows.
            if (tag == null || filterId.equals(tag)) {
                view.setBitmaps(normal, selected);
            }
        }
        if (callback != null) {
            if (ok) {
                callback.onLoadSuccess();
                callback.onLoaded();
            }
            callback.onLoadFinish();
        }
    }

    /**
     * Returns null for a null address or any exception; only a bitmap that decoded is put in the
     * cache.
     */
    private static Bitmap fetch(String address) {
        if (address == null) {
            return null;
        }
        Bitmap cached = CACHE.get(address);
        if (cached != null) {
            return cached;
        }
        try {
            byte[] data;
            if (address.startsWith("http://") || address.startsWith("https://")) {
                data = FilterFiles.httpGet(address);
            } else {
                InputStream in = new FileInputStream(new File(address));
                try {
                    data = FilterFiles.readAll(in);
                } finally {
                    in.close();
                }
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                CACHE.put(address, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
