/*
 * Holds one in-app product as Gson reads it; the field defaults mean absent keys give empty
 * strings, a trial of "0" and an individual purchase of "1". The transient fields are skipped by
 * Gson and hold the runtime purchase state that callers set from Google Play and the server.
 * includesItem tests whether the product unlocks an item, either directly or through a tab or
 * collection found in LVATabUtilities.vidAppTabs.
 */
package com.brideno.core;

import com.brideno.core.inappbilling.util.Purchase;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * One in-app product (subscription, purchase or email capture) with the items it unlocks and its
 * purchase state from Google Play and from the VidApp server.
 */
public class Product {
	@SerializedName("ProductId")
	String productId = "";
	@SerializedName("ProductType")
	String productType = "";
	@SerializedName("ReadyForSale")
	String readyForSale = "";
	@SerializedName("PriceTier")
	String priceTier = "";
	@SerializedName("SubscriptionTrial")
	String subscriptionTrial = "0";
	@SerializedName("SubscriptionDisplay")
	String subscriptionDisplay = "";
	@SerializedName("DisplayName")
	String displayName = "";
	@SerializedName("Description")
	String description = "";
	@SerializedName("Price")
	String price = "";
	@SerializedName("PriceUSD")
	String priceUSD = "";
	@SerializedName("SourceProductId")
	String sourceProductId = "";
	@SerializedName("DataSource")
	String dataSource = "";
	@SerializedName("IsIndividualPurchase")
	String isIndividualPurchase = "1";
	@SerializedName("ProductItems")
	Map<String, ProductItem> productItems = new HashMap<>();

	/**
	 * Transient fields are neither read nor written by Gson, so a freshly parsed product is always
	 * unpurchased.
	 */
	private transient boolean purchased = false;
	private transient boolean purchasedGooglePlay = false;
	private transient boolean purchasedExternal = false;
	private transient Purchase googlePlayPurchase;

	public String getProductId() {
		return productId;
	}

	public String getProductType() {
		return productType;
	}

	public String getReadyForSale() {
		return readyForSale;
	}

	public boolean isAvailableForSale() {
		// Exact, case-sensitive match, so "Yes" or "1" is not for sale.
		return readyForSale.equals("yes");
	}

	public boolean getPurchased() {
		return purchased;
	}

	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}

	public boolean getPurchasedGooglePlay() {
		return purchasedGooglePlay;
	}

	public void setPurchasedGooglePlay(Boolean purchasedGooglePlay) {
		this.purchasedGooglePlay = purchasedGooglePlay;
	}

	public boolean getPurchasedExternal() {
		return purchasedExternal;
	}

	public void setPurchasedExternal(boolean purchasedExternal) {
		this.purchasedExternal = purchasedExternal;
	}

	public Purchase getGooglePlayPurchase() {
		return googlePlayPurchase;
	}

	public void setGooglePlayPurchase(Purchase googlePlayPurchase) {
		this.googlePlayPurchase = googlePlayPurchase;
	}

	// Subscriptions are sold on Google Play under "<productId>.<priceTier>".
	public String getProductIdWithPriceTierAppendedForSubscriptions() {
		// A subscription "pro" with price tier "3" gives "pro.3"; every other type returns the
		// bare id.
		return productType.equals("subscription") ? productId + "." + priceTier : productId;
	}

	public String getPriceTier() {
		return priceTier;
	}

	public String getSubscriptionTrial() {
		return subscriptionTrial;
	}

	public boolean hasTrialPeriod() {
		// Null, empty and "0" all count as no trial.
		return subscriptionTrial != null && !subscriptionTrial.equals("") && !subscriptionTrial.equals("0");
	}

	// English text, localized by the callers: "1w" gives "1 Week Free Trial".
	public String getTrialDisplay() {
		if (!hasTrialPeriod()) return "";
		// All but the last character is the count and the last is the unit: "12m" gives "12 Months
		// Free Trial", and any unit other than w or m reads as days, so "3d" gives "3 Days Free
		// Trial".
		String count = subscriptionTrial.substring(0, subscriptionTrial.length() - 1);
		String unit = subscriptionTrial.endsWith("w") ? "Week" : subscriptionTrial.endsWith("m") ? "Month" : "Day";
		return count + " " + unit + (count.equals("1") ? "" : "s") + " Free Trial";
	}

	public String getSubscriptionDisplay() {
		return subscriptionDisplay;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceUSD() {
		return priceUSD;
	}

	public String getSourceProductId() {
		return sourceProductId;
	}

	public String getDataSource() {
		return dataSource;
	}

	public String getIsIndividualPurchase() {
		return isIndividualPurchase;
	}

	public Map<String, ProductItem> getProductItems() {
		return productItems;
	}

	// A direct item of this product, or one inside a tab or collection that it unlocks.
	public boolean includesItem(String type, String id) {
		for (ProductItem item : productItems.values()) {
			// Type and id must both match exactly.
			if (item.getType().equals(type) && item.getChildId().equals(id)) {
				return true;
			}
			// Only a type of exactly "tab" or "collection" is looked up, in the shared tab map; a
			// tab not in the map gives null and is skipped.
			Tab tab = item.getType().matches("tab|collection") ? LVATabUtilities.vidAppTabs.get(item.getChildId()) : null;
			// The nested search is left to the tab's own includesItem.
			if (tab != null && tab.includesItem(type, id, true)) {
				return true;
			}
		}
		// Also reached when the product has no items.
		return false;
	}
}
