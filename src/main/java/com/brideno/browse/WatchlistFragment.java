/*
 * Shows the user's watchlist videos in a vertical list, loaded through the shared
 * BrowseRepository. When the view is created, the list is set up and the watchlist is requested.
 * The success callback resolves each returned row to a Video from LVATabUtilities.vidAppVideos,
 * then either fills the adapter or shows the empty state. The failure callback always shows the
 * empty state. A local broadcast with action "watchlist" repeats the request, and the pending
 * request is cancelled when the view is destroyed.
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
import com.brideno.core.api.modules.response.WatchlistResponse;
import com.brideno.helper.DividerItemDecoration;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.watchlistAndFavorites.BrowsAdapter;
import com.brideno.watchlistAndFavorites.BrowseRepository;

import java.util.ArrayList;
import java.util.List;

public class WatchlistFragment extends BaseBrowseFragment {

    private BrowsAdapter adapter;
    ProgressBar progressBar;
    RecyclerView recyclerView;

    /**
     * Each "watchlist" broadcast triggers a fresh watchlist request, so the list reflects changes
     * made on other screens.
     */
    private BroadcastReceiver watchlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("watchlist")) {
                BrowseRepository.getInstance().getWatchList(new Response.Listener<WatchlistResponse>() {
                    @Override
                    public void onResponse(WatchlistResponse response) {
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
     * The arguments bundle is empty and carries no parameters.
     */
    public static WatchlistFragment newInstance() {
        Bundle bundle = new Bundle();
        WatchlistFragment fragment = new WatchlistFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new BrowsAdapter();

        // The views are looked up through getView(), which is non-null because onViewCreated runs
        // after the view exists.
        recyclerView = getView().findViewById(R.id.list);
        recyclerView.setBackgroundColor(GetPropertiesApp.getLindSeparate());
        recyclerView.setAdapter(adapter);
        // All non-zero spacing values are 15dp converted to pixels.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(LVATabUtilities.dpToPx(15), 0, LVATabUtilities.dpToPx(15),LVATabUtilities.dpToPx(15), 1);
        recyclerView.addItemDecoration(itemDecoration);
        progressBar = getView().findViewById(R.id.loading);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The initial load starts right away, and the loading indicator stays visible until a
        // callback hides it.
        BrowseRepository.getInstance().getWatchList(new Response.Listener<WatchlistResponse>() {
            @Override
            public void onResponse(WatchlistResponse response) {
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
        // This fragment has no onStop, so the receiver is removed before it is added again.
        // LocalBroadcastManager keeps duplicate registrations, so without this step each onStart
        // would add another copy and every broadcast would send several requests.
        LocalBroadcastManager.getInstance(getContext() != null ? getContext() : LVATabUtilities.context).unregisterReceiver(watchlistReceiver);
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(watchlistReceiver, new IntentFilter("watchlist"));
        } else {
            LocalBroadcastManager.getInstance(LVATabUtilities.context).registerReceiver(watchlistReceiver, new IntentFilter("watchlist"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending watchlist request so callbacks do not reach a view that has been
        // destroyed.
        BrowseRepository.getInstance().cancelGetWatchList();
    }

    @Override
    protected String getTextNoVideo() {
        // Fills the text_no_video_in_watchlist template with the localized empty-list message and
        // the hint on how to add videos.
        return getString(R.string.text_no_video_in_watchlist,
                LVATabUtilities.getLocalizedString(getString(R.string.no_videos_in_watchlist)),
                LVATabUtilities.getLocalizedString(getString(R.string.add_video_to_watchlist_by_tap_the_icon))
        );
    }

    protected void setupFailApi() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        // Showing the empty state needs the root view, so it is skipped when a late callback
        // arrives after the fragment is detached.
        if (isAdded() && getView() != null) {
            showNoVideo(getView());
        }
    }

    protected void setupSuccessApi(WatchlistResponse response) {
        // Presized to the row count, the upper bound on the list size, since unmatched rows are
        // skipped.
        int size = response.responses.size();
        List<Video> videoList = new ArrayList<Video>(size);

        for (BrowseResponse responseRow : response.responses) {
            String sourceVideoId = String.valueOf(responseRow.videoId);
            Video video = LVATabUtilities.vidAppVideos.get(sourceVideoId);
            // fall back to looking the video up by its source id
            if(video == null){
                sourceVideoId = Utilities.getVideoIdFromSourceId(String.valueOf(responseRow.sourceVideoId));
                video = LVATabUtilities.vidAppVideos.get(sourceVideoId);
            }
            if (video != null) {
                videoList.add(video);
            }
        }
        // No resolvable videos leads to the same empty-state view as a failed request.
        if(videoList.size() > 0) {
            adapter.setupData(videoList);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            if (isAdded() && getView() != null) {
                showNoVideo(getView());
            }
        }
        // Hidden after both branches so the loading indicator never stays up once a response is
        // processed.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is finally released here, since it stays registered from onStart until the
        // fragment is destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(watchlistReceiver);
    }

    @Override
    protected int getDrawable() {
        return R.drawable.watchlist;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_watchlist;
    }
}
