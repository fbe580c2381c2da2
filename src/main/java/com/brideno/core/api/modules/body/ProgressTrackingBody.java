/*
 * Gson writes these public fields under the PascalCase keys given by @SerializedName; with default
 * settings a null string is left out, while currentSeconds and percentComplete are always written,
 * 0 when unset.
 */
package com.brideno.core.api.modules.body;

import com.google.gson.annotations.SerializedName;

/**
 * One progress report of a video being watched.
 */
public class ProgressTrackingBody {
    @SerializedName("VideoId")
    public String videoId;

    @SerializedName("SourceVideoId")
    public String sourceVideoId;

    @SerializedName("DataSource")
    public String dataSource;

    @SerializedName("CustomerId")
    public String customerId;

    @SerializedName("Email")
    public String email;

    @SerializedName("CurrentSeconds")
    public long currentSeconds;

    @SerializedName("PercentComplete")
    public int percentComplete;

    @SerializedName("EventDate")
    public String eventDate;
}
