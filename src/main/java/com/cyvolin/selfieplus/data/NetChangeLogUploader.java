/*
 * Retries uploads of logs that previously failed whenever a network-state event reports a
 * connection. On such an event it posts work to the shared worker thread, takes one snapshot of
 * the failed log ids, and goes through them one at a time. Each upload's completion callback
 * schedules the next id one second later on the same worker looper, until the list runs out and
 * the uploading flag clears.
 */
package com.cyvolin.selfieplus.data;

import android.os.Handler;

import com.lemon.faceu.common.storage.LogStorage;
import com.lemon.faceu.common.utils.NetworkUtils;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.cyvolin.selfieplus.basisplatform.log.LogUploadTask;

import java.util.List;

/**
 * 当网络连接建立的时候重新提交一次之前提交失败的日志.
 */
public class NetChangeLogUploader extends EventListener {
    /**
     * Snapshot taken when a run starts and consumed from the front; logs that fail during the run
     * wait for the next run.
     */
    List<Long> failedLogIds;
    /**
     * Stays true from the query until the list empties, so a network event during a run is ignored
     * instead of restarting it; in this class it is touched only from tasks on the worker thread.
     */
    boolean uploading = false;

    @Override
    public boolean onEvent(Event eventObj) {
        com.lemon.faceu.common.events.NetworkStateChangeEvent event = (com.lemon.faceu.common.events.NetworkStateChangeEvent) eventObj;

        // Any type other than TYPE_NONE counts as connected.
        if (event.networkType != NetworkUtils.TYPE_NONE) {
            new Handler(com.lemon.faceu.common.core.GlobalEnv.getInstance().getWorkerThread().getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    startRetryUpload();
                }
            });
        }
        return false;
    }

    void startRetryUpload() {
        if (uploading) {
            Logger.i("NetChangeLsnForLog", "uploading log");
            return;
        }

        uploading = true;
        Logger.i("NetChangeLsnForLog", "retry failed log upload");
        failedLogIds = com.lemon.faceu.common.core.GlobalEnv.getInstance().getAccount().getLogStorage().queryIdsByStatus(LogStorage.STATUS_FAILED);

        uploadNextFailedLog();
    }

    void uploadNextFailedLog() {

        if (failedLogIds != null && !failedLogIds.isEmpty()) {
            long id = failedLogIds.get(0);
            failedLogIds.remove(0);
            // An id with no stored record is deleted instead of uploaded, and the run moves on
            // after the usual delay.
            if (null == com.lemon.faceu.common.core.GlobalEnv.getInstance().getAccount().getLogStorage().query(id)) {
                com.lemon.faceu.common.core.GlobalEnv.getInstance().getAccount().getLogStorage().delete(id);
                scheduleNextUpload();
            } else {
                //尝试重新提交
                Logger.i("NetChangeLsnForLog",
                        "retry upload, id: " + id);
                LogUploadTask logUpload = new LogUploadTask();
                // The next id is tried only from onFinish, which carries no result, so ids are
                // uploaded strictly one after another.
                logUpload.upload(id, new LogUploadTask.Callback() {

                    @Override
                    public void onFinish() {
                        scheduleNextUpload();
                    }
                });
            }
        } else {
            Logger.i("NetChangeLsnForLog", "no more failed upload need to be done");
            uploading = false;
        }
    }

    /**
     * Three failed ids give three one-second waits, about three seconds of delay, before the empty
     * check clears uploading.
     */
    void scheduleNextUpload() {
        new Handler(com.lemon.faceu.common.core.GlobalEnv.getInstance().getWorkerThread().getLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadNextFailedLog();
            }
        }, 1000);
    }

}
