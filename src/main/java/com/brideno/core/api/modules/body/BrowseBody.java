/*
 * Holds a data source and two video ids as strings, which Gson writes under the capitalized JSON
 * keys.
 */
package com.brideno.core.api.modules.body;

import com.google.gson.annotations.SerializedName;

public class BrowseBody {
    @SerializedName("DataSource")
    public String dataSource;

    @SerializedName("VideoId")
    public String videoId;

    @SerializedName("SourceVideoId")
    public String sourceVideoId;
}
