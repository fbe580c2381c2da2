/*
 * Wraps the store's billing service behind callbacks. startSetup must run first: it binds the
 * service and sets setupDone only after in-app billing is confirmed, and launchPurchaseFlow and
 * queryInventoryAsync report IABHELPER_NOT_SET_UP until then. Those two share a single async slot
 * through flagStartAsync: a purchase holds it until handleActivityResult sees its request code,
 * and an inventory query holds it while a worker thread pages through owned items and SKU details.
 * Purchases count as successful or owned only when verifyPurchase accepts their signature, and
 * after dispose the setup, purchase and inventory calls throw.
 */
package com.brideno.core.inappbilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's in-app billing helper. It binds the store's billing service (version 3), lists
 * products with their prices, reports what is owned and runs purchases. Every purchase must carry
 * the store's signature, checked against the app's public key.
 */
public class IabHelper {
    /**
     * 0 and 3 are store response codes; the negative IABHELPER codes are made inside this helper
     * for failures it detects itself, and IabResult.isSuccess treats every code but 0 as failure.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_NOT_SET_UP = -1007;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    /**
     * Passed to the service as the item type and stored in each Purchase, so Inventory can list
     * owned SKUs per type.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final int API_VERSION = 3;
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * The application context is kept for binding and the package name, so the helper holds no
     * reference to the Activity that created it.
     */
    private final Context context;
    private final String signatureBase64;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null until onServiceConnected, and set back to null on disconnect and in dispose.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConn;
    private boolean setupDone;
    private boolean disposed;
    private boolean subscriptionsSupported;
    /**
     * At most one purchase or inventory query runs at a time; flagStartAsync throws instead of
     * queueing when this is set.
     */
    private boolean asyncInProgress;

    /**
     * State of the pending purchase, set in launchPurchaseFlow just before the store screen opens;
     * handleActivityResult matches on requestCode and clears purchaseListener.
     */
    private int requestCode;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * Called from onServiceConnected, which the platform runs on the main thread, or directly from
     * startSetup when binding fails; it is not called if dispose ran before the connection
     * arrived.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * purchase is non-null only on success or on IABHELPER_VERIFICATION_FAILED, where the parsed
     * but unverified purchase is passed along.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    /**
     * Binds the store's billing service; the listener hears whether billing can be used.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // A failed bind clears serviceConn below, so setup can then be retried; any other second
        // call throws.
        if (setupDone || serviceConn != null) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection arriving after dispose is ignored, and the listener is never told.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    // In-app support is required: the store's own code goes to the listener and
                    // setupDone stays false.
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is optional; a non-OK answer only keeps
                    // launchSubscriptionPurchaseFlow and the subs queries off.
                    subscriptionsSupported = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                    setupDone = true;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // bindService needs an explicit intent on current Android, so the action is pinned to the
        // store's package.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When the bind is refused nothing will connect, so the connection is dropped here and the
        // listener hears code 3 at once.
        if (!context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
            serviceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds the service; throws IllegalArgumentException if it was never bound.
     */
    public void dispose() {
        // serviceConn is nulled before unbindService, so a second dispose skips the unbind;
        // purchaseListener is cleared, so a late result makes handleActivityResult return false.
        setupDone = false;
        disposed = true;
        purchaseListener = null;
        service = null;
        if (serviceConn != null) {
            ServiceConnection conn = serviceConn;
            serviceConn = null;
            context.unbindService(conn);
        }
    }

    /**
     * Frees the slot taken by flagStartAsync; the purchase failure paths, handleActivityResult and
     * the inventory worker all call it.
     */
    public void flagEndAsync() {
        asyncInProgress = false;
    }

