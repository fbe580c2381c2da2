/*
 * Parses one purchase from the store's JSON in its constructor into immutable fields; the item
 * type comes from the caller, not the JSON.
 */
package com.brideno.core.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the store reports, parsed from its signed JSON.
 */
public class Purchase {
    private final String itemType;
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        // Malformed JSON throws JSONException to the caller, while optString turns any missing key
        // into an empty string.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        // productId is kept as the SKU, the key Inventory stores purchases under.
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    /**
     * IabHelper.ITEM_TYPE_SUBS for a subscription, IabHelper.ITEM_TYPE_INAPP otherwise.
     */
    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }
}
