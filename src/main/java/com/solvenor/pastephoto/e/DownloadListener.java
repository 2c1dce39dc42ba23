/*
 * Callbacks through which a file download reports its start, percentage progress, completion and
 * failure.
 */
package com.solvenor.pastephoto.e;

public interface DownloadListener {
    void onDownloadStart();
    void onDownloadProgress(int percent);
    void onDownloadComplete();
    void onDownloadResult(boolean success, String message);
}
