/*
 * Holds a video's data source, title and integer ids, filled by Gson or built from a string id.
 * Its hash code is the video id.
 */
package com.brideno.core.api.modules.response;

import com.google.gson.annotations.SerializedName;

public class BrowseResponse {

    @SerializedName("DataSource")
    public String dataSource;

    @SerializedName("Title")
    public String title;

    @SerializedName("VideoId")
    public int videoId;

    @SerializedName("SourceVideoId")
    public int sourceVideoId;

    /**
     * Both ids get the same parsed value, so "42" sets each to 42, while a non-numeric string such
     * as "abc" sets each to -1.
     */
    public BrowseResponse(String videoId) {
        int temp;
        try {
            temp = Integer.parseInt(videoId);
        } catch (NumberFormatException e) {
            temp = -1;
        }

        this.videoId = temp;
        this.sourceVideoId = temp;
    }

    @Override
    public int hashCode() {
        return videoId;
    }
}
