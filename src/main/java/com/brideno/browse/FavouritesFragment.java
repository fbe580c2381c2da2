/*
 * Shows the user's favourite videos in a vertical list, loaded through the shared
 * BrowseRepository. When the view is created, the list is set up and favourites are requested. The
 * success callback resolves each returned row to a Video from LVATabUtilities.vidAppVideos, then
 * either fills the adapter or shows the empty state. The failure callback always shows the empty
 * state. While the fragment is started, a local broadcast with action "watchlist" repeats the same
 * request so the list refreshes, and the pending request is cancelled when the view is destroyed.
 */
package com.brideno.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.api.modules.response.BrowseResponse;
import com.brideno.core.api.modules.response.FavouritesResponse;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.DividerItemDecoration;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.watchlistAndFavorites.BrowsAdapter;
import com.brideno.watchlistAndFavorites.BrowseRepository;

import java.util.ArrayList;
import java.util.List;

public class FavouritesFragment extends BaseBrowseFragment {

    private BrowsAdapter adapter;
    ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Refetches favourites whenever a "watchlist" action arrives, so changes made elsewhere show
     * up without reopening the screen.
     */
    private BroadcastReceiver favoritesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("watchlist")) {
                BrowseRepository.getInstance().getFavourites(new Response.Listener<FavouritesResponse>() {
                    @Override
                    public void onResponse(FavouritesResponse response) {
                        setupSuccessApi(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setupFailApi();
                    }
                });
            }
        }
    };

    /**
     * The arguments bundle is empty; it exists only so the fragment is created through the
     * standard setArguments path.
     */
    public static FavouritesFragment newInstance() {
        Bundle bundle = new Bundle();
        FavouritesFragment fragment = new FavouritesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new BrowsAdapter();

        // The views are looked up through getView(), which is non-null here because onViewCreated
        // runs after the view is returned.
        recyclerView = getView().findViewById(R.id.list);
        recyclerView.setBackgroundColor(GetPropertiesApp.getLindSeparate());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // All non-zero spacing arguments are 15dp converted to pixels, so dividers scale with
        // screen density.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(LVATabUtilities.dpToPx(15), 0, LVATabUtilities.dpToPx(15),LVATabUtilities.dpToPx(15), 1);
        recyclerView.addItemDecoration(itemDecoration);
        progressBar = getView().findViewById(R.id.loading);

        // The first load starts as soon as the list exists, and the progress bar stays visible
        // until one of the callbacks hides it.
        BrowseRepository.getInstance().getFavourites(new Response.Listener<FavouritesResponse>() {
            @Override
            public void onResponse(FavouritesResponse response) {
                setupSuccessApi(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setupFailApi();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers with the fragment's context when attached and falls back to the shared
        // LVATabUtilities.context otherwise, so a Context is always passed.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(favoritesReceiver, new IntentFilter("watchlist"));
        } else {
            LocalBroadcastManager.getInstance(LVATabUtilities.context).registerReceiver(favoritesReceiver, new IntentFilter("watchlist"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here means broadcasts only trigger refreshes between onStart and onStop;
        // the next onStart registers again.
        LocalBroadcastManager.getInstance(getContext() != null ? getContext() : LVATabUtilities.context).unregisterReceiver(favoritesReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops an in-flight favourites request so its callbacks are not delivered to a view that
        // no longer exists.
        BrowseRepository.getInstance().cancelFavourites();
    }

    @Override
    protected String getTextNoVideo() {
        // Fills the text_no_video_in_favorites template with two localized strings: the empty-list
        // message and the hint on how to add videos.
        return getString(R.string.text_no_video_in_favorites,
                LVATabUtilities.getLocalizedString(getString(R.string.no_videos_in_favorites)),
                LVATabUtilities.getLocalizedString(getString(R.string.add_video_to_favorites_by_tap_the_icon))
        );
    }

    @Override
    protected int getDrawable() {
        // Uses the heart icon when the feature check says favourites are shown as hearts, and the
        // generic favourites icon otherwise.
        return ConditionUsingFeature.checkFavouritesIconIsHeart() ? R.drawable.heart_white : R.drawable.favourites;
    }

    protected void setupFailApi() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        // The empty state needs the root view, and a callback may arrive after the fragment is
        // detached, so it is shown only while attached with a view.
        if (isAdded() && getView() != null) {
            showNoVideo(getView());
        }
    }

    protected void setupSuccessApi(FavouritesResponse response) {
        // The list is presized to the row count, which is the largest it can become, since
        // unmatched rows are skipped.
        int size = response.responses.size();
        List<Video> videoList = new ArrayList<Video>(size);

        for (BrowseResponse responseRow : response.responses) {
            // Rows are first matched by videoId against the in-memory video map.
            String sourceVideoId = String.valueOf(responseRow.videoId);
            Video video = LVATabUtilities.vidAppVideos.get(sourceVideoId);
            // fall back to looking the video up by its source id
            if(video == null){
                sourceVideoId = Utilities.getVideoIdFromSourceId(String.valueOf(responseRow.sourceVideoId));
                video = LVATabUtilities.vidAppVideos.get(sourceVideoId);
            }
            // A row that matches neither key is dropped silently. For example, three rows where
            // only two resolve give a two-item list.
            if (video != null) {
                videoList.add(video);
            }
        }
        // An empty result after filtering is treated the same as a failed call and shows the
        // empty-state view.
        if(videoList.size() > 0) {
            adapter.setupData(videoList);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            if (isAdded() && getView() != null) {
                showNoVideo(getView());
            }
        }
        // The progress bar is hidden on both branches so loading always ends once a response is
        // handled.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() != null) {
            // Also unregisters at destruction; with LocalBroadcastManager, unregistering a
            // receiver that is not registered does nothing.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(favoritesReceiver);
        } else {
            LocalBroadcastManager.getInstance(LVATabUtilities.mainActivity).unregisterReceiver(favoritesReceiver);
        }

    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_favourites;
    }
}
