/*
 * Callbacks through which Downloader reports progress and one final success or failure for each
 * download.
 */
package com.lemon.faceu.common.download;

/**
 * Outcome of one {@link Downloader#download} call. Called on the download thread.
 */
public interface DownloadCallback {

    /**
     * The whole file is at localPath.
     */
    void onSuccess(String url, String localPath);

    /**
     * progress is the fraction received so far, 0 to 1.
     */
    void onProgress(float progress);

    /**
     * The message is an HTTP status, a length mismatch, a file error or an exception's text.
     */
    void onFailure(String message);
}
