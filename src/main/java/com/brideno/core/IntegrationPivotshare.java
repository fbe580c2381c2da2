/*
 * Talks to the Pivotshare REST API through one helper, send, which prefixes PivotshareApiBaseURL
 * and adds the bearer token saved by the login call. getChannelData sends four requests at once,
 * each adding to the shared vidAppTabs, vidAppVideos, featureMedia or latestMedia. A static
 * counter runs the given Runnable when the fourth answer or failure arrives. The group tabs
 * created there are filled later by getGroupMedia. Every media record passes through video, which
 * merges it into the stored Video with the same id. getCustomer logs in, saves the token and marks
 * subscribed products as purchased.
 */
package com.brideno.core;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads a Pivotshare channel (property PivotshareApiBaseURL, channel LVATabUtilities.getSourceChannelId())
 * into the app's tabs and videos, and signs its customers in.
 */
public class IntegrationPivotshare {
    /**
     * Stored as the data source on every tab, tab item and video this class builds.
     */
    public static final String PIVOT_SHARE = "Pivotshare";
    public static final String SUBSCRIPTION = "subscription";
    public static final String RESULT_USER_ACTIVE = "active";

    // The app is shown once the channel's first responses are all in (MainActivity resets both).
    public static int numberOfResponsesReceived = 0;
    /**
     * Matches the four get calls in getChannelData. Adding or removing one of those calls needs
     * this value changed too, or onLoaded runs at the wrong time or never, because
     * responseReceived tests for equality.
     */
    public static int numberOfResponsesRequired = 4;

    /**
     * A CopyOnWriteArrayList, so iterating it never throws ConcurrentModificationException while
     * the features response clears and refills it.
     */
    public static List<Feature> featureMedia = new CopyOnWriteArrayList<>();
    /**
     * Keyed by video id, which holds no order. Each Video's tabItemPosition carries its 1-based
     * place in the response instead.
     */
    public static Map<String, Video> latestMedia = new ConcurrentHashMap<>();

    /**
     * Success gets a response body, or the account status for getCustomer. Fail gets the server's
     * error body or the error's text.
     */
    public interface ListenerResponse {
        void success(String response);

        void fail(String response);
    }

