/*
 * Reads VHX data on demand through the string commands of getVHXData. Collection and product tabs
 * are filled with items. Nested collections become tabs of their own and load their items
 * recursively. Videos are stored in vidAppVideos. The customer check marks owned products as
 * purchased and records whether any is a subscription, which getVHXSubscriptionTabId then relies
 * on. All requests go through send, which prefixes VHXApiBaseURL, adds the configured
 * Authorization value and, on failure, logs and calls fail on a listener when one is given.
 */
package com.brideno.core;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads VHX collections and products into the app's tabs and videos, the signed-in customer's
 * products and comments, from the VHX API (property VHXApiBaseURL, HTTP Basic auth from
 * VHXHttpBasicAuthCredentials). VHX videos and collections keep their VHX ids.
 */
public class IntegrationVHX {

    /**
     * Serves both as the result callback of postComment and as the failure hook that send calls.
     * fail carries no detail.
     */
    public interface ListenerResponse<T> {
        void success(T object);

        void fail();
    }

    // Set from the signed-in customer's products: whether one of them is a subscription.
    private static boolean customerHasSubscription = false;

    /**
     * "checkVHXPurchasedProducts": marks the signed-in customer's products as purchased.
     * "itemsForCollection<tabId>" / "itemsForProduct<tabId>": fills that tab from the VHX
     * collection / product named by its sourceId.
     */
    public static void getVHXData(String command) {
        // Uses the stored external customer id in the path "customers/<id>".
        if (command.equals("checkVHXPurchasedProducts")) {
            get("customers/" + Utilities.getExternalCustomerID(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONArray products = embedded(response, "products");
                    // Reset before the loop, so a customer who no longer holds a subscription
                    // reads false after the next check.
                    customerHasSubscription = false;
                    for (int i = 0; i < products.length(); i++) {
                        // The |= keeps the flag true once any product has type "subscription".
                        customerHasSubscription |= products.optJSONObject(i).optString("type").equals("subscription");
                        Product product = Utilities.getProductFromSourceId(products.optJSONObject(i).optString("id"));
                        if (product != null) product.setPurchasedExternal(true);
                    }
                    Utilities.updatePurchasedValuesAndRefresh();
                }
            }, null);
        } else if (command.startsWith("itemsForCollection")) {
            // The rest of the command is the tab id, so "itemsForCollection55" loads tab "55".
            loadCollectionItems(command.substring("itemsForCollection".length()));
        } else if (command.startsWith("itemsForProduct")) {
            final Tab tab = LVATabUtilities.vidAppTabs.get(command.substring("itemsForProduct".length()));
            // An unknown tab id is ignored, and no request is sent.
            if (tab == null) return;
            get("collections?product=" + tab.getSourceId(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The product's collections become the tab's items. tabItems registers each
                    // one as a tab and starts loading its own items.
                    tab.setTabItems(tabItems(tab.getTabId(), embedded(response, "collections")));
                }
            }, null);
        }
    }

    // The subscription collection tab, once the signed-in customer is known to hold a subscription.
    public static String getVHXSubscriptionTabId() {
        // Returns "" when the last customer check found no subscription or when no tab has
        // VHXTabType "SubscriptionCollection". Otherwise the first match in the map's iteration
        // order wins.
        if (customerHasSubscription) {
            for (Tab tab : LVATabUtilities.vidAppTabs.values()) {
                if ("SubscriptionCollection".equals(tab.getProperties().get("VHXTabType"))) {
                    return tab.getTabId();
                }
            }
        }
        return "";
    }

    /**
     * Posts the comment as the stored external customer. The listener gets a Comment built from
     * the response, or fail through send's error path.
     */
    public static void postComment(String videoId, String text, final ListenerResponse<Comment> listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("video", videoId);
            body.put("customer", Utilities.getExternalCustomerID());
            body.put("content", text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        send(Request.Method.POST, "comments", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The author's name and medium thumbnail come from the customer embedded in the
                // response.
                JSONObject customer = response.optJSONObject("_embedded").optJSONObject("customer");
                Comment comment = new Comment();
                comment.name = customer.optString("name");
                comment.medium = customer.optJSONObject("thumbnail").optString("medium");
                comment.content = response.optString("content");
                comment.updated_at = response.optString("updated_at");
                listener.success(comment);
            }
        }, listener);
    }

    private static void loadCollectionItems(final String tabId) {
        final Tab tab = LVATabUtilities.vidAppTabs.get(tabId);
        // No request is made for an unknown tab id.
        if (tab == null) return;
        get("collections/" + tab.getSourceId() + "/items", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                tab.setTabItems(tabItems(tabId, embedded(response, "items")));
            }
        }, null);
    }

    // Videos go into vidAppVideos with the product that holds their tab; collections become tabs
    // (id = VHX id) whose items load in turn.
    private static Map<String, TabItem> tabItems(String tabId, JSONArray entities) {
        Map<String, TabItem> tabItems = new HashMap<>();
        // The tab must be in vidAppTabs, which both callers check first. Each video takes the
        // first entry of this list as its product id, or "" when the list is empty.
        List<String> products = Utilities.itemBundleOptions(LVATabUtilities.vidAppTabs.get(tabId).getType(), tabId);
        for (int i = 0; i < entities.length(); i++) {
            JSONObject entity = entities.optJSONObject(i);
            String id = entity.optString("id");
            TabItem tabItem = new TabItem();
            tabItem.setTabId(tabId);
            tabItem.setChildId(id);
            // Positions are 1-based: the first entity gets "1".
            tabItem.setPosition(String.valueOf(i + 1));
            tabItem.setDataSource("VHX");
            JSONObject thumbnail = entity.optJSONObject("thumbnail");
            // Any entity_type other than "video" is treated as a collection.
            if (entity.optString("entity_type").equals("video")) {
                // A fresh Video replaces any earlier one with this id, so fields not set here are
                // not carried over.
                Video video = new Video();
                video.setVideoId(id);
                video.setSourceId(id);
                video.setDataSource("VHX");
                video.setProductId(products.isEmpty() ? "" : products.get(0));
                video.setTitle(entity.optString("title"));
                video.setDescription(entity.optString("description"));
                video.setDurationSeconds(entity.optJSONObject("duration").optString("seconds"));
                for (String size : new String[]{"small", "medium", "large"}) {
                    video.getThumbnails().put(size, thumbnail.optString(size));
                }
                video.setThumbnailSource(thumbnail.optString("large"));
                LVATabUtilities.vidAppVideos.put(id, video);
                tabItem.setType("video");
            } else {
                Tab collection = new Tab();
                collection.setTabId(id);
                collection.setSourceId(id);
                collection.setName(entity.optString("name"));
                collection.setDescription(entity.optString("description"));
                collection.setType("collection");
                collection.setDataSource("VHX");
                collection.setThumbnailSource(thumbnail.optString("large"));
                // The collection tab is keyed by its bare VHX id. loadCollectionItems then fills
                // it with its own request, and collections inside it load in turn.
                LVATabUtilities.vidAppTabs.put(id, collection);
                tabItem.setType("collection");
                // items_count is kept on the item as text, before the collection's own items have
                // loaded.
                tabItem.setVhxItemsCount(entity.optString("items_count"));
                loadCollectionItems(id);
            }
            tabItems.put(id, tabItem);
        }
        return tabItems;
    }

    private static JSONArray embedded(JSONObject response, String name) {
        JSONObject embedded = response.optJSONObject("_embedded");
        // A missing _embedded object or list yields an empty array, so callers can loop without
        // null checks.
        JSONArray list = embedded == null ? null : embedded.optJSONArray(name);
        return list == null ? new JSONArray() : list;
    }

    private static void get(String path, Response.Listener<JSONObject> listener, ListenerResponse<?> failure) {
        send(Request.Method.GET, path, null, listener, failure);
    }

    private static void send(int method, final String path, JSONObject body, Response.Listener<JSONObject> listener, final ListenerResponse<?> failure) {
        // The URL is VHXApiBaseURL plus the path, for example the base plus "collections/7/items".
        LVATabUtilities.volleyRequestQueue.add(new JsonObjectRequest(method, LVATabUtilities.getAppProperty("VHXApiBaseURL") + path, body, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BRIDENO", "VHX request failed - " + path + " - " + error);
                // Only a listener passed in hears of failures. The GET calls in this class pass
                // null, so their failures are only logged.
                if (failure != null) failure.fail();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The property is sent unchanged as the header value. No encoding and no "Basic "
                // prefix is added here.
                headers.put("Authorization", LVATabUtilities.getAppProperty("VHXHttpBasicAuthCredentials"));
                return headers;
            }
        });
    }
}
