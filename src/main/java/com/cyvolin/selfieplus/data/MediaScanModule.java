/*
 * Hands the media scanner every plain file found directly in the registered scan folders, in one
 * batch. init only posts this work to the GlobalEnv worker thread, so the folder listing never
 * runs on the caller's thread.
 */
package com.cyvolin.selfieplus.data;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.core.IModule;
import com.lemon.faceu.common.util.StorageUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The "scanner" module: once loaded, it tells the media scanner of the files in the folders
 * StorageUtils.registerScanDir names, so they show in the gallery. The scan runs on the GlobalEnv
 * worker thread, after the folders registered right after the load.
 */
public class MediaScanModule implements IModule {

    @Override
    public void init() {
        new Handler(GlobalEnv.getInstance().getWorkerThread().getLooper()).post(new Runnable() {
            @Override
            public void run() {
                scan(GlobalEnv.getInstance().getContext());
            }
        });
    }

    void scan(Context context) {
        List<String> paths = new ArrayList<>();
        for (String dir : StorageUtils.getScanDirs()) {
            // listFiles gives null for a path that is missing or is not a folder, and such entries
            // are skipped. Subfolders are not entered.
            File[] files = new File(dir).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getPath());
                }
            }
        }
        Logger.i("MediaScanModule", "scan %d files", paths.size());
        // With no files the scanner is not called at all. MIME types and the completion callback
        // are passed as null, so nothing waits for the result.
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
        }
    }
}
