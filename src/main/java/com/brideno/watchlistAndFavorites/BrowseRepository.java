package com.brideno.watchlistAndFavorites;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.api.GsonRequest;
import com.brideno.core.api.modules.body.BrowseBody;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;

import retrofit2.Callback;

/**
 * The signed-in customer's watchlist and favourites on the app's server
 * ({apiBaseURL}{appId}/customers/{customerId}/watchlist|favourites). Additions go through Volley,
 * removals through the delete use cases, which act on the video set with setVideoId.
 */
public class BrowseRepository extends BaseRespositiory {
    protected static final String TAG = "BrowseRepository";
    private static BrowseRepository instance;
    private String videoId;

    protected BrowseRepository(String videoId) {
        this.videoId = videoId;
    }

    public static BrowseRepository getInstance() {
        return getInstance(null);
    }

    /**
     * One repository for the app; the video id is taken when it is first created. With the cache
     * switched on, the lists are also kept on the device.
     */
    public static synchronized BrowseRepository getInstance(String videoId) {
        if (instance == null) {
            instance = CacheBrowseRepository.isStoreCacheWatchlistAndFavorite ? new CacheBrowseRepository(videoId) : new BrowseRepository(videoId);
            instance.setupContext(LVATabUtilities.context);
        }
        return instance;
    }

    // The plain repository keeps nothing on the device; CacheBrowseRepository opens its store here.
    public void setupContext(Context context) {
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String putFavourites(String videoId, Response.Listener<FavouritesResponse> listener, Response.ErrorListener errorListener) {
        return put("favourites", videoId, FavouritesResponse.class, listener, errorListener);
    }

    public String putWatchList(String videoId, Response.Listener<WatchlistResponse> listener, Response.ErrorListener errorListener) {
        return put("watchlist", videoId, WatchlistResponse.class, listener, errorListener);
    }

    @SuppressWarnings("unchecked")
    public void deleteFavourites(Callback callback) {
        new DeleteFavoritesUseCase(videoId).execute(callback);
    }

    @SuppressWarnings("unchecked")
    public void deleteWatchList(Callback callback) {
        new DeleteWatchlistUseCase(videoId).execute(callback);
    }

    public void getFavourites(Response.Listener<FavouritesResponse> listener, Response.ErrorListener errorListener) {
        get("favourites", FavouritesResponse.class, listener, errorListener);
    }

    public void getWatchList(Response.Listener<WatchlistResponse> listener, Response.ErrorListener errorListener) {
        get("watchlist", WatchlistResponse.class, listener, errorListener);
    }

    public void cancelFavourites() {
        LVATabUtilities.volleyRequestQueue.cancelAll(url("favourites"));
    }

    public void cancelGetWatchList() {
        LVATabUtilities.volleyRequestQueue.cancelAll(url("watchlist"));
    }

    private static String url(String list) {
        return (IntegrationVidApp.apiBaseURL + LVATabUtilities.getAppId() + "/customers/" + Utilities.getExternalCustomerID() + "/" + list).intern();
    }

    // Returns the list's URL.
    private static <T> String put(String list, String videoId, Class<T> type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        BrowseBody body = new BrowseBody();
        body.dataSource = LVATabUtilities.getDataSource();
        body.videoId = videoId;
        body.sourceVideoId = LVATabUtilities.vidAppVideos.get(videoId).getSourceId();
        String url = url(list);
        LVATabUtilities.volleyRequestQueue.add(new GsonRequest<T>(Request.Method.PUT, url, GsonRequest.gson.toJson(body), type, IntegrationVidApp.headers(), listener, errorListener));
        return url;
    }

    // The request is tagged with its URL, which the cancel methods use.
    private static <T> void get(String list, Class<T> type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        String url = url(list);
        GsonRequest<T> request = new GsonRequest<T>(url, type, IntegrationVidApp.headers(), listener, errorListener);
        request.setTag(url);
        LVATabUtilities.volleyRequestQueue.add(request);
    }
}
