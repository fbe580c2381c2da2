/*
 * Wraps the parent repository's networked favourites and watchlist calls with a two-level local
 * store. Each list has an in-memory id set, held through a SoftReference so it can be reclaimed,
 * backed by a shared-preferences copy. Puts and deletes change the local store before the request
 * goes out and undo the change if the request fails, so the list looks updated at once. Reads are
 * answered locally once a fetch has filled the store and set the matching isCached flag; otherwise
 * they go to the network and the result refills both levels. setupContext must run before any call
 * that touches preferences, because that is where the preferences wrapper is created.
 */
package com.brideno.watchlistAndFavorites;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;

public class CacheBrowseRepository extends BrowseRepository {

    /**
     * In-memory id sets, one per list, which the garbage collector may clear under memory
     * pressure; after that, every method here falls back to the shared-preferences copy, and
     * nothing in this class recreates the sets.
     */
    protected SoftReference<HashSet<String>> cacheWatchlist;
    protected SoftReference<HashSet<String>> cacheFavorite;
    /**
     * Set only when a fetch returned a non-empty list and it was stored; while true, the get
     * methods answer locally and make no request, and resetCache sets both back to false.
     */
    protected boolean isCachedWatchList = false;
    protected boolean isCachedFavorite = false;
    /**
     * Null until setupContext runs; the clear helpers report false while it is null.
     */
    protected BrowseSharedPreferences browseSharedPreferences;
    protected static boolean isStoreCacheWatchlistAndFavorite = true;
    /**
     * Kept alongside the parent's copy because the delete methods take no id argument and act on
     * this one; setVideoId updates both.
     */
    private String videoId;


    protected CacheBrowseRepository(String videoId) {
        super(videoId);
        this.videoId = videoId;
        cacheFavorite = new SoftReference<>(new HashSet<String>());
        cacheWatchlist = new SoftReference<>(new HashSet<String>());
    }

    @Override
    public void setupContext(Context mContext) {
        super.setupContext(mContext);
        // The put, delete and cached-read paths may all read or write preferences through this
        // wrapper, so it has to exist before any of them run.
        browseSharedPreferences = new BrowseSharedPreferences(mContext);
    }

    @Override
    public void setVideoId(String videoId) {
        super.setVideoId(videoId);
        this.videoId = videoId;
    }

