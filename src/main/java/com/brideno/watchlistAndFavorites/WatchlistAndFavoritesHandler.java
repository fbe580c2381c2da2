/*
 * Keeps the favourites and watchlist toggle icons of a video detail screen in step with the server
 * and lets a signed-in user flip either one. A single shared handler is reconfigured on every
 * getInstance call: it stores the video id, wraps both buttons in weak references with click
 * listeners attached, points the repository at the video and then fetches both lists to paint the
 * starting icons. Each click updates the icon and the isAdded flag at once, sends the add or
 * delete request, and puts the old state back if that request fails. Icon drawing and the two
 * flags are the state that every callback shares.
 */
package com.brideno.watchlistAndFavorites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.core.api.modules.response.WatchlistResponse;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;

public class WatchlistAndFavoritesHandler {
    /**
     * One handler per process, so the fields below always describe the most recently configured
     * screen.
     */
    private static WatchlistAndFavoritesHandler instance;

    private BrowseRepository repository;
    /**
     * Weak, because the static handler would otherwise keep a destroyed screen's views alive;
     * every draw method reads the referent and skips drawing once it has been cleared.
     */
    private WeakReference<ImageView> favoritesButton;
    private WeakReference<ImageView> watchListButton;
    /**
     * Mirrors what the icon currently shows and decides whether the next click deletes or adds.
     */
    private boolean isAddedFavorites;
    private boolean isAddedWatchList;
    private String videoId;

    private WatchlistAndFavoritesHandler() {
    }

    /**
     * The order of the steps matters: the buttons must be stored before setupButton runs, since
     * its callbacks redraw through those references, and setVideoId must run first so the
     * repository exists.
     */
    public static WatchlistAndFavoritesHandler getInstance(String videoId, ImageView watchListButton, ImageView favoritesButton) {
        if (instance == null) {
            instance = new WatchlistAndFavoritesHandler();
        }
        if(!ConditionUsingFeature.isShowFavoriteIconInSideDetailVideoScreen()){
            favoritesButton.setVisibility(View.GONE);
        }
        if(!ConditionUsingFeature.isShowWatchListIconInSideDetailVideoScreen()){
            watchListButton.setVisibility(View.GONE);
        }
        // With both icons hidden there is nothing to show, so the call returns without fetching;
        // the id, buttons and flags stay as the previous call left them.
        if(watchListButton.getVisibility() == View.GONE && favoritesButton.getVisibility() == View.GONE){
            return instance;
        }
        instance.setVideo(videoId);
        instance.setFavoritesButton(favoritesButton);
        instance.setWatchListButton(watchListButton);

        instance.setVideoId(videoId);
        instance.setupButton();
        return instance;
    }

    public void setVideoId(String videoId) {
        // The repository is fetched once with the first id and only retargeted on later calls.
        if(this.repository == null)
            this.repository = BrowseRepository.getInstance(videoId);
        repository.setVideoId(videoId);
    }


    /**
     * Fires both list requests together, so the two icons can settle in either order.
     */
    private void setupButton() {
        repository.getFavourites(new Response.Listener<FavouritesResponse>() {
            @Override
            public void onResponse(FavouritesResponse response) {
                // videoId must be a numeric string here, or the parse throws inside this listener.
                int id = Integer.valueOf(videoId);
                // A match on the numeric id or on the source id marks the video as a favourite.
                // Example: videoId "42" matches an entry whose videoId is 42, or failing that an
                // entry whose sourceVideoId equals the source id stored under "42" in
                // vidAppVideos. An empty list falls through to uncheck.
                for (BrowseResponse res : response.responses) {
                    if (id == res.videoId) {
                        checkFavorite();
                        Log.e("Handler", "onResponse: " + response);
                        return;
                    }
                    else{
                        if(LVATabUtilities.vidAppVideos.get(""+id).getSourceId().equals(""+res.sourceVideoId)) {
                            checkFavorite();
                            Log.e("Handler", "onResponse: " + response);
                            return;
                        }
                    }
                }
                uncheckFavorite();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Handler", "onErrorResponse: " + error);
                // A failed fetch shows the item as not added, so the next click attempts an add.
                uncheckFavorite();
            }
        });

        repository.getWatchList(new Response.Listener<WatchlistResponse>() {
            @Override
            public void onResponse(WatchlistResponse response) {
                // Same matching rule as for favourites, applied to the watchlist entries.
                int id = Integer.valueOf(videoId);
                for (BrowseResponse res : response.responses) {
                    if (id == res.videoId) {
                        checkWatchList();
                        Log.e("Handler", "onResponse: " + response);
                        return;
                    }
                    else{
                        if(LVATabUtilities.vidAppVideos.get(""+id).getSourceId().equals(""+res.sourceVideoId)) {
                            checkWatchList();
                            Log.e("Handler", "onResponse: " + response);
                            return;
                        }
                    }
                }
                uncheckWatchList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Handler", "onErrorResponse: " + error);
                uncheckWatchList();
            }
        });

    }

    /**
     * Stored on the shared instance, so every listener on any button sends the id from the latest
     * call when clicked.
     */
    private void setVideo(String videoId) {
        this.videoId = videoId;
    }

