/*
 * Holds the type and id of the item a purchase screen is for. Every getter looks the item up again
 * in LVATabUtilities' shared maps at call time, so it reflects the current data and returns ""
 * when the item is gone.
 */
package com.brideno.core;

import java.util.List;

/**
 * The video or collection a purchase screen was opened for.
 */
public class ItemToPurchase {
	private String itemType;
	private String itemId;

	public ItemToPurchase(String itemType, String itemId) {
		this.itemType = itemType;
		this.itemId = itemId;
	}

	public String getItemType() {
		return itemType;
	}

	public String getItemId() {
		return itemId;
	}

	/**
	 * Only videos carry a product id here; any other type gives "".
	 */
	public String getProductId() {
		Video video = itemType.equals("video") ? LVATabUtilities.vidAppVideos.get(itemId) : null;
		return video == null ? "" : video.getProductId();
	}

	public String getTitle() {
		if (itemType.equals("video")) {
			Video video = LVATabUtilities.vidAppVideos.get(itemId);
			return video == null ? "" : video.getTitle();
		}
		// Every type other than "video" is looked up as a tab id.
		Tab tab = LVATabUtilities.vidAppTabs.get(itemId);
		return tab == null ? "" : tab.getName();
	}

	// The products on sale that include this item; {""} when there are none.
	public String[] parentProducts() {
		List<String> options = Utilities.itemBundleOptions(itemType, itemId);
		return options.isEmpty() ? new String[]{""} : options.toArray(new String[0]);
	}

	public boolean parentProductAvailableForPurchase() {
		// Relies on the {""} placeholder that parentProducts returns when there are no options.
		return !parentProducts()[0].equals("");
	}
}