    // The local cache is updated first and rolled back if the request fails.
    @Override
    public String putFavourites(String videoId, final Response.Listener<FavouritesResponse> success, final Response.ErrorListener errorListener) {
        // Snapshot taken before the local write so that the rollback removes the id only when this
        // call added it; if the video was already a favourite, a failed request leaves it in
        // place.
        final boolean wasFavorite = isStoredFavorite(videoId);
        onPutFavorite(videoId);
        return super.putFavourites(videoId, new Response.Listener<FavouritesResponse>() {
            @Override
            public void onResponse(FavouritesResponse response) {
                success.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!wasFavorite) {
                    onDeleteFavorite(videoId);
                }
                errorListener.onErrorResponse(error);
            }
        });
    }

    @Override
    public String putWatchList(String videoId, final Response.Listener<WatchlistResponse> success, final Response.ErrorListener errorListener) {
        // Same snapshot-and-rollback scheme as putFavourites, applied to the watchlist.
        final boolean wasInWatchList = isStoredWatchList(videoId);
        onPutWatchList(videoId);
        return super.putWatchList(videoId, new Response.Listener<WatchlistResponse>() {
            @Override
            public void onResponse(WatchlistResponse response) {
                success.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!wasInWatchList) {
                    onDeleteWatchList(videoId);
                }
                errorListener.onErrorResponse(error);
            }
        });
    }

    @Override
    public void deleteFavourites(final Callback callback) {
        // Removed locally before the request so the change shows at once; the id is the one given
        // to the constructor or setVideoId.
        onDeleteFavorite(videoId);
        super.deleteFavourites(new Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // The caller's onFailure runs before the id is restored, so during that callback
                // the local store still shows the video as deleted.
                callback.onFailure(call, t);
                onPutFavorite(videoId);
            }
        });
    }

    @Override
    public void deleteWatchList(final Callback callback) {
        // Same optimistic delete as deleteFavourites, using the stored videoId.
        onDeleteWatchList(videoId);
        super.deleteWatchList(new Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callback.onFailure(call, t);
                onPutWatchList(videoId);
            }
        });
    }

    @Override
    public void getFavourites(final Response.Listener<FavouritesResponse> success, final Response.ErrorListener errorListener) {
        // Once a fetch has filled the cache, the listener is called synchronously on the calling
        // thread with no request made, and the error listener is not used on this path.
        if (isCachedFavorite()) {
            success.onResponse(getFavouritesResponseFromCache());
        } else {
            super.getFavourites(new Response.Listener<FavouritesResponse>() {
                @Override
                public void onResponse(FavouritesResponse response) {
                    // The caller is notified first and the response is then copied into both local
                    // stores, which sets isCachedFavorite when anything was stored.
                    success.onResponse(response);
                    onCacheFavourites(response);
                }
            }, errorListener);
        }
    }

    @Override
    public void getWatchList(final Response.Listener<WatchlistResponse> success, Response.ErrorListener errorListener) {
        // Mirrors getFavourites for the watchlist.
        if (isCachedWatchList()) {
            success.onResponse(getWatchListResponseFromCache());
        } else {
            super.getWatchList(new Response.Listener<WatchlistResponse>() {
                @Override
                public void onResponse(WatchlistResponse response) {
                    success.onResponse(response);
                    onCacheWatchList(response);
                }
            }, errorListener);
        }
    }

    /**
     * Builds a response from the in-memory set while it exists, and from shared preferences once
     * the soft reference has been cleared; each entry carries only an id.
     */
    private FavouritesResponse getFavouritesResponseFromCache() {
        if (isFavoriteCacheCreated()) {
            FavouritesResponse favouritesResponse = new FavouritesResponse();
            List<BrowseResponse> responses = new ArrayList<>();
            // get() is called again rather than relying on the earlier check, because the
            // collector can clear the reference in between; a null here also falls back to
            // preferences.
            Set<String> idSet = cacheFavorite.get();
            if (idSet != null) {
                Log.d(TAG, "getFavouritesResponseFromCache: size" + idSet.size());
                for (String id : idSet) {
                    responses.add(new BrowseResponse(id));
                    Log.d(TAG, "getFavouritesResponseFromCache: " + id);
                }
                favouritesResponse.responses = responses;
            } else {
                return getFavouritesResponse();
            }
            return favouritesResponse;
        }
        return getFavouritesResponse();
    }

    @NonNull
    private FavouritesResponse getFavouritesResponse() {
        // Reads the persisted ids, skips empty strings and gathers them in a HashSet before
        // copying them to a list, so the result's order follows hash iteration rather than the
        // stored order.
        String[] favoriteVideoIds = browseSharedPreferences.getFavoriteVideoIds();
        FavouritesResponse favouritesResponse = new FavouritesResponse();
        Set<BrowseResponse> mFavouriteResponse = new HashSet<>();
        Log.d(TAG, "getFavouritesResponseFromCache: sharePreferences");
        for (String id : favoriteVideoIds) {
            if (!TextUtils.isEmpty(id)) {
                mFavouriteResponse.add(new BrowseResponse(id));
                Log.d(TAG, "getFavouritesResponseFromCache: sharePreferences" + id);
            }
        }
        List<BrowseResponse> favouriteResponses = new ArrayList<>();
        favouriteResponses.addAll(mFavouriteResponse);
        favouritesResponse.responses = favouriteResponses;
        return favouritesResponse;
    }

    /**
     * Same in-memory-then-preferences lookup as getFavouritesResponseFromCache, for the watchlist.
     */
    private WatchlistResponse getWatchListResponseFromCache() {
        if (isWatchCacheCreated()) {
            WatchlistResponse watchlistResponse = new WatchlistResponse();
            List<BrowseResponse> responses = new ArrayList<>();
            Set<String> idSet = cacheWatchlist.get();
            if (idSet != null) {
                Log.d(TAG, "getWatchListResponseFromCache: size" + idSet.size());
                for (String id : idSet) {
                    responses.add(new BrowseResponse(id));
                    Log.d(TAG, "getWatchListResponseFromCache: " + id);
                }
                watchlistResponse.responses = responses;
            } else {
                return getWatchlistResponse();

            }
            return watchlistResponse;
        }
        return getWatchlistResponse();
    }

    @NonNull
    private WatchlistResponse getWatchlistResponse() {
        // Same preference-based build as getFavouritesResponse, using the watchlist ids.
        String[] watchlistVideoIds = browseSharedPreferences.getWatchlistVideoIds();
        WatchlistResponse watchlistResponse = new WatchlistResponse();
        Set<BrowseResponse> mWatchlistResponse = new HashSet<>();
        Log.d(TAG, "getWatchListResponseFromCache:  ");
        for (String id : watchlistVideoIds) {
            if (!TextUtils.isEmpty(id)) {
                mWatchlistResponse.add(new BrowseResponse(id));
                Log.d(TAG, "getWatchListResponseFromCache: sharePreferences" + id);
            }
        }
        List<BrowseResponse> watchlistVideoResponses = new ArrayList<>();
        watchlistVideoResponses.addAll(mWatchlistResponse);
        watchlistResponse.responses = watchlistVideoResponses;
        return watchlistResponse;
    }

    /**
     * True only while the soft-referenced set is still reachable; every read and write here
     * branches on this to choose between the in-memory set and direct preference calls.
     */
    protected boolean isFavoriteCacheCreated() {
        return cacheFavorite != null && cacheFavorite.get() != null;
    }

    private boolean isWatchCacheCreated() {
        return cacheWatchlist != null && cacheWatchlist.get() != null;
    }

    public boolean isCachedWatchList() {
        return isCachedWatchList;
    }

    public boolean isCachedFavorite() {
        return isCachedFavorite;
    }

    /**
     * Answers from the in-memory set if present, otherwise from the persisted array; the put
     * methods use it to decide whether a failed request should roll back.
     */
    private boolean isStoredFavorite(String videoId) {
        if (isFavoriteCacheCreated()) {
            return cacheFavorite.get().contains(videoId);
        }
        return Arrays.asList(browseSharedPreferences.getFavoriteVideoIds()).contains(videoId);
    }

    private boolean isStoredWatchList(String videoId) {
        if (isWatchCacheCreated()) {
            return cacheWatchlist.get().contains(videoId);
        }
        return Arrays.asList(browseSharedPreferences.getWatchlistVideoIds()).contains(videoId);
    }

    /**
     * With the in-memory set alive, the set is changed and then written whole to preferences so
     * both hold the same ids; without it, only the single id is removed from preferences.
     */
    private void onDeleteWatchList(String videoId) {
        if (isWatchCacheCreated()) {
            cacheWatchlist.get().remove(videoId);
            browseSharedPreferences.updateWatchlistVideo(cacheWatchlist.get());

        } else {
            browseSharedPreferences.deleteWatchVideo(videoId);
        }
    }

    private void onDeleteFavorite(String videoId) {
        if (isFavoriteCacheCreated()) {
            cacheFavorite.get().remove(videoId);
            browseSharedPreferences.updateFavoriteVideo(cacheFavorite.get());
        } else {
            browseSharedPreferences.deleteFavoriteVideo(videoId);
        }
    }

    /**
     * Adding to the set ignores duplicates, so putting an id that is already present leaves the
     * set unchanged before it is rewritten to preferences.
     */
    private void onPutWatchList(String videoId) {
        if (isWatchCacheCreated()) {
            cacheWatchlist.get().add(videoId);
            browseSharedPreferences.updateWatchlistVideo(cacheWatchlist.get());
        } else {
            browseSharedPreferences.putWatchlistVideo(videoId);
        }
    }

    /**
     * Favourites counterpart of onPutWatchList, with the same set-or-preferences branch.
     */
    private void onPutFavorite(String videoId) {
        if (isFavoriteCacheCreated()) {
            cacheFavorite.get().add(videoId);
            browseSharedPreferences.updateFavoriteVideo(cacheFavorite.get());
        } else {
            browseSharedPreferences.putFavoriteVideo(videoId);
        }
    }

    private void onCacheFavourites(FavouritesResponse response) {
        // A null or empty result stores nothing and leaves isCachedFavorite false, so the next
        // getFavourites call goes to the network again.
        if (response == null || response.responses.size() == 0) {
            return;
        }
        List<BrowseResponse> watchVideoList = response.responses;
        // The in-memory set is emptied and refilled from the response, which replaces anything
        // added locally since the last fetch.
        if (clearFavoriteSoftPreference()) {
            Log.d(TAG, "onCacheFavourites: size" + cacheFavorite.get().size());
            for (BrowseResponse browseResponse : watchVideoList) {
                // A non-zero videoId is used as its decimal string, so 42 becomes "42"; otherwise
                // the id is derived from sourceVideoId by Utilities, and an empty result skips the
                // entry.
                String videoId = browseResponse.videoId != 0 ? String.valueOf(browseResponse.videoId) : Utilities.getVideoIdFromSourceId(String.valueOf(browseResponse.sourceVideoId));
                if (!TextUtils.isEmpty(videoId))
                    cacheFavorite.get().add(videoId);
            }
            isCachedFavorite = true;
        }
        // Preferences are cleared and refilled with the same ids; the flag is set if either store
        // was refilled, so a reclaimed in-memory set alone does not stop caching.
        if (clearFavoriteSharePreference()) {
            for (BrowseResponse browseResponse : watchVideoList) {
                String videoId = browseResponse.videoId != 0 ? String.valueOf(browseResponse.videoId) : Utilities.getVideoIdFromSourceId(String.valueOf(browseResponse.sourceVideoId));
                if (!TextUtils.isEmpty(videoId))
                    browseSharedPreferences.putFavoriteVideo(videoId);
            }
            isCachedFavorite = true;
        }

    }

    /**
     * Same two-store refill as onCacheFavourites, applied to the watchlist.
     */
    private void onCacheWatchList(WatchlistResponse response) {
        if (response == null || response.responses.size() == 0) {
            return;
        }
        Log.d(TAG, "onCacheWatchList: ");
        List<BrowseResponse> watchVideoList = response.responses;
        if (clearWatchlistSoftPreference()) {
            Log.d(TAG, "onCacheWatchList: size " + cacheWatchlist.get().size());
            for (BrowseResponse browseResponse : watchVideoList) {
                String videoId = (browseResponse.videoId) != 0 ? String.valueOf(browseResponse.videoId) : Utilities.getVideoIdFromSourceId(String.valueOf(browseResponse.sourceVideoId));
                if (!TextUtils.isEmpty(videoId))
                    cacheWatchlist.get().add(videoId);
            }
            isCachedWatchList = true;
        }
        if (clearWatchlistSharePreference()) {
            for (BrowseResponse browseResponse : watchVideoList) {
                String videoId = (browseResponse.videoId) != 0 ? String.valueOf(browseResponse.videoId) : Utilities.getVideoIdFromSourceId(String.valueOf(browseResponse.sourceVideoId));
                if (!TextUtils.isEmpty(videoId))
                    browseSharedPreferences.putWatchlistVideo(videoId);
            }
            isCachedWatchList = true;
        }
    }

    /**
     * Clearing both flags makes the next get go to the network, and both stores are emptied so
     * stale ids cannot be read in the meantime.
     */
    public void resetCache() {
        Log.d(TAG, "resetCache: ");
        isCachedWatchList = false;
        isCachedFavorite = false;
        clearFavoriteSharePreference();
        clearWatchlistSharePreference();
        clearWatchlistSoftPreference();
        clearFavoriteSoftPreference();
    }

    /**
     * Returns whether the in-memory set existed and was emptied; onCacheWatchList refills the set
     * only when this is true.
     */
    private boolean clearWatchlistSoftPreference() {
        if (cacheWatchlist != null && cacheWatchlist.get() != null) {
            cacheWatchlist.get().clear();
            Log.d(TAG, "resetCache: cacheWatchlist");
            return true;
        }
        return false;
    }

    private boolean clearFavoriteSoftPreference() {
        if (cacheFavorite != null && cacheFavorite.get() != null) {
            cacheFavorite.get().clear();
            Log.d(TAG, "resetCache: cacheFavorite");
            return true;
        }
        return false;
    }

    /**
     * Returns false while setupContext has not run, in which case nothing is cleared and
     * onCacheWatchList skips the preference refill.
     */
    private boolean clearWatchlistSharePreference() {
        if (browseSharedPreferences != null) {
            browseSharedPreferences.clearCacheWatchList();
            return true;
        }
        return false;
    }

    private boolean clearFavoriteSharePreference() {
        if (browseSharedPreferences != null) {
            browseSharedPreferences.clearCacheFavorite();
            return true;
        }
        return false;
    }
}