    private void flagStartAsync(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation is in progress.");
        }
        asyncInProgress = true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Opens the store's purchase screen for the SKU; its answer comes back through
     * handleActivityResult with the same request code.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        // No async slot is taken on this path or the subscription check below, so nothing needs
        // freeing.
        if (!setupDone) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
            return;
        }
        if (itemType.equals(ITEM_TYPE_SUBS) && !subscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            return;
        }
        // The slot is taken only after the checks pass; from here each failure branch must call
        // flagEndAsync, while success leaves it held until handleActivityResult.
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the store screen opens, so handleActivityResult can match the request
            // code and knows the item type to give the Purchase.
            this.requestCode = requestCode;
            purchaseListener = listener;
            purchasingItemType = itemType;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the store's answer to a purchase started here; true when the request code was ours.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode starts at 0, so the null-listener check keeps a result with code 0 from
        // matching before any purchase was launched.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before any callback, so a repeated result for the same code returns false and
        // the listener runs once.
        purchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // Without extras the code reads as missing, which getResponseCode turns into OK.
        int responseCode = getResponseCode(data.getExtras() != null ? data.getExtras().get(RESPONSE_CODE) : null);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Outcome by case: RESULT_OK with code 0 parses and verifies; RESULT_OK with a non-zero
        // code such as 1 passes that code on; RESULT_CANCELED gives IABHELPER_USER_CANCELLED; any
        // other result code gives IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            Purchase purchase;
            try {
                purchase = new Purchase(purchasingItemType, purchaseData);
            } catch (JSONException | NullPointerException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // Verification runs on the raw purchaseData string; on failure the parsed purchase
            // still goes to the listener, but with a failing result code.
            if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    /**
     * Reads what is owned and, with querySkuDetails, the store's listing of the owned SKUs and of
     * moreSkus. The listener runs on the main thread and always gets an inventory.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        if (!setupDone) {
            // Answered synchronously on the caller's thread with an empty inventory; no thread is
            // started.
            listener.onQueryInventoryFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), new Inventory());
            return;
        }
        // The slot is taken on the caller's thread, so a second call made before the worker starts
        // already throws.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryInventory(inventory, querySkuDetails, moreSkus);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // Freed on the worker before the post, so another operation may start before this
                // listener runs; a listener posted after dispose is dropped.
                flagEndAsync();
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed) {
                            listener.onQueryInventoryFinished(finalResult, inventory);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * In-app items first, then subscriptions if supported; the first failure stops the loop and
     * its inventory, possibly holding the in-app part, still reaches the listener.
     */
    private IabResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus) throws RemoteException, JSONException {
        List<String> itemTypes = new ArrayList<>();
        itemTypes.add(ITEM_TYPE_INAPP);
        if (subscriptionsSupported) {
            itemTypes.add(ITEM_TYPE_SUBS);
        }
        for (String itemType : itemTypes) {
            IabResult result = queryPurchases(inventory, itemType);
            // Details are asked only after owned items were read, since the detail query includes
            // every owned SKU of the type.
            if (result.isSuccess() && querySkuDetails) {
                result = querySkuDetails(inventory, itemType, moreSkus);
            }
            if (result.isFailure()) {
                return result;
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private IabResult queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        String continueToken = null;
        // Pages through owned items: each page adds its verified purchases, and the loop ends when
        // the continuation token is null or empty.
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continueToken);
            int response = getResponseCode(owned.get(RESPONSE_CODE));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (purchaseData == null || signatures == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            // The two lists are read as parallel, signature i for data i; an entry that fails
            // verification is logged and skipped without failing the query.
            for (int i = 0; i < purchaseData.size(); i++) {
                if (verifyPurchase(purchaseData.get(i), signatures.get(i))) {
                    inventory.addPurchase(new Purchase(itemType, purchaseData.get(i)));
                } else {
                    Log.w("BRIDENO", "Purchase signature verification FAILED, not adding - " + purchaseData.get(i));
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Owned items read.");
    }

    private IabResult querySkuDetails(Inventory inventory, String itemType, List<String> moreSkus) throws RemoteException, JSONException {
        // Owned SKUs of this type plus moreSkus, without duplicates; moreSkus are asked under
        // every item type queried.
        ArrayList<String> skus = new ArrayList<>(inventory.getAllOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) skus.add(sku);
            }
        }
        // The store answers at most 20 SKUs per request.
        for (int i = 0; i < skus.size(); i += 20) {
            Bundle query = new Bundle();
            // With 45 SKUs the loop asks for 0 to 19, 20 to 39 and 40 to 44; the sublist is copied
            // because putStringArrayList takes an ArrayList.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus.subList(i, Math.min(i + 20, skus.size()))));
            Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            // A missing list with a missing or OK code is reported as IABHELPER_BAD_RESPONSE, so
            // this failure never carries code 0.
            if (list == null) {
                int response = getResponseCode(details.get(RESPONSE_CODE));
                return new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Error getting SKU details.");
            }
            for (String json : list) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "SKU details read.");
    }

    /**
     * The store's signature over the purchase data must verify with the app's public key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // Null or empty data, key or signature fails without attempting verification.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded on each call as a base64 X.509 RSA key, and SHA1withRSA is
            // checked over the exact UTF-8 bytes of the data as the store sent them.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e("BRIDENO", "Purchase signature check failed - " + e);
            return false;
        }
    }

    /**
     * A missing code means OK; the store sends it as an int or a long.
     */
    private static int getResponseCode(Object code) {
        if (code == null) return BILLING_RESPONSE_RESULT_OK;
        if (code instanceof Number) return ((Number) code).intValue();
        // Any other type, such as a String, yields IABHELPER_BAD_RESPONSE, which callers treat as
        // a failure since it is not 0.
        return IABHELPER_BAD_RESPONSE;
    }
}
