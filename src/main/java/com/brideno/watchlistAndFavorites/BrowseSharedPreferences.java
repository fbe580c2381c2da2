/*
 * Keeps the device copy of the favourite and watchlist video ids in the app's package-named
 * SharedPreferences, one comma-joined string per list. Reads split that string, while put and
 * delete rebuild it through an ordered set and write it back with apply. The next read therefore
 * sees a change at once, while the disk write happens later.
 */
package com.brideno.watchlistAndFavorites;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The favourite and watchlist video ids kept on the device, each list as one comma-separated text.
 */
public class BrowseSharedPreferences {
    private static final String FAVOURITES = "FavouriteVideoIds";
    private static final String WATCHLIST = "WatchlistVideoIds";
    private final SharedPreferences preferences;

    public BrowseSharedPreferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    // An empty list gives one empty id.
    public String[] getFavoriteVideoIds() {
        return get(FAVOURITES);
    }

    public String[] getWatchlistVideoIds() {
        return get(WATCHLIST);
    }

    public void updateFavoriteVideo(Set<String> videoIds) {
        update(FAVOURITES, videoIds);
    }

    public void updateWatchlistVideo(Set<String> videoIds) {
        update(WATCHLIST, videoIds);
    }

    public void putFavoriteVideo(String videoId) {
        put(FAVOURITES, videoId);
    }

    public void putWatchlistVideo(String videoId) {
        put(WATCHLIST, videoId);
    }

    public void deleteFavoriteVideo(String videoId) {
        delete(FAVOURITES, videoId);
    }

    public void deleteWatchVideo(String videoId) {
        delete(WATCHLIST, videoId);
    }

    public void clearCacheFavorite() {
        preferences.edit().remove(FAVOURITES).apply();
    }

    public void clearCacheWatchList() {
        preferences.edit().remove(WATCHLIST).apply();
    }

    private String[] get(String key) {
        // Splitting "a,b" gives ["a", "b"], so an id that itself holds a comma would come back as
        // two ids.
        return preferences.getString(key, "").split(",");
    }

    private void update(String key, Collection<String> videoIds) {
        // Ids are joined in the collection's iteration order, which put and delete keep by passing
        // a LinkedHashSet.
        preferences.edit().putString(key, TextUtils.join(",", videoIds)).apply();
    }

    private void put(String key, String videoId) {
        // The ordered set keeps the stored order and ignores a repeat, so putting b into "a,b"
        // stores "a,b" again.
        Set<String> videoIds = new LinkedHashSet<>(Arrays.asList(get(key)));
        videoIds.add(videoId);
        update(key, videoIds);
    }

    private void delete(String key, String videoId) {
        Set<String> videoIds = new LinkedHashSet<>(Arrays.asList(get(key)));
        videoIds.remove(videoId);
        update(key, videoIds);
    }
}
