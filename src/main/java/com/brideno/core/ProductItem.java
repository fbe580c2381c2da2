package com.brideno.core;

import com.google.gson.annotations.SerializedName;

/**
 * An item a product unlocks: a "tab", "collection" or "video" and its id.
 */
public class ProductItem {
	@SerializedName("Type")
	String type = "";
	@SerializedName("ChildId")
	String childId = "";

	public String getType() {
		return type;
	}

	public String getChildId() {
		return childId;
	}
}
