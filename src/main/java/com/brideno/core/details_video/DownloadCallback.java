/*
 * Callbacks for a download's start, progress with a size text, and result.
 */
package com.brideno.core.details_video;

public interface DownloadCallback {

    void complete(String result);

    void startDownload();

    void downloadProgress(Integer progress, String countSize);
}
