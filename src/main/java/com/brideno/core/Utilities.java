/*
 * Static helpers decide whether content is unlocked, route users to purchase, login and detail
 * screens, run Google Play in-app billing, report purchases and logins to the backend through
 * Volley, and start playback. They share the product list, the video and tab maps and the activity
 * held in LVATabUtilities, plus SharedPreferences named by the package and four lazily cached
 * flags. Billing setup runs initializeIabHelper, then queryInventory, then gotInventoryListener,
 * which stores prices and store flags before purchased state is merged or fetched. A finished
 * purchase flows from purchaseFinishedListener to recordPurchasedProduct, which creates or extends
 * the backend customer, then returnToAppAfterPurchaseComplete resets the cached flags and
 * refreshes screens.
 */
package com.brideno.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.cast.framework.CastContext;
import com.brideno.core.details_video.VideoDetailScreen2;
import com.brideno.core.features.CreateAccountFragment;
import com.brideno.core.features.PurchaseFragment;
import com.brideno.core.inappbilling.util.IabHelper;
import com.brideno.core.inappbilling.util.IabResult;
import com.brideno.core.inappbilling.util.Inventory;
import com.brideno.core.inappbilling.util.Purchase;
import com.brideno.core.inappbilling.util.SkuDetails;
import com.brideno.core.purchase_screen.AnimationInterface;
import com.brideno.core.purchase_screen.FullScreenLoginFragment;
import com.brideno.core.purchase_screen.FullScreenPurchaseScreen;
import com.brideno.core.purchase_screen.OnBroadScreenWithoutBrowseButton;
import com.brideno.core.purchase_screen.PurchaseScreen;
import com.brideno.core.purchase_screen.PurchaseScreen2;
import com.brideno.core.purchase_screen.SignInBeforeWatchVideo;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.helper.Config;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.ListenerTermActions;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.masterproject.OnBoardingActivity;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.react.CalendarFragment;
import com.brideno.react.DayFragment;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.usecase.SavedSuccessPurchaseUseCase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything here is static; the only state the class keeps itself is the four cached
 * product-offer flags further down, which resetStaticVariable clears.
 */
public class Utilities {

