/*
 * Lists downloaded videos in a RecyclerView, or shows the shared empty state when there are none.
 * The list is built from the stored downloads when the view is created. It is rebuilt whenever a
 * local broadcast with action "action_download" arrives; the receiver is registered in
 * onViewCreated and unregistered in onDestroy. Each video is wrapped as a TabItem of a Downloads
 * tab built in memory before it is handed to the adapter.
 */
package com.brideno.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.R;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.helper.DividerItemDecoration;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.adapter.DownloadedVideoAdapter;

import java.util.ArrayList;

public class DownloadsFragment extends BaseBrowseFragment {
    private RecyclerView recyclerVideo;
    private DownloadedVideoAdapter adapter;
    /**
     * setupRecyclerView replaces this list, and each refresh clears and refills that same instance
     * before passing it to the adapter.
     */
    private ArrayList<TabItem> tabItems = new ArrayList<>();
    private Tab tab;
    private RefreshDownloadsTab refreshDownloadTab;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerRefreshDownloadsTab();
        setupRecyclerView(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-attaching the same adapter after a configuration change makes the RecyclerView rebind
        // every row under the new configuration.
        if (adapter != null && recyclerVideo != null) {
            recyclerVideo.removeAllViews();
            recyclerVideo.setAdapter(adapter);

            adapter.notifyDataSetChanged();
        }
    }

    public static DownloadsFragment newInstance() {

        Bundle args = new Bundle();
        final DownloadsFragment fragment = new DownloadsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupRecyclerView(@NonNull View view) {
        final LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // In-memory tab that describes the downloads list to the adapter; only its fields are set
        // here.
        tab = new Tab();
        tab.setName("Downloads");
        tab.setIsMainTab("1");
        tab.setTemplateName("Videos (Small Thumbnails)");
        tabItems = new ArrayList<>();

        adapter = new DownloadedVideoAdapter(inflater, tab, 3);

        // R here is com.facebook.R from the import. Other resources in this class use
        // com.brideno.core.R explicitly.
        recyclerVideo = (RecyclerView) view.findViewById(R.id.list_item);
        recyclerVideo.setBackgroundColor(GetPropertiesApp.getLindSeparate());

        recyclerVideo.setLayoutManager(new LinearLayoutManager(LVATabUtilities.context));
        // The spacing arguments are 15dp, converted to pixels for the current screen density.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(LVATabUtilities.dpToPx(15), 0, LVATabUtilities.dpToPx(15),
                LVATabUtilities.dpToPx(15), 1);
        recyclerVideo.addItemDecoration(itemDecoration);
        recyclerVideo.setAdapter(adapter);
        // Runs after the RecyclerView and adapter are assigned, since it uses both.
        setupDataSource();
    }

    private void setupDataSource() {
        // Each call reads the current downloads again, so a refresh broadcast picks up videos that
        // were added or removed.
        Video videos[] = Utilities.getDownloadedVideos();
        if (videos.length > 0) {
            // Makes the list visible again in case an earlier empty state hid it.
            recyclerVideo.setVisibility(View.VISIBLE);
            tabItems.clear();

            for (int i = 0; i < videos.length; i++) {
                TabItem tabItem = new TabItem();
                tabItem.setTabId("Downloads");
                tabItem.setChildId(videos[i].getVideoId());
                tabItem.setType("video");
                // Positions are 1-based strings: three videos become "1", "2" and "3".
                tabItem.setPosition(i + 1 + "");
                tabItems.add(tabItem);
            }
            adapter.setDataSource(tabItems);

        } else {
            // A broadcast can arrive while the fragment has no view; in that case the empty state
            // is skipped.
            if (isAdded() && getView() != null) {
                showNoVideo(getView());
            }
        }
    }

    @Override
    protected String getTextNoVideo() {
        return getString(com.brideno.core.R.string.text_no_video_in_download, LVATabUtilities.getLocalizedString(getString(com.brideno.core.R.string.no_videos_in_download)),
                LVATabUtilities.getLocalizedString(getString(com.brideno.core.R.string.add_video_to_download_by_tap_the_icon)));
    }

    @Override
    public void showNoVideo(View view) {
        // Hides the list and gives the adapter an empty source before the base class fills the
        // empty-state views.
        if (recyclerVideo != null && tabItems != null && adapter != null) {
            recyclerVideo.setVisibility(View.GONE);
            adapter.setDataSource(new ArrayList<TabItem>());
        }
        super.showNoVideo(view);
    }

    @Override
    protected int getDrawable() {
        return com.brideno.core.R.drawable.ic_downloads;
    }

    @Override
    protected int getLayout() {
        return com.brideno.core.R.layout.fragment_downloads;
    }

    /**
     * register receiver
     */
    public void registerRefreshDownloadsTab() {
        // One receiver instance is reused, so onDestroy unregisters the same object that was
        // registered. Without an activity, registration is skipped.
        if (refreshDownloadTab == null) {
            refreshDownloadTab = new RefreshDownloadsTab();
        }
        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_download");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshDownloadTab, intentFilter);
        }
    }

    /**
     * unregister receiver
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshDownloadTab != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshDownloadTab);
        }
    }

    public class RefreshDownloadsTab extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent filter already limits the action; an intent with a null action is
            // ignored.
            if (intent.getAction() == null)
                return;
            if (intent.getAction().equals("action_download")) {
                setupDataSource();
            }
        }
    }
}