    /**
     * The first load: the channel with its categories and authors, its featured media, its latest
     * media and its collections. onLoaded runs when the last of the four has answered.
     */
    public static void getChannelData(final Runnable onLoaded) {
        // All four paths share this prefix, for example "channels/123" for source channel id 123.
        String channel = "channels/" + LVATabUtilities.getSourceChannelId();
        get(channel, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // These channel fields are copied into appProperties as strings. A missing key
                // becomes "" through optString.
                for (String key : new String[]{"description_short", "description_long", "show_index_collections", "show_index_top_collections"}) {
                    LVATabUtilities.appProperties.put(key, response.optString(key));
                }
                // Tab ids are prefixed with their type, so a category and an author sharing id 7
                // become "category7" and "author7" and do not overwrite each other.
                addTabs(response.optJSONArray("categories"), "category");
                addTabs(response.optJSONArray("authors"), "author");
                responseReceived(onLoaded);
            }
        }, countAs(onLoaded));
        get(channel + "/features", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The array is turned back into text for Gson. If "features" is absent,
                // String.valueOf gives "null", Gson returns null, and the null check below handles
                // it.
                List<Feature> features = new Gson().fromJson(String.valueOf(response.optJSONArray("features")), new TypeToken<List<Feature>>() {}.getType());
                featureMedia.clear();
                // The home tab's carousel item names this tab; its pages are featureMedia.
                Tab featured = new Tab();
                featured.setTabId("featuredMediaTab");
                featured.setDataSource(PIVOT_SHARE);
                // The tab is put in before the features are checked, so it exists even when the
                // response has none.
                LVATabUtilities.vidAppTabs.put(featured.getTabId(), featured);
                if (features != null) {
                    featureMedia.addAll(features);
                    for (Feature feature : features) {
                        // Only "media" features whose video is not stored yet are fetched. Each
                        // fetch is its own request and does not count toward the four.
                        if (feature.getFeatureType().equals("media") && !LVATabUtilities.vidAppVideos.containsKey(String.valueOf(feature.getVideoId()))) {
                            getMedia(String.valueOf(feature.getVideoId()), null);
                        }
                    }
                }
                responseReceived(onLoaded);
            }
        }, countAs(onLoaded));
        get(channel + "/media?limit=20", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray media = response.optJSONArray("media");
                // Cleared only once the answer arrives, so a failed request leaves the previous
                // list in place.
                latestMedia.clear();
                for (int i = 0; media != null && i < media.length(); i++) {
                    Video video = video(media.optJSONObject(i));
                    // Positions are 1-based: the first record gets "1".
                    video.setTabItemPosition(String.valueOf(i + 1));
                    latestMedia.put(video.getVideoId(), video);
                }
                responseReceived(onLoaded);
            }
        }, countAs(onLoaded));
        get(channel + "/collections", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                addTabs(response.optJSONArray("collections"), "collection");
                responseReceived(onLoaded);
            }
        }, countAs(onLoaded));
    }

    public static void getCollectionMedia(String tabId) {
        getGroupMedia("collections", tabId, null);
    }

    public static void getAuthorMedia(String tabId) {
        getGroupMedia("authors", tabId, null);
    }

    public static void getCategoryMedia(String categoryTabId, ListenerResponse listener) {
        getGroupMedia("categories", categoryTabId, listener);
    }

    // Refreshes one video with its chapters and, when the customer may watch it, its files.
    public static void getMedia(String videoId, final ListenerResponse listener) {
        get("media/" + videoId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // video has already stored the record in vidAppVideos. Within this class,
                // isLoadData is set only here, after a single-media request, and never by list
                // responses.
                video(response.optJSONObject("media")).isLoadData = true;
                if (listener != null) listener.success(response.toString());
            }
        }, failTo(listener));
    }

    // Signs a customer of the channel (default: the app's) in; success gets the account's status.
    public static void getCustomer(String channelId, final String email, String password, final ListenerResponse listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("password", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty channelId selects the app's own source channel.
        String channel = channelId.isEmpty() ? LVATabUtilities.getSourceChannelId() : channelId;
        send(Request.Method.POST, "channels/" + channel + "/login", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject user = response.optJSONObject("user");
                // The token is saved first, so the Authorization header of every later send
                // carries it.
                saveAccessToken(response.optString("access_token"));
                Utilities.saveCustomerEmail(email);
                Utilities.saveExternalCustomerID(user.optString("id"));
                JSONArray subscriptions = user.optJSONArray("subscriptions");
                // Each entry is a source product id, and ids with no matching app product are
                // skipped. This loop only switches products on, never off.
                for (int i = 0; subscriptions != null && i < subscriptions.length(); i++) {
                    Product product = Utilities.getProductFromSourceId(subscriptions.optString(i));
                    if (product != null) product.setPurchasedExternal(true);
                }
                Utilities.updatePurchasedValuesAndRefresh();
                // The listener gets the status text, which callers can compare with
                // RESULT_USER_ACTIVE.
                listener.success(user.optString("status"));
            }
        }, failTo(listener));
    }

    public static void saveAccessToken(String accessToken) {
        // commit writes synchronously, so the token is in the preferences before the next
        // request's getHeaders reads the same key.
        LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).edit().putString("PivotshareAccessToken", accessToken).commit();
    }

    private static void responseReceived(Runnable onLoaded) {
        // Both successes and failures (through countAs) land here. With the required count at 4,
        // onLoaded runs on the fourth call and not again until the counter is reset.
        numberOfResponsesReceived++;
        if (numberOfResponsesReceived == numberOfResponsesRequired) {
            onLoaded.run();
        }
    }

    // Collections, categories and authors become tabs "<type><id>" that are filled on demand.
    private static void addTabs(JSONArray groups, String type) {
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            Tab tab = new Tab();
            // The group id alone goes into sourceId, because the tab id carries the type prefix.
            // For example, collection 12 becomes tab "collection12" with sourceId "12", and
            // getGroupMedia builds its path from sourceId.
            tab.setTabId(type + group.optString("id"));
            tab.setSourceId(group.optString("id"));
            // Uses title when the group has one, otherwise name.
            tab.setName(group.has("title") ? group.optString("title") : group.optString("name"));
            // Every group kind is stored with type "collection". The real kind stays in
            // pivotshareType.
            tab.setType("collection");
            tab.setDataSource(PIVOT_SHARE);
            tab.setPivotshareType(type);
            tab.setTabItemPosition(group.optString("position"));
            tab.setThumbnailSource(group.optString("thumbnail"));
            tab.setContainVideo(true);
            tab.mediaCount = group.optInt("media_count");
            LVATabUtilities.vidAppTabs.put(tab.getTabId(), tab);
        }
    }

    private static void getGroupMedia(String path, final String tabId, final ListenerResponse listener) {
        // The tab must already exist from getChannelData. Otherwise no request is made, and only a
        // listener, if one is given, is told.
        final Tab tab = LVATabUtilities.vidAppTabs.get(tabId);
        if (tab == null) {
            if (listener != null) listener.fail("No tab " + tabId);
            return;
        }
        get(path + "/" + tab.getSourceId() + "/media", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray media = response.optJSONArray("media");
                // A new map replaces the tab's items wholesale. Items are keyed by video id, so a
                // video listed twice keeps one item, with its later position.
                Map<String, TabItem> tabItems = new HashMap<>();
                for (int i = 0; media != null && i < media.length(); i++) {
                    Video video = video(media.optJSONObject(i));
                    TabItem tabItem = new TabItem();
                    tabItem.setTabId(tabId);
                    tabItem.setChildId(video.getVideoId());
                    tabItem.setType("video");
                    tabItem.setPosition(String.valueOf(i + 1));
                    tabItem.setDataSource(PIVOT_SHARE);
                    tabItems.put(video.getVideoId(), tabItem);
                }
                tab.setTabItems(tabItems);
                if (listener != null) listener.success(response.toString());
            }
        }, failTo(listener));
    }

    // Adds or updates the video of a media record; lists leave out chapters and files, which then stay.
    private static Video video(JSONObject media) {
        String id = media.optString("id");
        // Every field this method sets is overwritten on each call, and optString gives "" for
        // missing keys.
        Video video = LVATabUtilities.vidAppVideos.containsKey(id) ? LVATabUtilities.vidAppVideos.get(id) : new Video();
        video.setVideoId(id);
        video.setSourceId(id);
        video.setDataSource(PIVOT_SHARE);
        video.setTitle(media.optString("title"));
        video.setDescription(media.optString("description"));
        video.setDurationSeconds(media.optString("duration"));
        video.setPivotsharePreviewVideoUrl(media.optString("preview_url"));
        // Only a true free flag sets the product id. A record without the flag leaves an earlier
        // "free" in place.
        if (media.optBoolean("free")) video.setProductId("free");
        JSONObject thumbnail = media.optJSONObject("thumbnail");
        if (thumbnail != null) {
            // The large size doubles as the main thumbnail. All three sizes are also kept by name.
            video.setThumbnailSource(thumbnail.optString("large"));
            for (String size : new String[]{"small", "medium", "large"}) {
                video.getThumbnails().put(size, thumbnail.optString(size));
            }
        }
        JSONArray chapters = media.optJSONArray("chapters");
        if (chapters != null) {
            Map<String, Chapter> chapterMap = new HashMap<>();
            for (int i = 0; i < chapters.length(); i++) {
                Chapter chapter = new Chapter();
                chapter.videoId = id;
                chapter.title = chapters.optJSONObject(i).optString("title");
                chapter.position = chapters.optJSONObject(i).optString("position");
                chapter.videoEntryTime = chapters.optJSONObject(i).optString("time");
                // Chapters are keyed by their position text, so two chapters with the same
                // position keep only the later one.
                chapterMap.put(chapter.position, chapter);
            }
            video.setChapters(chapterMap);
        }
        JSONArray files = media.optJSONArray("files");
        if (files != null) {
            Map<String, File> fileMap = new HashMap<>();
            for (int i = 0; i < files.length(); i++) {
                String type = files.optJSONObject(i).optString("type");
                // Files are keyed by type, such as "HLS" or "360", and a repeated type keeps its
                // last URL.
                fileMap.put(type, new File(type, files.optJSONObject(i).optString("url")));
            }
            video.setFiles(fileMap);
        }
        // The video is put back even when it was already stored, so a new Video becomes reachable
        // by id, for example from Chapter.getVideo.
        LVATabUtilities.vidAppVideos.put(id, video);
        return video;
    }

    private static Response.ErrorListener failTo(final ListenerResponse listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BRIDENO", "Pivotshare request failed - " + error);
                // Listeners get the server's error body when there is one, or the VolleyError's
                // text when no response arrived, as with a timeout or no connection.
                if (listener != null) listener.fail(error.networkResponse == null ? String.valueOf(error) : new String(error.networkResponse.data));
            }
        };
    }

    // The first load counts a failed response too, so that the app is shown with what did arrive.
    private static Response.ErrorListener countAs(final Runnable onLoaded) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is logged, and the failure counts toward the four like an answer.
                Log.e("BRIDENO", "Pivotshare request failed - " + error);
                responseReceived(onLoaded);
            }
        };
    }

    private static void get(String path, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send(Request.Method.GET, path, null, listener, errorListener);
    }

    private static void send(int method, String path, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The full URL is PivotshareApiBaseURL followed by the relative path, for example the base
        // plus "media/42".
        LVATabUtilities.volleyRequestQueue.add(new JsonObjectRequest(method, LVATabUtilities.getAppProperty("PivotshareApiBaseURL") + path, body, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The token is read on every request, so one saved by saveAccessToken applies from
                // the next request on. With none saved, no Authorization header is sent.
                String token = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).getString("PivotshareAccessToken", "");
                if (!token.isEmpty()) headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        });
    }
}
