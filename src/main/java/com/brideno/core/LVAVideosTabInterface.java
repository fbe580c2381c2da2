package com.brideno.core;

/**
 * The holder of the video list of the older chapter tabs.
 */
public interface LVAVideosTabInterface {

    /**
     * @return one of the LVAConstants.VIDEO_* states (2 downloaded, 4 downloading)
     */
    int isVideoDownloaded(int index);

    void updateFileSize(String url, int length);

    int videoCount();

    LVAVideo getVideo(int index);
}
