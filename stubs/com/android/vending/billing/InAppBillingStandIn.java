// Stand-in for the store's billing service: lists the catalogue's products with their prices and answers unpaid.
package com.android.vending.billing;

import android.os.Bundle;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Bound by the host for the intent "com.android.vending.billing.InAppBillingService.BIND" with
 * package "com.android.vending". It takes no payment: nothing is owned and nothing can be bought.
 */
public class InAppBillingStandIn extends IInAppBillingService.Stub {
    protected static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    protected static final int ITEM_UNAVAILABLE = 4;

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            Product product = findProduct(sku, type);
            if (product == null) continue;
            try {
                details.add(new JSONObject().put("productId", sku).put("type", type)
                        .put("price", price(product)).put("title", product.getDisplayName())
                        .put("description", product.getDescription()).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(findProduct(sku, type) == null ? ITEM_UNAVAILABLE : BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    /**
     * The catalogue's product sold under this SKU: subscriptions as "subs", the rest as "inapp".
     */
    private static Product findProduct(String sku, String type) {
        for (Product product : LVATabUtilities.vidAppProducts) {
            boolean subscription = "subscription".equals(product.getProductType());
            if (product.getProductIdWithPriceTierAppendedForSubscriptions().equalsIgnoreCase(sku)
                    && type.equals(subscription ? "subs" : "inapp")) {
                return product;
            }
        }
        return null;
    }

    private static String price(Product product) {
        try {
            return NumberFormat.getCurrencyInstance(Locale.US).format(Double.parseDouble(product.getPriceUSD()));
        } catch (NumberFormatException | NullPointerException e) {
            return product.getPriceUSD();
        }
    }

    protected static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
