/*
 * Carries one event record as plain strings: date, item id, item type, event type and data source.
 * Gson reads and writes them under the capitalized JSON keys shown.
 */
package com.brideno.core.api.modules.body;

import com.google.gson.annotations.SerializedName;

public class MarkAsCompleteBody {

    @SerializedName("EventDate")
    public String eventDate;

    @SerializedName("ItemId")
    public String itemId;

    @SerializedName("ItemType")
    public String itemType;

    @SerializedName("EventType")
    public String eventType;

    @SerializedName("DataSource")
    public String dataSource;
}
