package com.solvenor.catcamera.callback;

/**
 * Callbacks for one download of a catalogue file; all but onDownloadStarted come on the UI thread.
 */
public interface DownloadListener {
    void onDownloadStarted();

    void onProgress(int progress);

    void onDownloadCompleted();

    /**
     * error is true when there is no connection, false when the transfer itself failed.
     */
    void onDownloadFailed(boolean error, String exception);
}
