/*
 * Fills in the titles and running times of YouTube videos. On each call, loadDurationsAndTitles
 * gathers YouTube ids from LVATabUtilities.vidAppVideos and vidAppTabs and skips any id still in
 * the static requested set. It sends the rest to the YouTube Data API in groups of up to 50 on
 * LVATabUtilities.volleyRequestQueue, so that queue must already exist. Each answered item updates
 * every matching Video, or adds a new Video keyed by its YouTube id, and then leaves requested. A
 * failed request releases its whole group so a later call asks again.
 */
package com.brideno.core;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the titles and running times of YouTube videos from the YouTube Data API (properties
 * YouTubeApiBaseURL, YouTubeApiKey): videos of source "YouTube" that lack them, and the video items of
 * YouTube tabs that have no video yet (the item's child id is the YouTube id).
 */
public class IntegrationYouTube {
    // Ids asked for and not answered yet, or unknown to YouTube: the 1-second polling asks for each once.
    private static final Set<String> requested = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static void loadDurationsAndTitles() {
        Set<String> ids = new LinkedHashSet<>();
        for (Video video : LVATabUtilities.vidAppVideos.values()) {
            // Only YouTube videos missing either field are asked for; once both are filled the
            // video drops out of later calls.
            if (video.getDataSource().equals("YouTube") && (video.getTitle().isEmpty() || video.getDurationSeconds().isEmpty())) {
                ids.add(video.getSourceId());
            }
        }
        for (Tab tab : LVATabUtilities.vidAppTabs.values()) {
            for (TabItem item : tab.getTabItems().values()) {
                // An item counts as YouTube if either its tab or the item itself has that source.
                // It is only asked for while no Video is stored under its child id, which is the
                // key the response handler uses for new entries.
                if (item.getType().equals("video") && (tab.getDataSource().equals("YouTube") || item.getDataSource().equals("YouTube"))
                        && !LVATabUtilities.vidAppVideos.containsKey(item.getChildId())) {
                    ids.add(item.getChildId());
                }
            }
        }
        List<String> batch = new ArrayList<>();
        for (String id : ids) {
            // add returns false for an id still pending, so repeated calls never send an id twice.
            // Ids the API does not return stay in requested and are not asked for again.
            if (requested.add(id)) batch.add(id);
            // the API takes at most 50 ids a request
            if (batch.size() == 50) {
                request(batch);
                batch = new ArrayList<>();
            }
        }
        if (!batch.isEmpty()) request(batch);
    }

    private static void request(final List<String> ids) {
        // The ids are comma-joined into one id parameter, for example "a1,b2,c3".
        String url = LVATabUtilities.getAppProperty("YouTubeApiBaseURL") + "videos?part=snippet,contentDetails&id=" + TextUtils.join(",", ids)
                + "&key=" + LVATabUtilities.getAppProperty("YouTubeApiKey");
        LVATabUtilities.volleyRequestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray items = response.optJSONArray("items");
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    String id = item.optString("id");
                    JSONObject snippet = item.optJSONObject("snippet");
                    String seconds = seconds(item.optJSONObject("contentDetails").optString("duration"));
                    // Every stored video with this source id is updated, not just the first,
                    // because several entries can share one YouTube id.
                    boolean found = false;
                    for (Video video : LVATabUtilities.vidAppVideos.values()) {
                        if (video.getDataSource().equals("YouTube") && video.getSourceId().equals(id)) {
                            video.setTitle(snippet.optString("title"));
                            video.setDurationSeconds(seconds);
                            found = true;
                        }
                    }
                    // With no stored video, a new one is built from the snippet and keyed by the
                    // YouTube id. That key is what the tab-item check in loadDurationsAndTitles
                    // looks for, so the item is not asked for again.
                    if (!found) {
                        Video video = new Video();
                        video.setVideoId(id);
                        video.setSourceId(id);
                        video.setDataSource("YouTube");
                        video.setTitle(snippet.optString("title"));
                        video.setDescription(snippet.optString("description"));
                        video.setDurationSeconds(seconds);
                        video.setThumbnailSource(snippet.optJSONObject("thumbnails").optJSONObject("high").optString("url"));
                        LVATabUtilities.vidAppVideos.put(id, video);
                    }
                    // answered: asked again only if a reload brings the video back without them
                    requested.remove(id);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BRIDENO", "YouTube request failed - " + error);
                // Every id of the failed group is released, so the next call retries all of them.
                requested.removeAll(ids);
            }
        }));
    }

    private static final Pattern ISO_DURATION = Pattern.compile("P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");

    // "PT1H2M3S" -> "3723"; the app keeps running times in seconds.
    private static String seconds(String isoDuration) {
        Matcher matcher = ISO_DURATION.matcher(isoDuration);
        // A text not shaped like P…D…T…H…M…S, including an empty one, gives "" rather than a
        // number.
        if (!matcher.matches()) return "";
        long seconds = 0;
        int[] unit = {86400, 3600, 60, 1};
        for (int i = 0; i < unit.length; i++) {
            // The four groups line up with the unit array. For example, "P1DT2M" matches day 1 and
            // minute 2, giving 86400 + 120 = 86520; absent groups add nothing.
            if (matcher.group(i + 1) != null) seconds += Long.parseLong(matcher.group(i + 1)) * unit[i];
        }
        return String.valueOf(seconds);
    }
}
