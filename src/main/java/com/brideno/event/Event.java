package com.brideno.event;

import com.google.gson.annotations.SerializedName;

/**
 * A "watched" or "scheduled" event of the customer, as the events API returns it.
 */
public class Event {
	@SerializedName("ItemId")
	int itemId;
	@SerializedName("ItemType")
	String itemType = "";
	@SerializedName("EventType")
	String eventType = "";
	@SerializedName("EventDate")
	String eventDate = "";
	@SerializedName("DataSource")
	String dataSource = "";

	public int getItemId() {
		return itemId;
	}

	public String getItemType() {
		return itemType;
	}

	public String getEventType() {
		return eventType;
	}

	public String getEventDate() {
		return eventDate;
	}

	public String getDataSource() {
		return dataSource;
	}
}
