// Stand-in for the store's billing service: lists the catalogue's products with their prices and answers unpaid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Bound by the host for the intent "com.android.vending.billing.InAppBillingService.BIND" with
 * package "com.android.vending". It takes no payment: nothing is owned and nothing can be bought.
 * Only tests call setPaid, with a key whose public half they put into GooglePlayPublicKey: the
 * store then owns every product and sells every product, signing each purchase with that key.
 */
public class InAppBillingStandIn extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;

    private static PrivateKey paidKey;

    private final Context context;

    public InAppBillingStandIn(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Test code only. Null turns the store back to unpaid.
     */
    public static void setPaid(PrivateKey key) {
        paidKey = key;
    }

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
        if (findProduct(sku, type) == null) return response(ITEM_UNAVAILABLE);
        if (paidKey == null) return response(BILLING_UNAVAILABLE);
        // What the store's purchase screen hands back once the buyer has paid.
        Intent result = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        String data = purchaseData(packageName, sku, developerPayload);
        result.putExtra("RESPONSE_CODE", OK);
        result.putExtra("INAPP_PURCHASE_DATA", data);
        result.putExtra("INAPP_DATA_SIGNATURE", sign(data));
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, result,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if (paidKey != null) {
            for (Product product : LVATabUtilities.vidAppProducts) {
                String sku = product.getProductIdWithPriceTierAppendedForSubscriptions().toLowerCase();
                if (findProduct(sku, type) == null) continue;
                String json = purchaseData(packageName, sku, "");
                skus.add(sku);
                data.add(json);
                signatures.add(sign(json));
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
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

    private static String purchaseData(String packageName, String sku, String developerPayload) {
        try {
            return new JSONObject().put("orderId", "standin." + sku).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("developerPayload", developerPayload)
                    .put("purchaseToken", "standin." + sku).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(paidKey);
            signature.update(data.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