    private void setWatchListButton(ImageView watchListbutton) {
        this.watchListButton = new WeakReference<>(watchListbutton);
        // The listener is attached through the freshly made reference, which cannot be cleared yet
        // because the caller still holds the view.
        this.watchListButton.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out users get the dialog and no state change or request.
                if(!CheckoutApp.loggedIn()){
                    showSignInRequest();
                    return;
                }
                if (isAddedWatchList) {
                    // The icon switches at once, before the server answers, and the callbacks
                    // below restore it only on failure.
                    uncheckWatchList();
                    // Retrofit calls onResponse for any HTTP reply, error codes included, so an
                    // error code and a failed call both restore the checked state.
                    repository.deleteWatchList(new Callback() {
                        @Override
                        public void onResponse(Call call, retrofit2.Response response) {
                            if (!response.isSuccessful()) {
                                checkWatchList();
                            }
                            Log.e("Handler", "onResponse: " + response);
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            checkWatchList();
                            Log.e("Handler", "onErrorResponse: " + t);
                        }
                    });
                }
                else{
                    // Optimistic add: the add request reports through Volley listeners, so only
                    // its error listener reverts the icon.
                    checkWatchList();
                    repository.putWatchList(videoId, new Response.Listener<WatchlistResponse>() {
                        @Override
                        public void onResponse(WatchlistResponse response) {
                            Log.e("Handler", "onResponse: "+response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            uncheckWatchList();
                            Log.e("Handler", "onErrorResponse: "+error);
                        }
                    });
                }
            }
        });

    }

    /**
     * Shown on the main activity with localized title, message and button text. The empty OK
     * handler relies on the dialog's default dismiss when a button is tapped.
     */
    private void showSignInRequest() {
        new AlertDialog.Builder(LVATabUtilities.mainActivity,  AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.you_are_not_signed_in)))
                .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pls_subscribe_or_login)))
                .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    private void setFavoritesButton(ImageView favoritesbutton) {
        // Mirrors setWatchListButton, but for favourites.
        this.favoritesButton = new WeakReference<>(favoritesbutton);
        this.favoritesButton.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CheckoutApp.loggedIn()){
                    showSignInRequest();
                    return;
                }
                if (isAddedFavorites) {
                    // Same optimistic delete as the watchlist: a non-success status or a transport
                    // failure re-checks the icon.
                    uncheckFavorite();
                    repository.deleteFavourites(new Callback() {
                        @Override
                        public void onResponse(Call call, retrofit2.Response response) {
                            if (!response.isSuccessful()) {
                                checkFavorite();
                            }
                            Log.e("Handler", "onResponse: " + response);
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            checkFavorite();
                            Log.e("Handler", "onErrorResponse: " + t);
                        }
                    });
                }
                else {
                    // Optimistic add; an error listener call returns the icon and flag to
                    // unchecked.
                    checkFavorite();
                    repository.putFavourites(videoId, new Response.Listener<FavouritesResponse>() {
                        @Override
                        public void onResponse(FavouritesResponse response) {
                            Log.e("Handler", "onResponse: " + response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            uncheckFavorite();
                            Log.e("Handler", "onErrorResponse: " + error);
                        }
                    });
                }
            }
        });
    }

    private void checkWatchList() {
        // The flag is set even when the view is gone, so a later click still toggles correctly.
        this.isAddedWatchList = true;
        if(watchListButton.get()!=null){
            Glide
                    .with(LVATabUtilities.context)
                    .load(R.drawable.in_watchlist)
                    .into(watchListButton.get());
            // Highlight tint marks the checked state; uncheckWatchList resets it to -1, which as
            // an ARGB int is opaque white.
            watchListButton.get().setColorFilter(GetPropertiesApp.getHighlightHEX());
        }
    }

    private void uncheckWatchList() {
        this.isAddedWatchList = false;
        if(watchListButton.get()!=null) {
            Glide
                    .with(LVATabUtilities.context)
                    .load(R.drawable.watchlist)
                    .into(watchListButton.get());
            watchListButton.get().setColorFilter(-1);
        }
    }

    private void checkFavorite(){
        this.isAddedFavorites = true;
        // The heart setting picks between two icon sets; both branches apply the same highlight
        // tint.
        if(favoritesButton!=null && favoritesButton.get()!=null) {
            if(ConditionUsingFeature.checkFavouritesIconIsHeart()){
                Glide
                        .with(LVATabUtilities.context)
                        .load(R.drawable.heart_black)
                        .into(favoritesButton.get());
                favoritesButton.get().setColorFilter(GetPropertiesApp.getHighlightHEX());
            }
            else {
                Glide
                        .with(LVATabUtilities.context)
                        .load(R.drawable.in_favourites)
                        .into(favoritesButton.get());
                favoritesButton.get().setColorFilter(GetPropertiesApp.getHighlightHEX());
            }
        }
    }

    private void uncheckFavorite() {
        this.isAddedFavorites = false;
        if(favoritesButton.get()!=null) {
            // Uses the unchecked icon of whichever set checkFavorite would use, so the two states
            // always come from the same pair.
            if(ConditionUsingFeature.checkFavouritesIconIsHeart()){
                Glide
                        .with(LVATabUtilities.context)
                        .load(R.drawable.heart_white)
                        .into(favoritesButton.get());
                // Tint -1 is opaque white, the neutral look for an item not in favourites.
                favoritesButton.get().setColorFilter(-1);
            }
            else {
                Glide
                        .with(LVATabUtilities.context)
                        .load(R.drawable.favourites)
                        .into(favoritesButton.get());
                favoritesButton.get().setColorFilter(-1);
            }
        }
    }

}
