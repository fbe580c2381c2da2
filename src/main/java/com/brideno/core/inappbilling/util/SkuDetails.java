/*
 * Parses one entry of the store's DETAILS_LIST into product id, price and description; optString
 * leaves a missing key as an empty string.
 */
package com.brideno.core.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it, parsed from the store's JSON.
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String description;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        price = o.optString("price");
        description = o.optString("description");
    }

    /**
     * Package-private: Inventory keys its detail map by it.
     */
    String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