    /**
     * Checks three sources in order and returns true at the first hit: a VHX subscription tab that
     * lists the item (only while a VHX user is logged in), a free video, and the purchased
     * products. A video whose product id is "FREE" is unlocked by the second check even if nothing
     * is bought, because the id is lowercased before comparing. Returns false when nothing
     * matches, including when the product list is empty.
     */
    public static boolean isItemPurchased(String itemType, String itemId) {
        Log.d("LVAVidapp", "isItemPurchased: " + itemId);


        Boolean purchased = false;
        if (LVATabUtilities.isVHXUserLoggedIn()) {
            // The subscription tab id comes from IntegrationVHX; a missing tab skips this check
            // rather than failing.
            Tab vhxTab = LVATabUtilities.vidAppTabs.get(IntegrationVHX.getVHXSubscriptionTabId());
            if (vhxTab != null) {
                if (vhxTab.includesItem(itemType, itemId, true)) {
                    purchased = true;
                    return true;
                }

            }
        }
        // A video missing from vidAppVideos, or one with a null product id or data source, throws
        // here; the exception is only printed, so such a video falls through to the product checks
        // instead of counting as free.
        try {
            if (itemType.equals("video")) {
                // A product id of "free" or "0" in any letter case, or a data source of exactly
                // "YouTube", marks the video as free.
                if (LVATabUtilities.vidAppVideos.get(itemId).getProductId().toLowerCase().equals("free")
                        || LVATabUtilities.vidAppVideos.get(itemId).getProductId().toLowerCase().equals("0")
                        || LVATabUtilities.vidAppVideos.get(itemId).getDataSource().equals("YouTube")) {
                    purchased = true;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each purchased product is asked whether it includes the item; the extra branch for
        // videos accepts purchased subscription products whose data source is the Pivotshare
        // constant.
        for (Product product : LVATabUtilities.vidAppProducts) {
            if (itemType.equals("video")) {
                if (product.getPurchased() && product.getDataSource().equals(IntegrationPivotshare.PIVOT_SHARE) && product.getProductType().equals(IntegrationPivotshare.SUBSCRIPTION)) {
                    if (product.includesItem("video", itemId)) {
                        purchased = true;
                        return true;
                    }
                }
            }
            // Only purchased products count, so an item included in an unpaid product stays locked
            // even when that product is for sale.
            if (product.getPurchased() && product.includesItem(itemType, itemId)) {
                purchased = true;
                return true;
            }
        }

        return purchased;
    }

    /**
     * Answers whether the item could be bought at all: true as soon as one product available for
     * sale includes it, false for an empty product list or when no such product covers the item.
     * Ownership is not considered, so an item can be both purchased and purchasable.
     */
    public static Boolean isItemPurchasable(String itemType, String itemId) {
        Boolean isPurchasable = false;

        for (Product product : LVATabUtilities.vidAppProducts) {
            if (product.isAvailableForSale() && product.includesItem(itemType, itemId)) {
                isPurchasable = true;
                break;
            }
        }

        return isPurchasable;
    }

    /**
     * The exact strings "0", "NULL" and "Free" always count as owned; these comparisons are
     * case-sensitive, so "free" goes on to the product search. Otherwise a product counts when it
     * is purchased and its id matches case-insensitively, or equals the argument plus a trailing
     * dot; "Film1" matches purchased products "film1" or "film1.". Any exception inside the search
     * leaves the result as found so far.
     */
    public static Boolean isIAPPurchased(String appProductId) {
        Boolean purchased = false;

        if (appProductId.equals("0")) {
            purchased = true;
        } else if (appProductId.equals("NULL")) {
            purchased = true;
        } else if (appProductId.equals("Free")) {
            purchased = true;
        } else {
            try {
                for (int j = 0; j < LVATabUtilities.vidAppProducts.size(); j++) {
                    if (LVATabUtilities.vidAppProducts.get(j).getProductId() != null) {
                        if (LVATabUtilities.vidAppProducts.get(j).getProductId().toLowerCase().equals(appProductId.toLowerCase()) && LVATabUtilities.vidAppProducts.get(j).getPurchased()) {
                            purchased = true;
                            break;
                        } else if (LVATabUtilities.vidAppProducts.get(j).getProductId().toLowerCase().equals(appProductId.toLowerCase() + ".") && LVATabUtilities.vidAppProducts.get(j).getPurchased()) {
                            purchased = true;
                            break;
                        }
                    }
                }


                // Bundle fallback, used only when nothing matched directly and some product is
                // non-individual. The id also counts as owned when a purchased product contains a
                // video priced with it: if purchased bundle B holds a collection with a video
                // whose product id is "film1", isIAPPurchased("film1") returns true here.
                if (!purchased && hasBundle()) {
                    if (productBundleOptions(appProductId).size() > 0) {
                        for (int i = 0; i < productBundleOptions(appProductId).size(); i++) {
                            if (isProductPurchased(productBundleOptions(appProductId).get(i))) {
                                purchased = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return purchased;
    }

    //IS THIS A APP WITH A BUNDDLE OPION ( A NONREPEATING IAP)
    public static Boolean hasBundle() {
        // Returns true at the first product whose IsIndividualPurchase value is exactly "0"; an
        // empty product list gives false.
        for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
            if (LVATabUtilities.vidAppProducts.get(i).getIsIndividualPurchase().equals("0")) {
                return true;
            }
        }
        return false;
    }

    //IS PRODUCT ID PURCHASED
    public static Boolean isProductPurchased(String pId){
        // Case-insensitive match on product id; products with a null id are skipped and the first
        // purchased match wins. Unlike isIAPPurchased there are no free ids and no trailing-dot or
        // bundle matching.
        for (int j=0;j< LVATabUtilities.vidAppProducts.size();j++) {
            if (LVATabUtilities.vidAppProducts.get(j).getProductId() != null) {
                if (LVATabUtilities.vidAppProducts.get(j).getProductId().toLowerCase().equals(pId.toLowerCase()) && LVATabUtilities.vidAppProducts.get(j).getPurchased()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Chooses how to answer a request to buy an item. With nothing for sale and no stored customer
     * id the user goes to sign-up, or for one hard-coded app id to the full-screen purchase
     * screen. With nothing for sale but a customer id, a no-access dialog is shown. When the
     * item's parent product can't be bought, the item's own product is bought directly; otherwise
     * the full-screen purchase screen opens for the item.
     */
    public static void purchaseVideo(ItemToPurchase itemToPurchase) {
        Log.e("VIDAPP", "purchaseVideo - " + itemToPurchase.getItemType() + " - " + itemToPurchase.getItemId());
        // appHasProductsAvailableForSale is cached, so this decision uses the product list as it
        // stood at the first call after the last resetStaticVariable. An empty CustomerID
        // preference means no backend customer exists yet.
        if ( !appHasProductsAvailableForSale() && getExternalCustomerID().equals("")) {
            if(LVATabUtilities.getAppId().equalsIgnoreCase("BrotherhoodShred")) {
                FullScreenPurchaseScreen.setItemToPurchase(itemToPurchase);
                showPurchaseFullScreen(null, "PurchaseScreenWithoutFadeIn");
            } else {
                forceUseSignUpBeforeWatchVideo();
            }
        }
        else if (!appHasProductsAvailableForSale()) {
            //DIDNT FIND ANY PRODUCTS
            if ( LVATabUtilities.mainActivity != null) {
                // The dialog appears only while the main activity is alive and in its PLAY status;
                // in any other state this branch does nothing visible.
                if (!LVATabUtilities.mainActivity.isFinishing()) {
                    if (LVATabUtilities.mainActivity.status == MainActivity.Status.PLAY) {
                            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.dont_have_access_to_this_video)))
                                    .setMessage("")
                                    .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                    }
                }
            }
        } else if (!itemToPurchase.parentProductAvailableForPurchase()) {
            // A product id that is null, empty or "-1" means the item has no product of its own,
            // which leads to the not-available dialog instead of a purchase flow.
            if (!TextUtils.isEmpty(itemToPurchase.getProductId()) && !itemToPurchase.getProductId().equals("-1")) {
                // THE PARENT PRODUCT CAN'T BE PURCHASED, BUT THE INDIVIDUAL PRODUCT CAN
                if (LVATabUtilities.iabHelper != null) {
                    // flagEndAsync is called before launching, as queryInventory also does before
                    // its query, and only when the helper exists.
                    LVATabUtilities.iabHelper.flagEndAsync();
                }
                // The SKU is lowercased to match the lowercased SKUs that queryInventory sends to
                // the store.
                String pID = itemToPurchase.getProductId().toLowerCase();
                Log.e("BRIDENO", "LAUNCH PURCHASE FLOW FOR INDIVIDUAL PURCHASE - " + pID);
                // The result comes back through purchaseFinishedListener, the same listener
                // launchPurchaseFlow uses.
                LVATabUtilities.iabHelper.launchPurchaseFlow(LVATabUtilities.mainActivity, pID, 10001, Utilities.purchaseFinishedListener, "");
            }
            else {
                new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.sorry)))
                        .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.this_content_not_available_to_be_purchased)))
                        .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
            }
        }
        else {
            // The item goes into a static field on FullScreenPurchaseScreen before the screen
            // opens, so showPurchaseFullScreen finds it and does not substitute the generic
            // subscription item.
            FullScreenPurchaseScreen.setItemToPurchase(itemToPurchase);
            showPurchaseFullScreen(null, "PurchaseScreenWithoutFadeIn");
        }
    }

    /**
     * Opens a purchase screen for one video using colours supplied by the caller, or a
     * no-connection dialog when offline.
     */
    @Deprecated
    public static void showPurchaseAlert(Video selectedVideo, int buttonHEX, int buttonFontHEX, int backgroundHEX, int textHEX, int buttonStyleProfile) {
        if ( LVATabUtilities.isConnected() ) {
            // String.matches needs the whole value to match, so only the exact data sources
            // "Pivotshare" or "MemberPress" take this branch.
            if (LVATabUtilities.getDataSource().matches("Pivotshare|MemberPress")) {
                // PurchaseScreen2 is given the video's real id.
                PurchaseScreen2 purchaseScreen = new PurchaseScreen2();
                ItemToPurchase itemToPurchase = new ItemToPurchase("video", selectedVideo.getVideoId());
                purchaseScreen.setItemToPurchase(itemToPurchase);
                Log.d("BRIDENO", "Adding purchase fragment");
                purchaseScreen.buttonHEX = buttonHEX;
                purchaseScreen.buttonFontHEX = buttonFontHEX;
                purchaseScreen.backgroundHEX = backgroundHEX;
                purchaseScreen.textHEX = textHEX;
                FullScreenNavigator.open(purchaseScreen, "PurchaseScreen");
            } else {
                PurchaseScreen purchaseScreen = new PurchaseScreen();
                // Other data sources use PurchaseScreen with item id "-1111", and the selected
                // video is stored under that key in vidAppVideos so the screen can resolve it;
                // this replaces whatever was stored under "-1111" before.
                ItemToPurchase itemToPurchase = new ItemToPurchase("video", "-1111");
                purchaseScreen.setItemToPurchase(itemToPurchase);
                Log.d("BRIDENO", "Adding purchase fragment");
                purchaseScreen.buttonHEX = buttonHEX;
                purchaseScreen.buttonFontHEX = buttonFontHEX;
                purchaseScreen.backgroundHEX = backgroundHEX;
                purchaseScreen.textHEX = textHEX;
                LVATabUtilities.vidAppVideos.put("-1111", selectedVideo);
                FullScreenNavigator.open(purchaseScreen, "PurchaseScreen");
            }

        } else {
            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_internet_connection)))
                    .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.internet_connection_required_to_play_video)))
                    .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
        }
    }

    /**
     * Opens the full-screen purchase screen with colours from GetPropertiesApp under the given
     * tag, or a no-connection dialog when offline. obj may be null, as purchaseVideo passes it.
     */
    public static void showPurchaseFullScreen(AnimationInterface obj, String tag) {
        if (LVATabUtilities.isConnected()) {
            FullScreenPurchaseScreen purchaseScreen = new FullScreenPurchaseScreen();
            Log.d("BRIDENO", "Adding purchase fragment");
            purchaseScreen.buttonHEX = GetPropertiesApp.getHighlightHEX();
            purchaseScreen.buttonFontHEX = Color.WHITE;
            purchaseScreen.backgroundHEX = GetPropertiesApp.getBackGroundColorItemCollection();
            purchaseScreen.textHEX = GetPropertiesApp.getColorText();
            purchaseScreen.setListener(obj);
            // When no item was set beforehand, a generic video "-1111" titled "This video is part
            // of a subscription" is registered and offered; videoBundleOptions and
            // itemBundleOptions match that id against every ready subscription and email-capture
            // product. The static item persists between calls, so an item set earlier is reused
            // when present.
            if (FullScreenPurchaseScreen.itemToPurchase == null) {
                Video video = new Video();
                video.setVideoId("-1111");
                video.setTitle("This video is part of a subscription");
                LVATabUtilities.vidAppVideos.put("-1111", video);
                ItemToPurchase itemToPurchase = new ItemToPurchase("video", "-1111");
                FullScreenPurchaseScreen.setItemToPurchase(itemToPurchase);
            }
            FullScreenNavigator.open(purchaseScreen, tag);
        } else {
            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_internet_connection)))
                    .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again)))
                    .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
        }
    }

    /**
     * Starts OnBoardingActivity from the main activity only when the onboarding feature is
     * allowed; otherwise it does nothing.
     */
    public static void showLoginScreenLaunchApp() {
        if (ConditionUsingFeature.allowOnBoardScreen()) {
            Intent intent = new Intent(LVATabUtilities.mainActivity, OnBoardingActivity.class);
            LVATabUtilities.mainActivity.startActivity(intent);
        }
    }

    // Return a string array list of IAP product IDs that include rentals. These product IDs will be satisfied by the rental purchase.
    public static List<String> rentalOptionsForProductID(String productId) {
        // A product matches when its id contains the lowercased argument followed by a dot; the
        // product id itself is not lowercased. "Film1" matches "film1.rent" and also
        // "xfilm1.rent", since contains checks anywhere in the id. The id "-1111" instead matches
        // every product of type "subscription". Readiness for sale is not checked.
        List<String> rentalOptions = new ArrayList<String>();
        Log.d("BRIDENO", "rentalOptionsForProductID - " + productId);

        for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
            Log.d("BRIDENO", "Checking if (" + LVATabUtilities.vidAppProducts.get(i).getProductId() + ") contains - " + productId.toLowerCase() + ".");
            if (LVATabUtilities.vidAppProducts.get(i).getProductId().contains(productId.toLowerCase() + ".") || (productId.equals("-1111") && LVATabUtilities.vidAppProducts.get(i).getProductType().equals("subscription"))) {
                rentalOptions.add(LVATabUtilities.vidAppProducts.get(i).getProductId());
            }
        }

        return rentalOptions;
    }

    /**
     * Lists product ids that could unlock the video. Products whose ReadyForSale is "no", "never"
     * or empty are skipped, and ids already listed are not added twice. With the Pivotshare data
     * source every remaining product is offered regardless of content; otherwise a product
     * qualifies when it includes the video, and the id "-1111" qualifies every email-capture or
     * subscription product. Products A (ready, includes v7) and B ("never") give ["A"] for v7.
     */
    public static ArrayList<String> videoBundleOptions(String videoId) {
        Log.e("VIDAPP", "videoBundleOptions for " + videoId);
        List<String> bundleOptions = new ArrayList<String>();
        for (Product product : LVATabUtilities.vidAppProducts) {
            Log.e("BRIDENO", "Checking if video is in product - " + product.getProductType());
            if (product.getReadyForSale().equals("no") || product.getReadyForSale().equals("") || product.getReadyForSale().equals("never")) {
                continue;
            }
            if (bundleOptions.contains(product.getProductId())) {
                continue;
            }
            if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                bundleOptions.add(product.getProductId());
                continue;
            }
            if (product.includesItem("video", videoId) || (videoId.equals("-1111") && product.getProductType().matches("email-capture|subscription"))) {
                bundleOptions.add(product.getProductId());
            }
        }

        // The cast succeeds because the list was created as an ArrayList.
        return (ArrayList<String>) bundleOptions;
    }

    /**
     * Same filtering as videoBundleOptions, but the inclusion test uses the given item type, so
     * collections and tabs can be checked too.
     */
    public static ArrayList<String> itemBundleOptions(String itemType, String itemId) {
        Log.e("VIDAPP", "itemBundleOptions for " + itemType + " - " + itemId);
        List<String> bundleOptions = new ArrayList<String>();
        for (Product product : LVATabUtilities.vidAppProducts) {
            Log.e("BRIDENO", "Checking if video is in product - " + product.getProductType());
            if (product.getReadyForSale().equals("no") || product.getReadyForSale().equals("") || product.getReadyForSale().equals("never")) {
                continue;
            }
            if (bundleOptions.contains(product.getProductId())) {
                continue;
            }
            if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                bundleOptions.add(product.getProductId());
                continue;
            }
            if (product.includesItem(itemType, itemId) || (itemId.equals("-1111") && product.getProductType().matches("email-capture|subscription"))) {
                bundleOptions.add(product.getProductId());
            }
        }
        return (ArrayList<String>) bundleOptions;
    }

    /**
     * Returns every tab that lists sId as a child. Iteration runs over a ConcurrentHashMap copy of
     * vidAppTabs rather than the shared map; putAll into a ConcurrentHashMap throws if the source
     * holds a null key or value. A tab is added once per matching item, so a tab holding sId twice
     * is returned twice. The clear at the end touches only the copy.
     */
    public static ArrayList<Tab> getParentTab(String sId) {
        ArrayList<Tab> tabs = new ArrayList<>();

        Map<String, Tab> copyVidAppTabs = new ConcurrentHashMap<>();
        copyVidAppTabs.putAll(LVATabUtilities.vidAppTabs);
        if (copyVidAppTabs.isEmpty()) return tabs;
        for (Map.Entry<String, Tab> tabEntry : copyVidAppTabs.entrySet()) {
            Tab tab = tabEntry.getValue();
            if (tab.getTabItems().isEmpty()) continue;
            for (Map.Entry<String, TabItem> tabItemEntry : tab.getTabItems().entrySet()) {
                TabItem tabItem = tabItemEntry.getValue();
                if (tabItem.getChildId().equals(sId)) {
                    tabs.add(tab);
                }
            }
        }
        copyVidAppTabs.clear();
        return tabs;
    }

    /**
     * Finds products whose content includes a video whose product id equals productId, so buying
     * that bundle satisfies the id. Products not ready for sale are skipped, and a VHX product
     * with any items qualifies outright. For the others, each tab or known collection item is
     * opened: video items compare their product id, and any other item is treated as a tab whose
     * direct items are compared. The search stops at that depth, and a product is added once per
     * matching video, so duplicates can occur.
     */
    public static ArrayList<String> productBundleOptions(String productId) {
        Log.d("VIDAPP", "productBundleOptions for " + productId);
        List<String> bundleOptions = new ArrayList<String>();

        for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
            if (LVATabUtilities.vidAppProducts.get(i).getReadyForSale().equals("no") || LVATabUtilities.vidAppProducts.get(i).getReadyForSale().equals("") || LVATabUtilities.vidAppProducts.get(i).getReadyForSale().equals("never")) {
                continue;
            }

            if (LVATabUtilities.vidAppProducts.get(i).getProductItems().size() > 0) {
                if (LVATabUtilities.vidAppProducts.get(i).getDataSource().equals("VHX")) {
                    bundleOptions.add(LVATabUtilities.vidAppProducts.get(i).getProductId());
                } else {
                    for (Map.Entry<String, ProductItem> entry : LVATabUtilities.vidAppProducts.get(i).getProductItems().entrySet()) {

                        // Only items of type "tab", or of type "collection" whose child tab is
                        // loaded in vidAppTabs, are searched; other product items are ignored.
                        if (entry.getValue().getType().equals("tab") || (entry.getValue().getType().equals("collection") && LVATabUtilities.vidAppTabs.get(entry.getValue().getChildId()) != null)) {
                            Tab tab = LVATabUtilities.vidAppTabs.get(entry.getValue().getChildId());
                            for (Map.Entry<String, TabItem> entry2 : tab.getTabItems().entrySet()) {

                                if (entry2.getValue().getType().equals("video")) {

                                    if (entry2.getValue().getProductId() != null) {
                                        if (entry2.getValue().getProductId().equals(productId)) {
                                            bundleOptions.add(LVATabUtilities.vidAppProducts.get(i).getProductId());
                                        }
                                    }

                                } else {

                                    // Non-video items, such as nested collections, are resolved
                                    // through vidAppTabs and their direct items compared
                                    // regardless of type.
                                    Tab tab2 = LVATabUtilities.vidAppTabs.get(entry2.getValue().getChildId());
                                    for (Map.Entry<String, TabItem> entry3 : tab2.getTabItems().entrySet()) {

                                        if (entry3.getValue().getProductId() != null) {
                                            if (entry3.getValue().getProductId().equals(productId)) {
                                                bundleOptions.add(LVATabUtilities.vidAppProducts.get(i).getProductId());
                                            }
                                        }

                                    }

                                }

                            }
                        }

                    }
                }//not VHX
            }

        }
        return (ArrayList<String>) bundleOptions;
    }

    /**
     * Tri-state caches for the product-offer checks below: null means not computed yet. Each
     * getter computes its value on first use from vidAppProducts and keeps it until
     * resetStaticVariable sets it back to null, so changes to the product list are not seen until
     * then.
     */
    private static Boolean appHasProductsAvailableForSale=null;
    private static Boolean appOffersBuyToOwnPurchases=null;
    private static Boolean appOffersSubscriptionPurchases=null;
    private static Boolean appOnlyOffersBuyToOwnPurchases=null;

    /**
     * Needs to run after the products or their sale status change;
     * returnToAppAfterPurchaseComplete calls it before unlocking videos so refreshed screens
     * recompute the flags.
     */
    public static void resetStaticVariable(){
        appHasProductsAvailableForSale=null;
        appOffersBuyToOwnPurchases=null;
        appOffersSubscriptionPurchases=null;
        appOnlyOffersBuyToOwnPurchases=null;
    }

    // True if any subscription or purchase product is ready for sale
    public static boolean appHasProductsAvailableForSale() {
        // True when at least one product with ReadyForSale exactly "yes" has type "subscription"
        // or "purchase". An email-capture product on its own gives false, as does an empty list.
        if (appHasProductsAvailableForSale==null) {
            appHasProductsAvailableForSale= false;
            for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
                if ((LVATabUtilities.vidAppProducts.get(i).getReadyForSale().equals("yes") && LVATabUtilities.vidAppProducts.get(i).getProductType().equals("subscription")) || (LVATabUtilities.vidAppProducts.get(i).getReadyForSale().equals("yes") && LVATabUtilities.vidAppProducts.get(i).getProductType().equals("purchase"))) {
                    appHasProductsAvailableForSale = true;
                }
            }
        }
        return appHasProductsAvailableForSale;
    }

    public static boolean appOffersBuyToOwnPurchases() {
        // Caches whether any ready product has type "purchase"; an empty list gives false.
        if (appOffersBuyToOwnPurchases==null) {
            appOffersBuyToOwnPurchases = false;
            for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
                if (LVATabUtilities.vidAppProducts.get(i).getReadyForSale().equals("yes") && LVATabUtilities.vidAppProducts.get(i).getProductType().equals("purchase")) {
                    appOffersBuyToOwnPurchases = true;
                }
            }
        }
        return appOffersBuyToOwnPurchases;
    }

    public static boolean appOffersSubscriptionPurchases() {
        // Caches whether any ready product has type "subscription"; subscriptionBundlesOnOffer
        // computes the same answer without the cache.
        if (appOffersSubscriptionPurchases==null) {
            appOffersSubscriptionPurchases=false;
            for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
                if ((LVATabUtilities.vidAppProducts.get(i).getReadyForSale().equals("yes") && LVATabUtilities.vidAppProducts.get(i).getProductType().equals("subscription"))) {
                    appOffersSubscriptionPurchases = true;
                }
            }
        }
        return appOffersSubscriptionPurchases;
    }

    public static boolean appOnlyOffersBuyToOwnPurchases() {
        // Starts at true and flips to false at the first ready product whose type is not
        // "purchase", so an empty list, or one where nothing is ready, answers true. Ready
        // products of types purchase and email-capture give false.
        if (appOnlyOffersBuyToOwnPurchases==null) {
            appOnlyOffersBuyToOwnPurchases = true;
            for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
                if (LVATabUtilities.vidAppProducts.get(i).getReadyForSale().equals("yes") && !(LVATabUtilities.vidAppProducts.get(i).getProductType().equals("purchase"))) {
                    appOnlyOffersBuyToOwnPurchases = false;
                    break;
                }
            }
        }

        return appOnlyOffersBuyToOwnPurchases;
    }

    /**
     * Picks a player by checking, in order, a PDF filename (case-insensitive ".pdf" suffix), the
     * "YouTube" data source, and the downloaded state. A downloaded video plays from its file
     * unless a Cast session is active, in which case it is streamed instead; if Play services are
     * missing or getting the CastContext throws, the file is used. Anything else streams through
     * playVideoOnline.
     */
    public static void playVideo(Video videoToPlay, String inTime) {
        Log.e("BRIDENO", "isDownloaded - " + videoToPlay.isDownloaded());
        Log.e("BRIDENO", "VIDEO_DOWNLOADED - 2");
        if (videoToPlay.getOriginalFilename().toLowerCase().endsWith(".pdf")) {
            // The PDF URL is built by Config from the original filename, not from the video id.
            PDFViewerActivity.openPDFViewerWithIntentAutoDownload(LVATabUtilities.mainActivity, videoToPlay.getVideoId(), Config.getUrlPDF(videoToPlay.getOriginalFilename()));
        }
        else if ( videoToPlay.getDataSource().equals("YouTube")) {
            YouTubeFragment youtubeFragment = new YouTubeFragment();
            // YouTubeFragment takes the video's source id, not its app video id.
            youtubeFragment.setVideoId(videoToPlay.getSourceId());
            FullScreenNavigator.open(youtubeFragment, "YouTubeFragment");
        } else
        if (videoToPlay.isDownloaded() == LVAConstants.VIDEO_DOWNLOADED) {
            Log.e("BRIDENO", "Playing downloaded video.");
            if (LVATabUtilities.checkGooglePlayAvailable()) {
                //GMS AVAILABLE ON THE DEVICE
                try {
                    CastContext castContext = CastContext.getSharedInstance(LVATabUtilities.context);
                    if (castContext.getSessionManager().getCurrentCastSession() != null) {
                        playVideoOnline(videoToPlay, inTime);
                    } else {
                        LVATabUtilities.playVideoFromFile(videoToPlay, inTime);
                    }
                } catch (Exception ex) {
                    LVATabUtilities.playVideoFromFile(videoToPlay, inTime);
                }
            } else {
                LVATabUtilities.playVideoFromFile(videoToPlay, inTime);
            }
        } else {
            playVideoOnline(videoToPlay, inTime);
        }
    }

    /**
     * Fills three quality slots that become intent extras for the watch activity class. VHX videos
     * put "VHX" plus the source id in all three; Pivotshare videos put the app video id in LD
     * only; all others put the HLS URL in LD and fall back to the LD, SD and HD file URLs only
     * when the HLS URL is empty.
     */
    public static void playVideoOnline(Video videoToPlay, String inTime) {
        Log.e("BRIDENO", "Streaming video.");
        Intent intent = new Intent(LVATabUtilities.mainActivity, LVATabUtilities.WatchVideoClass);
        Log.d("BRIDENO", "playVideo - " + videoToPlay);
        String vimeoVideosLD = "";
        String vimeoVideosSD = "";
        String vimeoVideosHD = "";
        if (videoToPlay.dataSource.equals("VHX")) {
            vimeoVideosLD = "VHX" + videoToPlay.getSourceId();
            vimeoVideosHD = "VHX" + videoToPlay.getSourceId();
            vimeoVideosSD = "VHX" + videoToPlay.getSourceId();
        } else if (videoToPlay.dataSource.equals("Pivotshare")) {
            vimeoVideosLD = videoToPlay.getVideoId();
        } else {
            vimeoVideosLD = videoToPlay.getHlsFileUrl();
            if (vimeoVideosLD.isEmpty()) {
                vimeoVideosLD = videoToPlay.getLDFileUrl();
                vimeoVideosSD = videoToPlay.getSDFileUrl();
                vimeoVideosHD = videoToPlay.getHDFileUrl();
            }
        }
        Log.d("BRIDENO", "vimeoVideosLD - " + vimeoVideosLD);
        Log.d("BRIDENO", "vimeoVideosSD - " + vimeoVideosSD);
        Log.d("BRIDENO", "vimeoVideosHD - " + vimeoVideosHD);

        // The unavailable dialog needs all three slots to contain the text "null". An HLS video
        // leaves SD and HD as empty strings, which never contain "null", so it always proceeds to
        // the player; a VHX video with a null source id yields "VHXnull" in every slot and gets
        // the dialog.
        if (vimeoVideosLD.contains("null") && vimeoVideosSD.contains("null") && vimeoVideosHD.contains("null")) {
            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.this_video_is_temporarily_unavailable)))
                    .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.please_contract_us)))
                    .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Do nothing.
                        }
                    }).show();
        } else {
            intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE_LD", vimeoVideosLD);
            intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE_SD", vimeoVideosSD);
            intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE_HD", vimeoVideosHD);
            intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", inTime);
            intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE", videoToPlay.getTitle());
            intent.putExtra("com.brideno.EXTRA_VIDEO_ID", videoToPlay.getVideoId());
            intent.putExtra("com.brideno.EXTRA_VIDEO_SUB_TITLE", videoToPlay.getSubtitle());
            intent.putExtra("com.brideno.EXTRA_VIDEO_THUMBNAIL", videoToPlay.getThumbnailURI("medium"));
            // Starting the player needs LVATabUtilities.mainActivity to be set.
            LVATabUtilities.mainActivity.startActivity(intent);
        }
    }

    /**
     * Records a completed store purchase: appends its id to the PurchasesAlreadyMade list, sets
     * the purchase marker and refresh time, marks the product purchased in memory, and reports it
     * to the backend. A null purchase still updates the preferences, but the in-memory step throws
     * and is ignored and the backend call is skipped.
     */
    public static void recordPurchasedProduct(String productId, com.brideno.core.inappbilling.util.Purchase googlePlayPurchase) {
        Log.e("BRIDENO", "Recording purchased product - " + productId);
        try {
            String purchasedProducts = "";
            if (googlePlayPurchase != null) {
                // Subscription SKUs lose their price tier before storing, so "gold.3" is recorded
                // as "gold".
                purchasedProducts = stripPriceTierFromProductIdIfNecessary(googlePlayPurchase).toLowerCase();
            }

            // Document that a purchase has been made, so that refresh features don't run every time the app opens.
            LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), 0).edit().putBoolean("AlreadyMadeAPurchase", true).apply();

            // Document that the latest purchase was successfully parsed, so make sure that we don't need to Q the purchases again really soon.
            LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), 0).edit().putInt("DateInAppPurchasesLastUpdated", (int) new Date().getTime()).apply();

            // Get existing purchases
            String existingPurchasedProducts = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), 0).getString("PurchasesAlreadyMade", "");
            Log.d("BRIDENO", "existingPurchasedProducts BEFORE - " + existingPurchasedProducts);
            // New ids are appended with a comma and no de-duplication: existing "a" plus new "b"
            // gives "a,b", and recording "a" again gives "a,b,a". An empty existing value stores
            // just the new id.
            if (!existingPurchasedProducts.equals("")) {
                purchasedProducts = existingPurchasedProducts + "," + purchasedProducts;
            }

            Log.d("BRIDENO", "existingPurchasedProducts AFTER - " + purchasedProducts);
            // The list is written through LVATabUtilities.context while the two flags above go
            // through mainActivity; both reach the same preferences file because its name is the
            // package name.
            LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), 0).edit().putString("PurchasesAlreadyMade", purchasedProducts).apply();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures while writing preferences are sent to BugSense and do not stop the steps
            // below.
            BugSenseHandler.sendException(e);
        }

        // Set the product purchased
        try {
            // Marks the matching in-memory product purchased straight away, before any backend
            // answer; a missing product or null purchase throws and is ignored.
            Product product = LVATabUtilities.getProduct(stripPriceTierFromProductIdIfNecessary(googlePlayPurchase));
            product.setPurchased(true);
        } catch (Exception e) {
            // I don't care.
        }

        if ( googlePlayPurchase != null ) {
            // No stored customer id means the backend has no customer yet, so savePurchase creates
            // one with POST; otherwise addProductToExistingCustomer attaches this product with
            // PUT. savePurchase stores the returned id, which moves later purchases onto the PUT
            // path.
            if (getExternalCustomerID().equals("")) {
                savePurchase(productId, googlePlayPurchase);
            } else {
                addProductToExistingCustomer(productId, googlePlayPurchase);
            }
        }
    }

    /**
     * Creates a backend customer for a purchase by POSTing its details to /customers under the app
     * id. The product is looked up by the SKU with the subscription price tier stripped, so a
     * missing product throws before any request is built. When offline nothing is sent and nothing
     * is queued for later.
     */
    public static void savePurchase(String productId, com.brideno.core.inappbilling.util.Purchase purchase) {
        Log.e("BRIDENO", "savePurchase");

        Product product = LVATabUtilities.getProduct(stripPriceTierFromProductIdIfNecessary(purchase));

        String appId = LVATabUtilities.getAppId();
        String platform = "Android";
        String purchaseType = product.getProductType();
        String origTranId = purchase.getOrderId();
        String token = purchase.getToken();
        String bundleId = LVATabUtilities.context.getPackageName();
        String dataSource = product.getDataSource();
        String productID = productId;
        String sourceProductId = product.getSourceProductId();
        String email = LVATabUtilities.userEmailAddress;
        String name = LVATabUtilities.userName;
        String secret = LVATabUtilities.userPassword;
        String purchasedPriceUSD = product.getPriceUSD();
        String sourceChannelId = LVATabUtilities.getSourceChannelId();
        Log.e("BRIDENO", "Purchased product subscription trial - " + product.getSubscriptionTrial());
        // Maps the product's trial code to days: "1w" gives "7", "2w" gives "14", "1m" gives "30",
        // anything else "0".
        String subscriptionTrialDays = product.getSubscriptionTrial().equals("1w") ? "7" : product.subscriptionTrial.equals("2w") ? "14" : product.subscriptionTrial.equals("1m") ? "30" : "0";
        Log.e("BRIDENO", "Purchased product subscription days - " + subscriptionTrialDays);
        // Formatted with the default locale and time zone as a zero-padded year-month-day.
        String purchaseDateString = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String url = IntegrationVidApp.apiBaseURL + appId + "/customers" ;
        Log.e("BRIDENO", "appId - " + appId);
        Log.e("BRIDENO", "platform - " + platform);
        Log.e("BRIDENO", "purchaseType - " + purchaseType);
        Log.e("BRIDENO", "origTranId - " + origTranId);
        Log.e("BRIDENO", "token - " + token);
        Log.e("BRIDENO", "bundleId - " + bundleId);
        Log.e("BRIDENO", "dataSource - " + dataSource);
        Log.e("BRIDENO", "productID - " + productID);
        Log.e("BRIDENO", "sourceProductId - " + sourceProductId);
        Log.e("BRIDENO", "sourceChannelId - " + sourceChannelId);
        Log.e("BRIDENO", "email - " + email);
        Log.e("BRIDENO", "name - " + name);
        Log.e("BRIDENO", "secret - " + (TextUtils.isEmpty(secret) ? "" : "****"));
        Log.e("BRIDENO", "purchaseDateString - " + purchaseDateString);
        Log.e("BRIDENO", "priceUSD - " + purchasedPriceUSD);
        Log.e("BRIDENO", "subscriptionTrialDays - " + subscriptionTrialDays);

        // The body is a flat string map turned into JSON; TrialDays and SubscriptionTrialDays
        // carry the same value.
        Map<String, String> comment = new HashMap<String, String>();

        comment.put("AppId", appId);
        comment.put("Platform", platform);
        comment.put("PurchaseType", purchaseType);
        comment.put("OriginalTransactionId", origTranId);
        comment.put("Token", token);
        comment.put("BundleId", bundleId);
        comment.put("DataSource", dataSource);
        comment.put("ProductId", productID);
        comment.put("SourceProductId", sourceProductId);
        comment.put("SourceChannelId", sourceChannelId);
        comment.put("Email", email);
        comment.put("Name", name);
        comment.put("Secret", secret);
        comment.put("PurchaseDateString", purchaseDateString);
        comment.put("TrialDays", subscriptionTrialDays);
        comment.put("SubscriptionTrialDays", subscriptionTrialDays);
        comment.put("PriceUSD", purchasedPriceUSD);
        comment.put("PurchaseCurrency", purchasedPriceUSD);

        if (LVATabUtilities.isConnected()) {
            // POST the purchase to the API.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    new JSONObject(comment),
                    new Response.Listener<JSONObject>() {
                        // The customer id is saved first, so if reading SourceCustomerId throws,
                        // the catch skips everything after it, including the calendar refresh and
                        // the unlock broadcast. AccessToken is optional and saved only when
                        // present. The email saved is the in-memory userEmailAddress, which
                        // purchaseFinishedListener clears when a purchase fails.
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("BRIDENO", "Successfully post a purchase - " + response.toString());
                            try {
                                Log.e("VIDAPP", "Saving sourceCustomerId - " + response.getString("SourceCustomerId"));
                                Utilities.saveExternalCustomerID(response.getString("SourceCustomerId"));
                                Log.e("VIDAPP", "Saving userEmailAddress - " + LVATabUtilities.userEmailAddress);
                                Utilities.saveCustomerEmail(LVATabUtilities.userEmailAddress);

                                if (response.has("AccessToken")) {
                                    Log.e("VIDAPP", "Saving access token");
                                    IntegrationPivotshare.saveAccessToken(response.getString("AccessToken"));
                                }

                                Log.e("VIDAPP", "Updating calendar (if there is one).");
                                Utilities.updateCalendarFragment();

                                sendActionUnlockVideos();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("BRIDENO", "Failed to post a purchase - " + error.toString());
                            error.printStackTrace();
                        }
                    }
            ) {
                // Each backend request sends JSON headers plus the API key from IntegrationVidApp.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("content-type", "application/json");
                    params.put("accept", "application/json");
                    params.put("x-api-key", IntegrationVidApp.apiKey);

                    return params;
                }

                // Decodes the body with the platform default charset, then builds a Volley cache
                // entry with the ETag, the server Date and a TTL of now plus a fixed offset. A
                // body that is not a JSON object becomes Response.error and reaches the error
                // listener.
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String jsonString = new String(response.data);
                        JSONObject jsonResponse = new JSONObject(jsonString);

                        Map<String, String> headers = response.headers;
                        long now = System.currentTimeMillis();
                        Cache.Entry cacheEntry = new Cache.Entry();
                        cacheEntry.data = response.data;
                        cacheEntry.etag = headers.get("ETag");
                        cacheEntry.ttl = now + 118719488L;
                        cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headers.get("Date"));
                        cacheEntry.responseHeaders = headers;
                        return Response.success(jsonResponse, cacheEntry);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return Response.error(new VolleyError("Error parsing network response"));
                    }
                }

                // Delegates unchanged to the default error parsing.
                @Override
                protected VolleyError parseNetworkError(final VolleyError volleyError) {
                    return super.parseNetworkError(volleyError);
                }
            };

            // Delete cached response.
            if (LVATabUtilities.volleyRequestQueue.getCache().get(url) != null) {
                LVATabUtilities.volleyRequestQueue.getCache().remove(url);
            }

            // Volley's DefaultRetryPolicy with a 31000 ms initial timeout and the default retry
            // count and backoff multiplier; addProductToExistingCustomer keeps Volley's default
            // policy.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(31000,  DefaultRetryPolicy.DEFAULT_MAX_RETRIES,  DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Add JSON POST request to queue.
            LVATabUtilities.volleyRequestQueue.add(jsObjRequest);
        }
    }

    /**
     * Adds a purchased product to the existing backend customer with a PUT to /customers/<stored
     * id>/products. The body matches savePurchase except that SourceChannelId and PurchaseCurrency
     * are absent, and on success only an access token is read.
     */
    public static void addProductToExistingCustomer(String productId, com.brideno.core.inappbilling.util.Purchase purchase) {

        Product product = LVATabUtilities.getProduct(stripPriceTierFromProductIdIfNecessary(purchase));

        String appId = LVATabUtilities.getAppId();
        String platform = "Android";
        String purchaseType = product.getProductType();
        String origTranId = purchase.getOrderId();
        String token = purchase.getToken();
        String bundleId = LVATabUtilities.context.getPackageName();
        String dataSource = product.getDataSource();
        String productID = productId;
        String sourceProductId = product.getSourceProductId();
        String email = LVATabUtilities.userEmailAddress;
        String name = LVATabUtilities.userName;
        String secret = LVATabUtilities.userPassword;
        String purchasedPriceUSD = product.getPriceUSD();
        Log.e("BRIDENO", "Purchased product subscription trial - " + product.getSubscriptionTrial());
        // Same trial-code mapping as savePurchase, so "1m" gives "30".
        String subscriptionTrialDays = product.getSubscriptionTrial().equals("1w") ? "7" : product.subscriptionTrial.equals("2w") ? "14" : product.subscriptionTrial.equals("1m") ? "30" : "0";
        Log.e("BRIDENO", "Purchased product subscription days - " + subscriptionTrialDays);

        String purchaseDateString = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String url = IntegrationVidApp.apiBaseURL + appId + "/customers/" + getExternalCustomerID() + "/products";

        Log.e("BRIDENO", "appId - " + appId);
        Log.e("BRIDENO", "platform - " + platform);
        Log.e("BRIDENO", "purchaseType - " + purchaseType);
        Log.e("BRIDENO", "origTranId - " + origTranId);
        Log.e("BRIDENO", "token - " + token);
        Log.e("BRIDENO", "bundleId - " + bundleId);
        Log.e("BRIDENO", "dataSource - " + dataSource);
        Log.e("BRIDENO", "productID - " + productID);
        Log.e("BRIDENO", "sourceProductId - " + sourceProductId);
        Log.e("BRIDENO", "email - " + email);
        Log.e("BRIDENO", "name - " + name);
        Log.e("BRIDENO", "secret - " + (TextUtils.isEmpty(secret) ? "" : "****"));
        Log.e("BRIDENO", "purchaseDateString - " + purchaseDateString);
        Log.e("BRIDENO", "priceUSD - " + purchasedPriceUSD);
        Log.e("BRIDENO", "subscriptionTrialDays - " + subscriptionTrialDays);

        Map<String, String> comment = new HashMap<String, String>();

        comment.put("AppId", appId);
        comment.put("Platform", platform);
        comment.put("PurchaseType", purchaseType);
        comment.put("OriginalTransactionId", origTranId);
        comment.put("Token", token);
        comment.put("BundleId", bundleId);
        comment.put("DataSource", dataSource);
        comment.put("ProductId", productID);
        comment.put("SourceProductId", sourceProductId);
        comment.put("Email", email);
        comment.put("Name", name);
        comment.put("Secret", secret);
        comment.put("PurchaseDateString", purchaseDateString);
        comment.put("TrialDays", subscriptionTrialDays);
        comment.put("SubscriptionTrialDays", subscriptionTrialDays);
        comment.put("PriceUSD", purchasedPriceUSD);

        if (LVATabUtilities.isConnected()) {
            // PUT a new product to an existing customer
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    Request.Method.PUT,
                    url,
                    new JSONObject(comment),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("BRIDENO", "Successfully put a product to a customer - " + response.toString());
                            try {
                                // AccessToken is required here: if it is missing, getString throws
                                // and nothing is saved.
                                String accessToken = response.getString("AccessToken");
                                Log.e("BRIDENO", "Saving access token");
                                IntegrationPivotshare.saveAccessToken(accessToken);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("BRIDENO", "Failed to post a purchase - " + error.toString());
                            error.printStackTrace();
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("content-type", "application/json");
                    params.put("accept", "application/json");
                    params.put("x-api-key", IntegrationVidApp.apiKey);

                    return params;
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String jsonString = new String(response.data);
                        JSONObject jsonResponse = new JSONObject(jsonString);

                        Map<String, String> headers = response.headers;
                        long now = System.currentTimeMillis();
                        Cache.Entry cacheEntry = new Cache.Entry();
                        cacheEntry.data = response.data;
                        cacheEntry.etag = headers.get("ETag");
                        cacheEntry.ttl = now + 118719488L;
                        cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headers.get("Date"));
                        cacheEntry.responseHeaders = headers;
                        return Response.success(jsonResponse, cacheEntry);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return Response.error(new VolleyError("Error parsing network response"));
                    }
                }

                @Override
                protected VolleyError parseNetworkError(final VolleyError volleyError) {
                    return super.parseNetworkError(volleyError);
                }
            };

            // Delete cached response.
            if (LVATabUtilities.volleyRequestQueue.getCache().get(url) != null) {
                LVATabUtilities.volleyRequestQueue.getCache().remove(url);
            }

            // Add JSON PUT request to queue.
            LVATabUtilities.volleyRequestQueue.add(jsObjRequest);
        }
    }

    /**
     * Creates the billing helper once, with the GooglePlayPublicKey app property, and starts its
     * setup on every call. When setup succeeds and the helper is still present, the inventory is
     * queried; a failed setup is only logged. Exceptions thrown while creating or starting the
     * helper go to BugSense.
     */
    public static void initializeIabHelper() {
        try {
            if (LVATabUtilities.iabHelper == null) {
                LVATabUtilities.iabHelper = new com.brideno.core.inappbilling.util.IabHelper(LVATabUtilities.context, LVATabUtilities.getAppProperty("GooglePlayPublicKey"));
            }

            LVATabUtilities.iabHelper.startSetup(new com.brideno.core.inappbilling.util.IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(com.brideno.core.inappbilling.util.IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d("BRIDENO", "MainActivity - " + "In-app Billing setup failed: " + result);
                    } else {
                        // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                        Log.d("BRIDENO", "MainActivity - " + "In-app Billing is set up OK");
                        // The helper may have been cleared while setup ran, in which case the
                        // inventory query is skipped.
                        if (LVATabUtilities.iabHelper == null) return;
                        queryInventory();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("BRIDENO", "Error setting up iabHelper");
            e.printStackTrace();
            BugSenseHandler.sendException(e);
        }
    }

    /**
     * Queries the store for every product's SKU and, separately, asks the backend for rental
     * statuses. Each SKU is the product id with the price tier appended for subscriptions,
     * lowercased, the same form gotInventoryListener uses for lookups. The rental update runs
     * straight after the asynchronous query is started rather than after it finishes, and runs
     * even when the query could not be started.
     */
    public static void queryInventory() {
        Log.e("BRIDENO", "Utilities queryInventory");
        try {
            // Stamps the update time first, under the same key recordPurchasedProduct writes.
            LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), 0).edit().putInt("DateInAppPurchasesLastUpdated", (int) new Date().getTime()).apply();

            List<String> skuList = new ArrayList<String>();
            for (int m = 0; m < LVATabUtilities.vidAppProducts.size(); m++) {
                skuList.add(LVATabUtilities.vidAppProducts.get(m).getProductIdWithPriceTierAppendedForSubscriptions().toLowerCase());
            }

            for (int j = 0; j < skuList.size(); j++) {
                Log.e("BRIDENO", "Querying for SKU - " + skuList.get(j));
            }
            try {
                LVATabUtilities.iabHelper.flagEndAsync();
                LVATabUtilities.iabHelper.queryInventoryAsync(true, skuList, Utilities.gotInventoryListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
             LVATabUtilities.updateRentalIAPStatusesFromVidappServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the inventory and, for each product, copies the store price and whether the store
     * holds a purchase for its SKU. A failure for one product, such as missing details, is printed
     * and the loop moves on, so prices may end up set for only some products. Afterwards signed-in
     * users fetch external purchases through IntegrationVidApp, while others go straight to
     * updatePurchasedValuesAndRefresh, which merges store and external flags.
     */
    static IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            for (int j = 0; j < LVATabUtilities.vidAppProducts.size(); j++) {

                final Product product = LVATabUtilities.vidAppProducts.get(j);
                try {
                    //PRICE
                    Log.e("BRIDENO", "Getting details for - " + product.getProductIdWithPriceTierAppendedForSubscriptions().toLowerCase());
                    try {
                        // Details and purchases are looked up by the same lowercased tiered SKU
                        // that queryInventory sent.
                        SkuDetails details = inventory.getSkuDetails(product.getProductIdWithPriceTierAppendedForSubscriptions().toLowerCase());
                        product.setPrice(details.getPrice());
                        Log.e("BRIDENO", "Price for " + product.getProductIdWithPriceTierAppendedForSubscriptions().toLowerCase() + " is " + details.getPrice() + ".");
                        Log.e("BRIDENO", "Title for " + product.getProductIdWithPriceTierAppendedForSubscriptions().toLowerCase() + " is " + details.getDescription() + ".");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //PURCHASED
                    final Purchase purchase = inventory.getPurchase(product.getProductIdWithPriceTierAppendedForSubscriptions().toLowerCase());
                    Boolean googlePlayPurchased = (purchase != null);
                    Log.e("BRIDENO", "Setting Google Play purchased value to - " + googlePlayPurchased);
                    // Only the store flag changes here; the combined purchased flag is not set in
                    // this listener.
                    product.setPurchasedGooglePlay(googlePlayPurchased);
                    if(googlePlayPurchased) {
                        product.setGooglePlayPurchase(purchase);
                        // Each store purchase's order id is checked through
                        // SavedSuccessPurchaseUseCase; when it answers true and the user has a
                        // stored email or customer id, the purchase is posted again through
                        // savePurchase with the tiered SKU as product id.
                        SavedSuccessPurchaseUseCase.isSaveSuccessPurchase(purchase.getOrderId(), new SavedSuccessPurchaseUseCase.EmptyResponse() {
                            @Override
                            public void onCallBack(boolean isSuccess) {
                                if(isSuccess) {
                                    if (!TextUtils.isEmpty(Utilities.getCustomerEmail()) || !TextUtils.isEmpty(Utilities.getExternalCustomerID())) {
                                        Utilities.savePurchase(product.getProductIdWithPriceTierAppendedForSubscriptions(), purchase);
                                    }
                                }
                            }
                        });
                    }

                    // For one hard-coded app id, a store purchase with no stored email opens
                    // account creation. A background thread spins without sleeping until the main
                    // activity reports setup done, then clears productBeingPurchased and opens
                    // CreateAccountFragment; this happens once for each purchased product in the
                    // inventory.
                    if (googlePlayPurchased && LVATabUtilities.getAppId().equals("freshbodyfitmind") && Utilities.getCustomerEmail().equals("")) {
                        // Wait for setup to finish, then open account creation
                        new Thread(new Runnable() {
                            public void run() {
                                while (!LVATabUtilities.mainActivity.isDoneSetup) {
                                    continue;
                                }
                                LVATabUtilities.productBeingPurchased = "";
                                FullScreenNavigator.open(new CreateAccountFragment(), "FBFMAccountCreationScreen");
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.e("BRIDENO", "Query purchase - Google Play - COMPLETE.");

            if (Utilities.userIsSignedIn()) {
                IntegrationVidApp.getExternalPurchases();
            } else {
                Utilities.updatePurchasedValuesAndRefresh();
            }
        }
    };

    /**
     * Starts a store purchase for a product id. A subscription gets its price tier appended, so
     * "gold" with tier "3" becomes "gold.3", and uses the subscription flow. Any other type uses
     * the one-time flow, unless the product named by productBeingPurchased, not the argument, is
     * of type email-capture, in which case nothing launches. Exceptions are printed and not
     * rethrown.
     */
    public static void launchPurchaseFlow(String productId) {
        Log.e("BRIDENO", "launchPurchaseFlow - " + productId);
        try {
            // Update the actual product ID to have the price tier appended if it is a subscription.
            if (LVATabUtilities.getProduct(productId).getProductType().equals("subscription")) {
                productId = productId + "." + LVATabUtilities.getProduct(productId).getPriceTier();
                Log.e("BRIDENO", "Updated product ID to " + productId + " because it's a subscription!");

                LVATabUtilities.iabHelper.launchSubscriptionPurchaseFlow(LVATabUtilities.mainActivity, productId, 10001, purchaseFinishedListener, "");
            } else {
                Product product = LVATabUtilities.getProduct(LVATabUtilities.productBeingPurchased);
                boolean isEmailCaptureProduct = product != null && product.getProductType().equals("email-capture");
                if (!isEmailCaptureProduct) {
                    // Launch the acquire purchase flow.
                    LVATabUtilities.iabHelper.launchPurchaseFlow(LVATabUtilities.mainActivity, productId, 10001, purchaseFinishedListener, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles store results from both launchPurchaseFlow and purchaseVideo. A result that is
     * neither failure nor success does nothing. On success a non-null purchase is recorded under
     * its full SKU, tier included, and returnToAppAfterPurchaseComplete runs even when the
     * purchase is null.
     */
    public static IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.e("BRIDENO", "result.getResponse() - " + result.getResponse());
            Log.e("BRIDENO", "result.getMessage() - " + result.getMessage());
            if (result.isFailure()) {
                // Handle error
                Log.e("BRIDENO", "Purchase failed (" + result.getResponse() + ") with message - " + result.getMessage());
                // The email typed for the account goes with the failed purchase, unless it was saved before.
                LVATabUtilities.userEmailAddress = "";
                return;
            } else if (result.isSuccess()) {
                Log.e("BRIDENO", "Success!");
                if (purchase != null) {
                    Utilities.recordPurchasedProduct(purchase.getSku(), purchase);
                    Log.e("BRIDENO", "purchaseFinishedListener - " + purchase.getSku());
                }
                returnToAppAfterPurchaseComplete();
            }
        }
    };

    /**
     * Persists each product's combined purchased flag under "StoredPurchasedValue" plus its
     * product id, applying one edit per product.
     */
    public static void saveIAPPurchasedValues() {
        for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
            LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), 0).edit().putBoolean("StoredPurchasedValue" + LVATabUtilities.vidAppProducts.get(i).getProductId(), LVATabUtilities.vidAppProducts.get(i).getPurchased()).apply();
            Log.d("BRIDENO", "Purchased value for " + LVATabUtilities.vidAppProducts.get(i).getProductId() + " saved as - " + LVATabUtilities.vidAppProducts.get(i).getPurchased());
        }
    }

    /**
     * Calls TabLayoutNavigator.refreshFragment with no argument; no fragment is detached or
     * attached in this method.
     */
    public static void detachAndAttachCurrentFragment() {
        Log.e("BRIDENO", "detachAndAttachCurrentFragment");
        // Refresh the screen if we are already subscribed.
        TabLayoutNavigator.refreshFragment();
    }

    /**
     * Opens the welcome purchase screen for users with no stored or in-memory email, but only for
     * the Pivotshare data source or when the OnboardingScreens app property is longer than two
     * characters. A background thread spins until main activity setup is done, then opens it under
     * the tag that returnToAppAfterPurchaseComplete later removes.
     */
    public static void showStartScreen() {
        String email = Utilities.getCustomerEmail();
        if (email == null || email.equals("")) {
            if (LVATabUtilities.getDataSource().equals("Pivotshare") || (LVATabUtilities.appProperties.get("OnboardingScreens") != null && LVATabUtilities.appProperties.get("OnboardingScreens").length() > 2)) {
                // Wait for setup to finish, then open the welcome screen
                new Thread(new Runnable() {
                    public void run() {
                        while (!LVATabUtilities.mainActivity.isDoneSetup) {
                            continue;
                        }

                        FullScreenNavigator.open(PurchaseFragment.newInstanceForWelcome(), "newInstanceNotBoardCast");
                    }
                }).start();
            }
        }
    }

    /**
     * Records the tab on the stored copy of the video before opening its detail screen. A video
     * missing from vidAppVideos or a null tab throws NullPointerException, which is printed, and
     * no screen opens.
     */
    public static void showDetailsScreen(Video video, Tab tab) {
        try {
            // Set current tab for the videos.
            LVATabUtilities.vidAppVideos.get(video.getVideoId()).setTabId(tab.tabId);

            VideoDetailScreen2 fragment = new VideoDetailScreen2();
            fragment.setVideoId(video.getVideoId());
            fragment.setTab(tab);

            FullScreenNavigator.open(fragment, "DetailsScreen");
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public static void hideDetailsScreen() {
        FullScreenNavigator.removeFragmentWithAnimation(FullScreenNavigator.findFragmentByTag("DetailsScreen"));
    }

    /**
     * Same as the two-argument form plus the full-screen and tab-position settings, but without
     * the NullPointerException catch, so a missing video throws to the caller.
     */
    public static void showDetailsScreen(Video video, Tab tab, Fragment gridOrList, int position, boolean showAsAboutSubscription) {

        Log.e("BRIDENO", "Tab Position is - " + position);

        // Set current tab for the videos.
        LVATabUtilities.vidAppVideos.get(video.getVideoId()).setTabId(tab.tabId);

        VideoDetailScreen2 fragment = new VideoDetailScreen2();
        fragment.setVideoId(video.getVideoId());
        fragment.setTab(tab);
        fragment.setFullScreen(showAsAboutSubscription);
        fragment.setTabPosition(position);

        FullScreenNavigator.open(fragment, "DetailsScreen");
    }

    /**
     * Looks only in the given fragment's child fragment manager for the DetailsScreen tag.
     */
    public static Boolean detailsScreenAlreadyLoaded(Fragment fragment) {
        Log.d("BRIDENO", "detailScreenAlreadyLoaded");
        Fragment frag = fragment.getChildFragmentManager().findFragmentByTag("DetailsScreen");
        if (frag == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only subscription purchases (item type "subs") carry a price tier, taken as the text after
     * the last dot: "gold.3" becomes "gold" and "gold.x.3" becomes "gold.x". A subscription SKU
     * must contain a dot, because lastIndexOf returns -1 otherwise and substring throws. Other
     * SKUs are returned unchanged.
     */
    public static String stripPriceTierFromProductIdIfNecessary(com.brideno.core.inappbilling.util.Purchase purchase) {
        String productId = purchase.getSku();
        if (purchase.getItemType().equals("subs")) {
            productId = productId.substring(0, productId.lastIndexOf("."));
        }

        return productId;
    }

    // The body of a login tracking record; SaveLoginToServerUseCase sends the same one.
    public static Map<String, String> subscriberLogin(Context context, String email, String dataSource, String sourceCustomerId, String customerId) {
        // Platform and Device are both "Android", and DeviceId is the device's
        // Settings.Secure.ANDROID_ID read through the given context.
        Map<String, String> comment = new HashMap<String, String>();
        comment.put("AppId", LVATabUtilities.getAppId());
        comment.put("Platform", "Android");
        comment.put("Email", email);
        comment.put("DataSource", dataSource);
        comment.put("SourceCustomerId", sourceCustomerId);
        comment.put("CustomerId", customerId);
        comment.put("Device", "Android");
        comment.put("DeviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return comment;
    }

    /**
     * Fire-and-forget POST of the login record to /login/tracking; responses and errors are only
     * logged, and nothing is sent when offline. Unlike the purchase requests it keeps the default
     * response parsing and does not clear a cached entry first.
     */
    public static void saveSubscriberLogin(String email, String dataSource, String sourceCustomerId, String customerId) {
        String url = IntegrationVidApp.apiBaseURL + LVATabUtilities.getAppId() + "/login" + "/tracking";

        Map<String, String> comment = subscriberLogin(LVATabUtilities.context, email, dataSource, sourceCustomerId, customerId);

        if (LVATabUtilities.isConnected()) {
            // POST the login tracking record.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    new JSONObject(comment),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("BRIDENO", "Successfully save a subscriber login - " + response.toString());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("BRIDENO", "Failed to save subscriber login - " + error.toString());
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("content-type", "application/json");
                    params.put("accept", "application/json");
                    params.put("x-api-key", IntegrationVidApp.apiKey);
                    return params;
                }

                @Override
                protected VolleyError parseNetworkError(final VolleyError volleyError) {
                    return super.parseNetworkError(volleyError);
                }
            };

            LVATabUtilities.volleyRequestQueue.add(jsObjRequest);
        }
    }

    /**
     * Closes purchase screens, leaves the welcome screen with a back press, removes the welcome
     * fragment that showStartScreen opens, and hides the keyboard. The cached offer flags are
     * reset before the unlock broadcast so screens refreshed by it recompute them from the current
     * products.
     */
    public static void returnToAppAfterPurchaseComplete() {
        // Throw all possible purchase screens.
        LVATabUtilities.exitPurchaseScreenIfLoaded();

        //RETURN TO MAIN SCREEN IF WE ARE ON THE SPLASHSCREEN
        if (LVATabUtilities.welcomeScreenAlreadyLoaded()) {
            LVATabUtilities.mainActivity.onBackPressed();
        }

        LVAFragment fr = FullScreenNavigator.getCurrentFragment();
        if (fr != null) {
            Log.e("BRIDENO", "Navigator current fragment - " + fr.getTag());
            if (fr.getTag() != null) {
                if (fr.getTag().equals("newInstanceNotBoardCast")) {
                    FullScreenNavigator.removeFragment(FullScreenNavigator.findFragmentByTag("newInstanceNotBoardCast"));
                }
            }
        }

        LVATabUtilities.hideKeyboard();

        // Reset the cached product flags
        resetStaticVariable();
        Utilities.sendActionUnlockVideos();
    }

    /**
     * Prefers the stored CustomerEmail and falls back to the in-memory userEmailAddress, so when
     * nothing was stored the result is that field's value, null included.
     */
    public static String getCustomerEmail() {
        final SharedPreferences preferences = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), 0);
        String customerEmail = preferences.getString("CustomerEmail", LVATabUtilities.userEmailAddress);
        return customerEmail;
    }

    public static void saveCustomerEmail(String email) {
        // commit writes synchronously, so the email is on disk before this returns, unlike the
        // apply calls used elsewhere.
        LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), 0).edit().putString("CustomerEmail", email).commit();
    }

    public static String getExternalCustomerID() {
        // An empty string means no backend customer; purchaseVideo, recordPurchasedProduct and
        // userIsSignedIn all test for it.
        final SharedPreferences preferences = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), 0);
        String customerId = preferences.getString("CustomerID", "");
        return customerId;
    }

    public static void saveExternalCustomerID(String customerID) {
        // Saved synchronously with commit; savePurchase calls this with the SourceCustomerId
        // returned by the backend.
        LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), 0).edit().putString("CustomerID", customerID).commit();
    }

    // Use this to tell all videos to update the UI to be sure things aren't locked that should be unlocked.
    public static void sendActionUnlockVideos() {
        Log.e("BRIDENO", "Sending action to unlock videos!");
        // The action goes out as an app-wide broadcast through context.sendBroadcast, while
        // reloadDownloadFragment uses LocalBroadcastManager, so receivers have to register with
        // the matching mechanism. The direct refreshes that follow update detail, tab and download
        // screens without waiting for any receiver.
        Intent intent = new Intent();
        intent.setAction("com.brideno.core.UNLOCKVIDEOS");
        LVATabUtilities.context.sendBroadcast(intent);

        refreshDetailsScreen();
        refreshVideoAndCollectionTabs();
        reloadDownloadFragment();
    }

    // Broadcasts the same unlock action so the UI re-evaluates locked state.
    public static void sendActionLockVideos() {
        // Its three refresh calls also match sendActionUnlockVideos, so both methods have the same
        // effect.
        Log.e("BRIDENO", "Sending action to lock videos!");
        Intent actionunlockvideos = new Intent();
        actionunlockvideos.setAction("com.brideno.core.UNLOCKVIDEOS");
        LVATabUtilities.context.sendBroadcast(actionunlockvideos);

        refreshDetailsScreen();
        refreshVideoAndCollectionTabs();
        reloadDownloadFragment();
    }

    // Look up the product with this source ID.
    public static Product getProductFromSourceId(String sourceId) {
        // Source product ids are tried across all products before any product id, so a source id
        // match wins even if another product's own id equals the argument; null when neither
        // matches.
        for (Product product : LVATabUtilities.vidAppProducts) {
            if (product.getSourceProductId().equals(sourceId)) {
                return product;
            }
        }
        //IF FAIL, TRY BY PRODUCTID
        for (Product product : LVATabUtilities.vidAppProducts) {
            if (product.getProductId().equals(sourceId)) {
                return product;
            }
        }
        return null;
    }

    // Use this to update purchased values after an external refresh.
    public static void updatePurchasedValuesAndRefresh() {

        // A product counts as purchased when either the store or the external source says so:
        // store false and external true gives true, both false gives false. The unlock refresh
        // runs before saveIAPPurchasedValues persists the flags.
        for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
            Product product = LVATabUtilities.vidAppProducts.get(i);
            product.setPurchased(product.getPurchasedGooglePlay() || product.getPurchasedExternal());
        }

        sendActionUnlockVideos();
        saveIAPPurchasedValues();
    }

    public static void reloadDownloadFragment() {
        // Sent only when the main activity exists, through LocalBroadcastManager with action
        // "action_download".
        if (LVATabUtilities.mainActivity != null) {
            LocalBroadcastManager.getInstance(LVATabUtilities.mainActivity).sendBroadcast(new Intent("action_download"));
        }
    }

    public static void refreshDetailsScreen() {
        Log.e("BRIDENO", "refreshDetailsScreen");
        // The full-screen navigator is tried first; only when it holds no VideoDetailScreen or
        // VideoDetailScreen2 under the DetailsScreen tag is the tab layout's fragment refreshed.
        final LVAFragment fragment = FullScreenNavigator.findFragmentByTag("DetailsScreen");
        if (fragment != null && (fragment instanceof VideoDetailScreen || fragment instanceof VideoDetailScreen2)) {
            FullScreenNavigator.refreshFragment(fragment);
            return;
        }

        Fragment fragmentTabs = TabLayoutNavigator.findFragmentByTag("DetailsScreen");
        if (fragmentTabs != null) {
            TabLayoutNavigator.refreshFragment(fragmentTabs);
        }

    }

    public static void refreshVideoAndCollectionTabs() {
        Log.e("BRIDENO", "refreshVideoAndCollectionTabs");
        // Refreshes every CollectionOrVideoTab in the full-screen stack and then in the tab
        // layout. Each refresh has its own catch, so one failing fragment does not stop the rest.
        for (int i = 0; i < FullScreenNavigator.getFragments().size(); i++) {
            final Fragment fragment = (Fragment) FullScreenNavigator.getFragments().get(i);
            try {
                if (fragment instanceof CollectionOrVideoTab) {
                    FullScreenNavigator.refreshFragment(fragment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Refresh the tab layout fragments too
        if (TabLayoutNavigator.getFragments() != null) {
            for (int i = 0; i < TabLayoutNavigator.getFragments().length; i++) {
                final Fragment fragment = TabLayoutNavigator.getFragments()[i];
                try {
                    if (fragment instanceof CollectionOrVideoTab) {
                        TabLayoutNavigator.refreshFragment(fragment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //FETCH THE VIDEOS TO SHOW IN THE DOWNLOAD SCREEN
    public static Video[] getDownloadedVideos() {
        Log.d("BRIDENO", "getDownloadedVideos");
        // Collects videos marked VIDEO_DOWNLOADED and skips repeats by video id, because the same
        // Video can sit under more than one key, as showPurchaseAlert does with "-1111". The order
        // follows the map's iteration order.
        List<Video> videos = new ArrayList<Video>();

        for (Map.Entry<String, Video> entry : LVATabUtilities.vidAppVideos.entrySet()) {
            System.out.println(entry.getKey() + " = " + entry.getValue());
            Video vid = entry.getValue();
            if (vid.isDownloaded() == LVAConstants.VIDEO_DOWNLOADED) {
                // Skip duplicates
                Boolean vidFound = false;
                for (Video vidCheck : videos) {
                    if (vidCheck.getVideoId().equals(vid.getVideoId())) {
                        vidFound = true;
                    }
                }

                if (!vidFound) {
                    videos.add(vid);
                }

            }
        }

        return (Video[]) videos.toArray(new Video[0]);
    }

    public static boolean vidAppVideosAreLoaded(String tabId) {

        // The Pivotshare and VHX data sources always answer true. Otherwise only the tab's first
        // item is checked: a nested tab or collection counts as loaded, and a video counts when
        // its child id is in vidAppVideos. A missing or empty tab answers false.
        if (LVATabUtilities.getDataSource().equals("Pivotshare") || LVATabUtilities.getDataSource().equals("VHX")) {
            return true;
        }

        Tab tab = LVATabUtilities.vidAppTabs.get(tabId);

        if (tab == null || tab.getTabItems() == null || tab.getTabItems().isEmpty()) return false;

        Map.Entry<String, TabItem> entry = tab.getTabItems().entrySet().iterator().next();

        TabItem item = entry.getValue();

        if (item.getType().equals("tab") || item.getType().equals("collection")) {
            return true;
        }

        Video vid = LVATabUtilities.vidAppVideos.get(item.getChildId());
        if (vid != null) {
            return true;
        }

        return false;

    }

    /**
     * Appends matches to LVATabUtilities.tabSearchResults and videoSearchResults without clearing
     * them, so callers empty both first; results left from before also suppress the no-results
     * dialog. Tabs must be accessible collections whose name contains the query; videos match on
     * title, subtitle or description; both need a thumbnail source or at least one thumbnail.
     */
    public static void returnVidAppSearchResult(CharSequence s) {
        Log.e("BRIDENO", "INPUT IS --- " + s);

        // Matching is case-insensitive: the query is lowercased here and each field is lowercased
        // before contains.
        s = s.toString().toLowerCase();//<--CONVERT REQUEST TO LOWERCASE

        //CHECK TABS, AND ADD IF MATCH
        for (Map.Entry<String, Tab> entry : LVATabUtilities.vidAppTabs.entrySet()) {
            Tab vidAppTab = entry.getValue();

            if (!vidAppTab.getName().toLowerCase().contains(s.toString())) continue;
            if (!vidAppTab.isAccessibleInApp()) continue;
            if (!vidAppTab.getType().equals("collection")) continue;
            if (!(!TextUtils.isEmpty(vidAppTab.getThumbnailSource()) || !vidAppTab.getThumbnails().isEmpty()))
                continue;

            LVATabUtilities.tabSearchResults.add(vidAppTab);
        }

        //CHECK VIDEOS, AND ADD IF MATCH
        for (Map.Entry<String, Video> entry : LVATabUtilities.vidAppVideos.entrySet()) {
            Video vid = entry.getValue();
            String title = vid.getTitle().toLowerCase();
            String subtitle = vid.getSubtitle();
            String description = vid.getDescription();
            // Null subtitles and descriptions become empty strings. An empty query is contained in
            // every string, so it returns all accessible items that have thumbnails.
            subtitle = (subtitle == null) ? "" : vid.getSubtitle().toLowerCase();
            description = (description == null) ?  "" : vid.getDescription().toLowerCase();

            if (!(title.contains(s) || subtitle.contains(s) || description.contains(s))) continue;
            if (!vid.isAccessibleInApp()) continue;
            if (!(!TextUtils.isEmpty(vid.getThumbnailSource()) || !vid.getThumbnails().isEmpty()))
                continue;
            LVATabUtilities.videoSearchResults.add(vid);
        }

        if(LVATabUtilities.videoSearchResults.size() == 0 && LVATabUtilities.tabSearchResults.size() == 0) {
            ShowDialogMessage.showDialog(
                    LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_search_results))
                    , LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pls_try_different_term)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Returns true only when the LockedUntilSignIn property is exactly "1"; a missing property
     * throws inside the try and gives false after the stack trace is printed.
     */
    public static Boolean tabIsLockedUntilSignIn(Tab tab) {
        try {
            if(tab.getProperties().get("LockedUntilSignIn").equals("1")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static Boolean userIsSignedIn() {
        // Signed in means a stored (or in-memory) email or a stored customer id is non-empty;
        // false only when both are empty.
        Boolean result = true;

        if (Utilities.getCustomerEmail().equals("") && Utilities.getExternalCustomerID().equals("")) {
            result = false;
        }

        return result;
    }

    /**
     * Uses the CustomVideoAboutLabel app property upper-cased when set, otherwise the localized
     * default, which is not upper-cased. The other label getters below follow the same pattern
     * with their own property and string resource.
     */
    public static String getVideoDetailsScreenAboutLabel() {
        String title;
        if (!TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomVideoAboutLabel"))) {
            title = LVATabUtilities.getAppProperty("CustomVideoAboutLabel").toUpperCase();
        } else {
            title = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.about));
        }
        return title;
    }
    public static String getVideoDetailsScreenResourcesLabel() {
        String title;
        if (!TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomVideoResourcesLabel"))) {
            title = LVATabUtilities.getAppProperty("CustomVideoResourcesLabel").toUpperCase();
        } else {
            title = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.resources));
        }
        return title;
    }
    public static String getVideoDetailsScreenCommentsLabel() {
        String title;
        if (!TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomVideoCommentsLabel"))) {
            title = LVATabUtilities.getAppProperty("CustomVideoCommentsLabel").toUpperCase();
        } else {
            title = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.comments));
        }
        return title;
    }

    public static String getVideoDetailsScreenUpNextLabel() {
        String title;
        if (!TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomVideoUpNextLabel"))) {
            title = LVATabUtilities.getAppProperty("CustomVideoUpNextLabel").toUpperCase();
        } else {
            title = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.up_next));
        }
        return title;
    }
    /**
     * A custom collections label is upper-cased; the localized default is returned as it is.
     */
    public static String getCollectionsScreenCollectionsLabel() {
        String title;
        if (!TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomCollectionCollectionsLabel"))) {
            title = LVATabUtilities.getAppProperty("CustomCollectionCollectionsLabel").toUpperCase();
        } else {
            title = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.collections_label));
        }
        return title;
    }


    /**
     * Shares the default about string with the video detail screen but reads its own
     * CustomCollectionAboutLabel property.
     */
    public static String getCollectionsScreenAboutLabel() {
        String title;
        if (!TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomCollectionAboutLabel"))) {
            title = LVATabUtilities.getAppProperty("CustomCollectionAboutLabel").toUpperCase();
        } else {
            title = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.about));
        }
        return title;
    }

    public interface ListenerResponse {
        void fail(String error);

        void success(String msg);
    }

    /**
     * Returns a listener whose accept and decline callbacks both do nothing.
     */
    public static ListenerTermActions getListenerTermActions() {
        return new ListenerTermActions() {
            @Override
            public void onClickAccept(String termId) {
            }

            @Override
            public void onClickDecline(String msg) {
            }
        };
    }

    public static void fbfmCreateAccount() {
        // Posts every purchased product to the backend through savePurchase, one customer-creating
        // POST each, using the store purchase kept by gotInventoryListener and the tiered SKU as
        // product id.
        for (int i=0;i<LVATabUtilities.vidAppProducts.size();i++) {
            if (LVATabUtilities.vidAppProducts.get(i).getPurchased()) {
                Log.e("BRIDENO", "Creating FBFM account for productId " + LVATabUtilities.vidAppProducts.get(i).getProductIdWithPriceTierAppendedForSubscriptions());
                Log.e("BRIDENO", "Creating FBFM account for " + LVATabUtilities.vidAppProducts.get(i).getProductIdWithPriceTierAppendedForSubscriptions());
                savePurchase(LVATabUtilities.vidAppProducts.get(i).getProductIdWithPriceTierAppendedForSubscriptions(), LVATabUtilities.vidAppProducts.get(i).getGooglePlayPurchase());
            }
        }

    }

    // Open the purchase screen if any product is for sale, otherwise the login screen
    public static void showPurchaseSubscriptionAlert() {
        if (appHasProductsAvailableForSale()) {
            // ColorScheme defaults to "Light"; only "Dark" selects the dark background and white
            // text. HighlightHEX is prefixed with "#" for Color.parseColor, which throws on a
            // missing or malformed value.
            String colorScheme = (LVATabUtilities.appProperties.get("ColorScheme")) != null ? LVATabUtilities.appProperties.get("ColorScheme") : "Light";
            PurchaseScreen purchaseScreen = new PurchaseScreen();
            purchaseScreen.buttonHEX = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
            purchaseScreen.buttonFontHEX = Color.WHITE;
            purchaseScreen.backgroundHEX = (colorScheme.equals("Dark")) ? Color.parseColor("#141414") : Color.WHITE;
            purchaseScreen.textHEX = (colorScheme.equals("Dark")) ? Color.WHITE : Color.BLACK;

            // As in showPurchaseFullScreen's default, the screen offers the "-1111" item, with a
            // generic subscription video registered under that id.
            ItemToPurchase itemToPurchase = new ItemToPurchase("video", "-1111");
            purchaseScreen.setItemToPurchase(itemToPurchase);
            Video video = new Video();
            video.setVideoId("-1111");
            video.setTitle("This video is part of a subscription");
            LVATabUtilities.vidAppVideos.put("-1111", video);


            FullScreenNavigator.open(purchaseScreen, "PurchaseScreen");

        } else {
            // With nothing for sale, the login fragment opens instead of a purchase screen.
            FullScreenLoginFragment fragment = FullScreenLoginFragment.newInstanceBackToScreenWhenSuccessAPI();
            FullScreenNavigator.open(fragment, "LoginFragment");
        }
    }


    public static Boolean subscriptionBundlesOnOffer() {
        // Same test as appOffersSubscriptionPurchases, computed fresh on each call and stopping at
        // the first ready subscription.
        Boolean must = false;

        for (Product product : LVATabUtilities.vidAppProducts) {
            if ((product.getReadyForSale().equals("yes")) && (product.getProductType().equals("subscription"))) {
                must = true;
                break;
            }
        }

        return must;
    }

    public static Boolean onlySubscriptionBundlesOnOffer() {
        // True unless some ready product has a type other than subscription; an empty list, or one
        // with nothing ready, gives true.
        Boolean only = true;

        for (Product product : LVATabUtilities.vidAppProducts) {
            if ((product.getReadyForSale().equals("yes")) && !(product.getProductType().equals("subscription"))) {
                only = false;
                break;
            }
        }

        return only;
    }

    public static void forceUseSignUpBeforeWatchVideo() {
        // Pivotshare, in any letter case, goes through showLoginScreen, which shows a no-access
        // dialog to signed-in users; other sources open SignInBeforeWatchVideo.
        if (LVATabUtilities.getDataSource().equalsIgnoreCase("Pivotshare")) {
            showLoginScreen();
        } else {
            FullScreenNavigator.open(SignInBeforeWatchVideo.newInstanceBackToScreenWhenSuccessAPI(), "forceUseSignUpBeforeWatchVideo");
        }
    }

    public static String getVideoIdFromSourceId(String sourceId) {

        // Returns the app video id of the first video whose source id equals the argument, in map
        // iteration order, or an empty string; a null argument throws.
        for (Map.Entry<String, Video> entry : LVATabUtilities.vidAppVideos.entrySet()) {
            if (sourceId.equals(entry.getValue().getSourceId())){
                return entry.getValue().getVideoId();
            }
        }
        return "";
    }

    public static void updateCalendarFragment() {
        Log.e("VIDAPP", "updateCalendarFragment");
        // Posted to the UI thread so it can be called from network callbacks or background
        // threads; only CalendarFragments in the tab layout are refreshed.
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(int i=0; i < TabLayoutNavigator.getLengthFragments(); i++) {

                    if (TabLayoutNavigator.getFragments()[i] instanceof CalendarFragment) {
                        Log.e("VIDAPP", "Refreshing calendar fragment! " +i );
                        CalendarFragment fragment = ((CalendarFragment) TabLayoutNavigator.getFragments()[i]);
                        fragment.refreshAppProperties();
                    }
                }
            }
        });
    }

    public static void updateDayFragment() {
        Log.e("VIDAPP", "updateDayFragment");
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // DayFragment is opened full screen (NativeComponent.loadDayVC), not as a tab.
                Fragment dayFragment = FullScreenNavigator.findFragmentByTag("DayFragment");
                // instanceof also rejects a null lookup, so nothing happens when no DayFragment is
                // open.
                if (dayFragment instanceof DayFragment) {
                    Log.e("VIDAPP", "Refreshing day fragment!");
                    ((DayFragment) dayFragment).refreshAppProperties();
                }
            }
        });
    }

    public static String getStartFreeTrialButtonText() {
        // Returns the localized start-free-trial text as soon as one ready subscription has a
        // trial period, otherwise the localized get-started text.
        String text = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.get_started));
        for (Product product : LVATabUtilities.vidAppProducts) {
            if ((product.getReadyForSale().equals("yes"))
                    && (product.getProductType().equals("subscription"))
                    && product.hasTrialPeriod()) {
                return  LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.start_free_trial));
            }
        }
        return text;
    }

    public static boolean isHaveFreeProduct() {
        // Same condition as getStartFreeTrialButtonText: a ready subscription that has a trial
        // period.
        for (Product product : LVATabUtilities.vidAppProducts) {
            if ((product.getReadyForSale().equals("yes")) && (product.getProductType().equals("subscription")) && product.hasTrialPeriod()) {
                return true;
            }
        }
        return false;
    }

    public static void showPurchaseScreen(ItemToPurchase itemToPurchase) {
        // With products for sale, the item is stored statically and
        // OnBroadScreenWithoutBrowseButton opens under the same tag purchaseVideo uses; otherwise
        // the login path runs.
        if (appHasProductsAvailableForSale()) {
            FullScreenPurchaseScreen.setItemToPurchase(itemToPurchase);
            FullScreenNavigator.open(new OnBroadScreenWithoutBrowseButton(), "PurchaseScreenWithoutFadeIn");
        }
        else
        {
            showLoginScreen();
        }
    }

    public static void showLoginScreen() {
        // Signed-in users get a no-access dialog instead of the login screen; signed-out users get
        // the login fragment created with a null argument.
        if (Utilities.userIsSignedIn()) {
            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.sorry)))
                    .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.you_dont_seem_to_have_access_to_this_video)))
                    .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        } else {
            FullScreenLoginFragment fragment = FullScreenLoginFragment.newInstanceBackToScreenWhenSuccessAPI(null);
            FullScreenNavigator.open(fragment, "Login");
        }
    }

    public static String getCurrentDateTime() {
        // Uses the US locale; "yyy" prints the full year because SimpleDateFormat shortens only a
        // two-letter year, "d" leaves the day unpadded, and "zz" gives the short time zone name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-d HH:mm:ss zz", Locale.US);
        String currentDateTime = dateFormat.format(Calendar.getInstance().getTime());
        return currentDateTime;
    }
}
