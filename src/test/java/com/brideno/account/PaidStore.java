// The store once it has been paid, for tests only: it sells the stand-in's products and signs each
// purchase with its own key, whose public half the test gives the app as GooglePlayPublicKey.
package com.brideno.account;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.InAppBillingStandIn;
import com.brideno.core.LVATabUtilities;
import com.brideno.host.Device;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sells any SKU that the parent class does not answer as unavailable, records each purchase in
 * owned so that getPurchases can report it, and signs every purchase record with its own RSA key.
 */
class PaidStore extends InAppBillingStandIn {
    private final KeyPair keys;
    private final Map<String, String> owned = new LinkedHashMap<>(); // SKU -> "inapp" or "subs"
    /** What the store's purchase screen hands back for the last purchase it was asked for. */
    Intent answer;

    private PaidStore() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Each store makes a fresh 1024-bit RSA key pair, so no two stores share a key.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    /**
     * Binds a paid store where the app binds the store, owning the given SKUs; the app gets the
     * store's key, or, with trusted false, a key of another store.
     */
    static PaidStore bind(boolean trusted, String... ownedSkus) throws Exception {
        PaidStore store = new PaidStore();
        for (String sku : ownedSkus) {
            // A SKU containing ".tier" counts as a subscription and any other SKU as a one-time
            // product, so "samplevideoapp.strength" becomes "inapp".
            store.owned.put(sku, sku.contains(".tier") ? "subs" : "inapp");
        }
        Device.bindStore(store);
        // With trusted false, the app gets the public key of a second, fresh store, so this
        // store's signatures do not match the key the app holds.
        KeyPair key = trusted ? store.keys : new PaidStore().keys;
        // The public key goes to the app as Base64 without line breaks.
        LVATabUtilities.appProperties.put("GooglePlayPublicKey", Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP));
        return store;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle unpaid = super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
        // The parent's answer decides availability: an unavailable SKU is returned as is, and
        // nothing is added to owned.
        if (unpaid.getInt("RESPONSE_CODE") == ITEM_UNAVAILABLE) {
            return unpaid;
        }
        // The SKU is owned from the moment the purchase is asked for, before any answer is
        // delivered, so a following getPurchases already lists it.
        owned.put(sku, type);
        String data = purchaseData(packageName, sku);
        answer = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data));
        Bundle bundle = response(OK);
        // The pending intent wraps answer, whose extras carry the purchase data and its signature.
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, answer,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String> purchase : owned.entrySet()) {
            // Only purchases of the asked type are listed, and the three lists are filled together
            // so they stay in the same order.
            if (purchase.getValue().equals(type)) {
                skus.add(purchase.getKey());
                data.add(purchaseData(packageName, purchase.getKey()));
                signatures.add(sign(data.get(data.size() - 1)));
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    private static String purchaseData(String packageName, String sku) {
        try {
            // The fields are fixed apart from those built from the SKU: for SKU x, the order id is
            // GPA.test.x and the token is token.x.
            return new JSONObject().put("orderId", "GPA.test." + sku).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", 1700000000000L).put("purchaseState", 0)
                    .put("developerPayload", "").put("purchaseToken", "token." + sku).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String sign(String data) {
        try {
            // Signs the UTF-8 bytes of the purchase JSON with SHA1withRSA and returns the
            // signature as Base64 without line breaks.
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(data.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
