/*
 * Shows one tab of the app as either a collection-details screen or a list or grid of videos,
 * depending on the tab's template. When the tab's items are not ready, it shows a loading spinner
 * and waits for them, either by polling on background threads or through request callbacks, then
 * moves back to the UI thread to build a RecyclerView from the shared tabItems list with an
 * adapter from CollectionOrVideoAdapterFactory. The column count comes from UtilityTablet and is
 * adjusted per template and data source, and the span lookup reads tabItems by position. A
 * broadcast receiver registered in onCreateView and unregistered in onDestroyView refreshes the
 * adapter when the unlock action arrives. A nested AsyncTask streams a video file into app storage
 * and rebuilds the fragment when it finishes.
 */
package com.brideno.core.video_tab;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.IntegrationYouTube;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVADetailsViewWebClient;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.base.BaseAdapter;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.DividerItemDecoration;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.TextResourceProvider;
import com.brideno.refactor.adapter.CollectionOrVideoAdapterFactory;
import com.brideno.refactor.customView.OnlyDisplayPurchasedContentWithNoItemView;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.refactor.tablet.UtilityTablet;
import com.brideno.refactor.webview.FormatFontContentWeb;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CollectionOrVideoTab extends LVAFragment {

    /**
     * Set to 18 in onCreateView and only used there to derive roundButtonWidth; it is not applied
     * to any text view.
     */
    private int labelFontSize;

    /**
     * Key into LVATabUtilities.vidAppTabs; it must be set through setTabId before onCreateView
     * runs, or the fragment restarts the main activity instead of drawing anything.
     */
    public String tabId;
    public String templateId;

    private boolean isItem3 = false;
    private boolean isAlertShown = false;
    /**
     * True only for a main tab named "downloads" (any case); setUserVisibleHint then rebuilds the
     * fragment each time the tab becomes visible, so the list matches the files currently on disk.
     */
    private boolean isDownloadsTab = false;
    private boolean isOnStartUp = false;


    /**
     * Created anew by every setUpRecyclerView call for the plain video layout; the
     * collection-details layout uses the inflated recyclerVideo instead.
     */
    private RecyclerView recyclerView;
    /**
     * Replaced by initAdapter on every build of either layout; updateAdapter and the receiver only
     * ever notify whichever instance is current.
     */
    private BaseAdapter adapter;

    private TextView tx_no_video;
    private WebView webViewAbout;
    private ImageView imgTabThumbnail;
    private RecyclerView recyclerVideo;
    private LinearLayout mainLinearLayout;
    private AppBarLayout appBarLayout;
    private TabLayout tabInside;
    private NestedScrollView scrollWebView;
    private FrameLayout layoutCollectionDetails;
    private CollapsingToolbarLayout collapsingToolbarLayout;

    /**
     * -1 means "not yet derived"; onCreateView computes it only while it is still -1, so a value
     * set through setTabPosition is kept.
     */
    private int tabPosition = -1;
    /**
     * Pixel width handed to the adapter factory for the round action button.
     */
    private int roundButtonWidth;
    private Tab tab;

    private UnlockOrLockVideos notificationUnlockVideos;
    /**
     * The list the adapter shows and the span lookups index by position. It is reassigned by
     * several methods, and DownloadTask and cancelVideoDownload index it by position, so a
     * position stays valid only until the next rebuild.
     */
    private ArrayList<TabItem> tabItems;
    /**
     * Starts at construction time, so isClickableValid rejects clicks during the first two seconds
     * after the fragment is created.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private static final long CLICK_TIME_INTERVAL = 2000;

    /**
     * Span count used by the current grid; it is read later by the span lookups, so it must match
     * the layout manager's span count.
     */
    private int column;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("BRIDENO", "CollectionOrVideoTab onCreateView TabId - " + this.tabId);

        // May be null when the tab data was dropped, for example after the process was recreated;
        // the next check handles that case before tab is used.
        tab = LVATabUtilities.vidAppTabs.get(tabId);
        ViewGroup rootView;

        /* Tab data is missing, so restart the main activity */
        if (this.tabId == null || LVATabUtilities.vidAppTabs.get(this.tabId) == null || tab == null) {
            // Recovers by finishing the main activity, clearing the request cache and relaunching
            // the same intent. The inflated view is returned only so onCreateView still hands back
            // a non-null root.
            rootView = (ViewGroup) inflater.inflate(R.layout.activity_main, container, false);
            Intent intent = LVATabUtilities.mainActivity.getIntent();
            LVATabUtilities.mainActivity.finish();
            LVATabUtilities.volleyCache.clear();
            startActivity(intent);
            return rootView;
        }

        // Registers on every view creation; onDestroyView unregisters it, so each create/destroy
        // pair leaves no receiver behind.
        registerUnlockOrLockVideos();

        // Converts the tab's stored position into a pager index. Example with 5 bottom icons and 7
        // fragments: stored "6" gives currentTab 6, which is at least 5, so tabPosition is 6;
        // stored "3" gives 3 - 1 = 2. With 5 or fewer fragments the stored position is used
        // unchanged.
        if (tabPosition == -1 && !TabLayoutNavigator.isNullFragments()) {
            if (TabLayoutNavigator.getLengthFragments() > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()) {
                int currentTab;
                try {
                    // If the stored position is not a number, the pager's current item is used,
                    // but only to choose the branch below.
                    currentTab = Integer.parseInt(tab.getPosition());
                } catch (Exception ex) {
                    currentTab = LVATabUtilities.viewPager.getCurrentItem();
                }

                if (currentTab >= LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() ) {
                    tabPosition = Integer.parseInt(tab.getPosition());
                } else {
                    tabPosition = Integer.parseInt(tab.getPosition()) - 1;
                }
            } else {
                tabPosition = Integer.parseInt(tab.getPosition());
            }
        }

        labelFontSize = 18;
        // Example at screen density 2.0: the small-thumbnail template gets 30 * 2 = 60 px, and any
        // other template gets 2 * 18 * 2 = 72 px.
        if (tab.getTemplateName().equals("Videos (Small Thumbnails)"))
            roundButtonWidth = (int) (30 * LVATabUtilities.getScreenDensity());
        else
            roundButtonWidth = (int) (2 * labelFontSize * LVATabUtilities.getScreenDensity());

        // Template ids 10, 11, 12 and 16 use the collection-details layout with inner tabs and a
        // header image; every other template uses the plain video layout.
        if (tab.getTemplateId().equals("10")
                || tab.getTemplateId().equals("11")
                || tab.getTemplateId().equals("12")
                || tab.getTemplateId().equals("16")
                ) {
            //Inflate collectionDetails
            rootView = (ViewGroup) inflater.inflate(R.layout.layout_collection_details, container, false);
            setupCollectionDetailsLayout(rootView);
        } else {

            //Inflate Videos
            rootView = (ViewGroup) inflater.inflate(R.layout.layout_collection_video, container, false);
            // Only the plain video layout has this container, and setUpGridView, setUpRecyclerView
            // and emptyFrameWithLoadingIcon all draw into it.
            mainLinearLayout = (LinearLayout) rootView.findViewById(R.id.mainLinearLayout);
            // Horizontal-scroll tabs wait for item and YouTube data, the downloads main tab lists
            // local files at once, and all other tabs go through the load-and-poll path.
            if (tab.getTemplateName().equals("Videos (Horizontal Scroll)")) {
                loadDataHorizontal();
            } else if(tab.getIsMainTab().equals("1") && tab.getName().toLowerCase().equals("downloads")){
                isDownloadsTab = true;
                setUpGridView();
            }else {
                loadingDataTab(rootView);
            }
        }

        return rootView;
    }

    /**
     * Number of category requests still outstanding; each callback decrements it, and the callback
     * that brings it to zero rebuilds the grid.
     */
    public int countLoadData;
    /**
     * Guards against starting a second batch of category requests while one is in flight.
     */
    private boolean categoryMediaRequested = false;

    /**
     * Returns true when the grid can be drawn now, and false when it has started category
     * requests, in which case the caller shows a spinner. Example: with three rows of which one is
     * empty, one request starts, countLoadData is 1 and the method returns false; when that
     * request finishes, setUpGridView runs again.
     */
    public boolean loadDataTabHorizontalScroll() {

        if (!categoryMediaRequested && tab.getTemplateName().equals("Videos (Horizontal Scroll)")
                && LVATabUtilities.getDataSource().equals("Pivotshare")) {

            List<String> tabHasEmtyItems = new ArrayList<>();

            tabItems = tab.getItemList();

            for (TabItem item : tabItems) {
                // Rows whose child id names no known tab are neither requested nor counted.
                Tab categoryTab = LVATabUtilities.vidAppTabs.get(item.childId);
                if (categoryTab != null) {
                    ArrayList<TabItem> itemTabChild = categoryTab.getItemList();
                    if (itemTabChild == null || itemTabChild.size() == 0)
                        tabHasEmtyItems.add(categoryTab.getTabId());
                }
            }

            countLoadData = tabHasEmtyItems.size();
            // Stays false when every row already has items, so the method falls through and
            // returns true.
            categoryMediaRequested = countLoadData > 0;
            for (final String categoryId : tabHasEmtyItems) {
                // Success and failure are handled the same way. setUpGridView runs before the flag
                // is cleared, so that nested call sees categoryMediaRequested still true, skips
                // any new request and draws the grid even if a row is still empty.
                IntegrationPivotshare.getCategoryMedia(categoryId, new IntegrationPivotshare.ListenerResponse() {
                    @Override
                    public void success(String response) {
                        countLoadData--;

                        if(countLoadData == 0){
                            setUpGridView();
                            categoryMediaRequested = false;
                        }
                    }

                    @Override
                    public void fail(String response) {
                        countLoadData--;

                        if(countLoadData == 0){
                            setUpGridView();
                            categoryMediaRequested = false;
                        }
                    }
                });
            }


            return tabHasEmtyItems.size() == 0;
        }

        // Other templates or data sources never need category requests, so drawing can go ahead.
        return true;
    }

    /**
     * If items are already loaded, draws at once. Otherwise it shows a spinner, asks
     * IntegrationPivotshare for the missing media when applicable, and polls from a background
     * thread until the items are in or the retries run out.
     */
    public void loadingDataTab(ViewGroup rootView) {
        //Try to load videos N number of times in case of network failure. Only upon success update Ui.
        if (isAllTabItemsAreLoaded(tab)) {
            setUpGridView();
        } else {
            // Keeps tabItems pointing at the tab's current list while the spinner is shown.
            tabItems = tab.getItemList();

            //---Replace screen with Loading Icon when videos haven't been loaded yet.---
            emptyFrameWithLoadingIcon();

            //Try again to load videos.
            if (tab.isPivotshareTabWithVideosStillToBeLoaded()) {
                // The fetch call depends on the tab's type: collection tabs and author tabs each
                // use their own request, and other types only wait.
                Log.e("BRIDENO", "This is a Pivotshare tab with items still to be loaded!");
                Log.e("BRIDENO", tab.getDataSource() + "");
                Log.e("BRIDENO", tab.getPivotshareType() + "");

                if (tab.getDataSource().equals("Pivotshare") && tab.getPivotshareType().equals("collection")) {
                    IntegrationPivotshare.getCollectionMedia(this.tabId);
                }

                if (tab.getDataSource().equals("Pivotshare") && tab.getPivotshareType().equals("author")) {
                    IntegrationPivotshare.getAuthorMedia(this.tabId);
                }
            }

            //Wait in a loop so long as videos have not been loaded.
            final int iterations = 60;

            // Polls once a second for at most 60 passes, roughly one minute, without blocking the
            // UI thread.
            new Thread() {
                @Override
                public void run() {

                    int i = 0;

                    while ((!isAllTabItemsAreLoaded(tab)) && (i < iterations)) {
                        Log.e("BRIDENO", "All videos have not yet been loaded!");
                        try {
                            Log.d("BRIDENO", "Sleeping...");
                            sleep(1000);
                        } catch (Exception e) {
                            Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
                        }

                        i++;
                    }

                    // If the fragment was detached during the wait, no UI work is done and no
                    // alert is shown.
                    if (!isAdded())
                        return;

                    //Videos have been loaded so refresh to grid view.
                    if (isAllTabItemsAreLoaded(tab)) {
                        Log.e("BRIDENO", "All videos have been loaded! Show data to UI.");

                        // View changes must run on the main thread, so the rebuild is posted to
                        // the activity.
                        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setUpGridView();
                            }
                        });

                    } else if (i >= iterations) {
                        //---Videos were not loaded after waiting so long.---
                        if (LVATabUtilities.claimVideoLoadingErrorAlert()) {

                            // The alert is gated by LVATabUtilities.claimVideoLoadingErrorAlert();
                            // when it returns false, this tab gives up without showing anything.
                            Log.e("BRIDENO", "ERROR - VIdeos were not loaded after " + iterations + " retries.");
                            LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the dialog only while the activity exists, is not
                                    // finishing and is in the PLAY status; building a dialog on a
                                    // finishing activity would fail.
                                    if ((LVATabUtilities.mainActivity != null) && (!LVATabUtilities.mainActivity.isFinishing()) && (LVATabUtilities.mainActivity.status == MainActivity.Status.PLAY)) {
                                        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                                .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.we_could_not_load_your_video)))
                                                .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again)))
                                                .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {

                                                    }
                                                }).show();
                                    }
                                }
                            });
                        }
                    }
                }//end run

            }.start();
        }//end else
    }//end loadData

    /**
     * The loaded-check is chosen by the app-wide data source, not the tab's own, and each source
     * has its own method on Tab.
     */
    private boolean isAllTabItemsAreLoaded(Tab tab) {
        return LVATabUtilities.getDataSource().equals("Pivotshare") ? tab.allVideosAreLoaded() : tab.isAllVideosAreLoaded();
    }

    /**
     * With no videos known at all, returns tabItems unfiltered. Otherwise it builds a new list
     * that keeps each item whose childId is a known tab or a known video and drops items matching
     * neither.
     */
    private ArrayList<TabItem> removeInValidTab(){
        if (LVATabUtilities.vidAppVideos.size() == 0) {
            return tabItems;
        }else{
            ArrayList<TabItem> listTabItem = new ArrayList<>();

            for (TabItem item : tabItems) {
                if(LVATabUtilities.vidAppTabs.get(item.childId) != null){
                    listTabItem.add(item);
                }

                if(LVATabUtilities.vidAppVideos.get(item.childId) != null){
                    listTabItem.add(item);
                }
            }

            return listTabItem;
        }
    }

    /**
     * Drawing needs both the items and the YouTube titles and durations. Each missing part gets a
     * waiting thread, and a spinner is shown until that thread finishes.
     */
    public void loadDataHorizontal() {
        //---Wait here until all videos have loaded---
        if (isAllTabItemsAreLoaded(tab)) {
            if (tab.allYouTubeInformationIsLoaded())
                setUpGridView();
            else{
                //---wait in a loop so long as the YouTube information has not been loaded---
                new Thread() {
                    @Override
                    public void run() {
                        // No retry limit here. For VidApp tabs the YouTube durations and titles
                        // are requested again on every pass until they are all present or the
                        // fragment is detached.
                        while (!tab.allYouTubeInformationIsLoaded() && isAdded()) {
                            try {
                                Log.e("BRIDENO", "Still looping...");
                                sleep(1000);

                                // Only VidApp tabs re-request YouTube data on each pass; other
                                // sources just wait for it to arrive.
                                if (tab.getDataSource().equals("VidApp")) {
                                    //---get the durations and titles from YouTube---
                                    IntegrationYouTube.loadDurationsAndTitles();
                                }
                            } catch (Exception e) {
                                Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
                            }
                        }

                        // Stops without drawing once the fragment is detached; the loop condition
                        // also ends on detachment.
                        if(!isAdded())
                            return;

                        //---videos have been loaded so refresh to grid view---
                        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setUpGridView();
                            }
                        });
                    }
                }.start(); //Replace screen with Loading Icon when videos haven't been loaded yet.
                // The spinner is added on the UI thread right after the thread starts; the
                // thread's rebuild is posted back later, so the spinner is in place first.
                emptyFrameWithLoadingIcon();
            }
        } else {
            // Waits with no pass limit until the items load, then asks LVATabUtilities to detach
            // and reattach the fragment at tabPosition, so a fresh onCreateView runs with loaded
            // data.
            new Thread() {
                @Override
                public void run() {
                    while (!isAllTabItemsAreLoaded(tab)) {
                        try {
                            sleep(1000);
                        } catch (Exception e) {
                            Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
                        }

                    }
                    // Relies on tabPosition having been derived in onCreateView.
                    LVATabUtilities.detachAndAttachFragment(tabPosition);
                }
            }.start(); //Replace screen with Loading Icon when videos haven't been loaded yet.
            emptyFrameWithLoadingIcon();
        }
    }

    /**
     * For a non-parent fragment with a tab id, while the navigator has fragments, it calls
     * hideOrShowSlidingTab(false) on the Pivotshare source, but only when there are 5 or fewer
     * fragments or the pager is not on item 4.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(!isParent && this.tabId != null && !TabLayoutNavigator.isNullFragments()){
            if(TabLayoutNavigator.getLengthFragments() <= 5 || LVATabUtilities.viewPager.getCurrentItem() != 4){
                if(LVATabUtilities.getDataSource().equals("Pivotshare")){
                    LVATabUtilities.mainActivity.hideOrShowSlidingTab(false);
                }
            }
        }

        // Clears the start-up flag once the view exists, so a value set through setIsOnStartUp
        // lasts only until the first view creation.
        isOnStartUp = false;
    }


    /**
     * Builds the collection-details screen: header thumbnail, an inner tab strip for the item list
     * and an About page, the About HTML in a WebView, and the item list in recyclerVideo with a
     * grid or linear layout.
     */
    private void setupCollectionDetailsLayout(ViewGroup rootView) {

        layoutCollectionDetails = (FrameLayout) rootView.findViewById(R.id.layout_collection_details);
        scrollWebView = (NestedScrollView) rootView.findViewById(R.id.scroll_web_view);
        webViewAbout = (WebView) rootView.findViewById(R.id.web_about);
        tabInside = (TabLayout) rootView.findViewById(R.id.tab_inside);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
        recyclerVideo = (RecyclerView) rootView.findViewById(R.id.rv_video);
        imgTabThumbnail = (ImageView) rootView.findViewById(R.id.img_tab_thumbnail);
        collapsingToolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar_layout);
        tx_no_video = (TextView) rootView.findViewById(R.id.tx_no_video_available);
        // The app bar and empty-state text take the app's color scheme and text color.
        appBarLayout.setBackgroundColor(GetPropertiesApp.getColorScheme());
        tx_no_video.setTextColor(GetPropertiesApp.getColorText());

        {
            //---show a placeholder when there are no items and only purchased content should be displayed---

            tabItems = tab.getItemList();

            // A purchased-content-only tab with no items shows the placeholder view and returns
            // early, so the inner tabs, web view and list are never set up.
            if ((tabItems.size() == 0) && (tab != null && tab.isOnlyDisplayPurchasedContent())) {
                OnlyDisplayPurchasedContentWithNoItemView onlyDisplayPurchasedContentWithNoItemView = new OnlyDisplayPurchasedContentWithNoItemView(getContext());
                onlyDisplayPurchasedContentWithNoItemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                layoutCollectionDetails.addView(onlyDisplayPurchasedContentWithNoItemView);
                return;
            }
        }

        // An empty list hides the RecyclerView and shows the "no video" text; the tab listener
        // keeps this in sync when switching back to the first inner tab.
        if (tabItems.size() == 0) {
            recyclerVideo.setVisibility(View.GONE);
            tx_no_video.setVisibility(View.VISIBLE);
        }
        // The color scheme defaults to Light when the app property is absent; only "Dark" changes
        // the colors below.
        String colorScheme;
        if (LVATabUtilities.appProperties.get("ColorScheme") != null)
            colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
        else
            colorScheme = "Light";

        // The first inner tab's label depends on two flags, whether the tab has items and whether
        // it contains video, and each of the four combinations gets its own label.
        TabLayout.Tab item1 = tabInside.newTab();
        if (this.tab.isItems() && !this.tab.isContainVideo()) {
            item1.setCustomView(createTextView(Utilities.getCollectionsScreenCollectionsLabel()));
        }

        if (!this.tab.isItems() && this.tab.isContainVideo()) {
            item1.setCustomView(createTextView(TextResourceProvider.getLabelCollectionVideos(true)));
        }

        if (this.tab.isItems() && this.tab.isContainVideo()) {
            item1.setCustomView(createTextView(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.items))));
        }

        if (!this.tab.isItems() && !this.tab.isContainVideo()) {
            item1.setCustomView(createTextView(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.videos_label))));
        }

        TabLayout.Tab item2 = tabInside.newTab();
        item2.setCustomView(createTextView(Utilities.getCollectionsScreenAboutLabel()));

        tabInside.addTab(item1);

        // The About tab is added only when the description is non-empty; otherwise the whole inner
        // strip is hidden and only the list shows.
        if (!TextUtils.isEmpty(this.tab.getDescription())) {
            tabInside.addTab(item2);
            // The listener is attached after addTab, so the first tab's selection does not reach
            // it and the highlight color is applied by hand here.
            if (tabInside.getTabAt(0) != null && tabInside.getTabAt(0).getCustomView() != null) {
                TextView textView = (TextView) tabInside.getTabAt(0).getCustomView();
                textView.setTextColor(getSelectedTextColorTab());
            }
        } else {
            tabInside.setVisibility(View.GONE);
        }

        tabInside.setTabTextColors(GetPropertiesApp.getColorText(), GetPropertiesApp.getHighlightHEX());
        tabInside.setSelectedTabIndicatorColor(GetPropertiesApp.getHighlightHEX());
        tabInside.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null && tab.getCustomView() != null) {
                    TextView textView = (TextView) tab.getCustomView();
                    textView.setTextColor(getSelectedTextColorTab());
                }

                // Position 0 shows the list, or the empty text when there are no items, and hides
                // the About web view; position 1 shows only the About web view.
                switch (tab.getPosition()) {
                    case 0:
                        if (tabItems.size() != 0) {
                            recyclerVideo.setVisibility(View.VISIBLE);
                            tx_no_video.setVisibility(View.GONE);
                        } else {
                            recyclerVideo.setVisibility(View.GONE);
                            tx_no_video.setVisibility(View.VISIBLE);
                        }
                        webViewAbout.setVisibility(View.GONE);
                        scrollWebView.setVisibility(View.GONE);
                        break;
                    case 1:
                        //about
                        tx_no_video.setVisibility(View.GONE);
                        recyclerVideo.setVisibility(View.GONE);
                        scrollWebView.setVisibility(View.VISIBLE);
                        webViewAbout.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Unselected labels go back to the normal text color, which pairs with the
                // highlight set in onTabSelected.
                if (tab != null && tab.getCustomView() != null) {
                    TextView textView = (TextView) tab.getCustomView();
                    textView.setTextColor(getNormalTextColorTab());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Example: on a 1080 px wide screen the app bar gets a minimum height of 1080 * 9 / 16 =
        // 607 px, a 16:9 area for the image. With no thumbnail URL the image view is hidden and no
        // minimum height is set.
        String imgUrl = tab.getThumbnailURI("medium");
        if (!imgUrl.isEmpty()) {
            final int screenWidth = LVATabUtilities.getScreenSize()[0];
            appBarLayout.setMinimumHeight(screenWidth * 9 / 16);
            Glide.with(LVATabUtilities.context).load(imgUrl).fitCenter().into(imgTabThumbnail);
        } else {
            imgTabThumbnail.setVisibility(View.GONE);
        }
        LVADetailsViewWebClient webViewClient = new LVADetailsViewWebClient();

        webViewClient.setActivity(LVATabUtilities.mainActivity);

        // Links are found before the empty check, so the "No description." fallback gets no link
        // spans.
        String aboutString = tab.getDescription();
        SpannableString spannableAbout = new SpannableString(aboutString);
        Linkify.addLinks(spannableAbout, Linkify.WEB_URLS);

        if (aboutString.equals("")) {
            aboutString = "No description.";
            spannableAbout = new SpannableString(aboutString);
        }
        webViewAbout.setWebViewClient(webViewClient);
        // Masking with 0xFFFFFF drops the alpha byte. Example: a text color of 0xFF212121 becomes
        // "#212121" for the CSS.
        String hexTextColor = String.format("#%06X", (0xFFFFFF & GetPropertiesApp.getColorText()));

        if (!ConditionUsingFeature.isUsingFontFromAPI()) {
            //---check whether the description has any HTML content---
            String html;

            // The pattern matches any tag-like run between angle brackets. Without a match the
            // spanned text goes through Html.toHtml, which escapes it and turns the found links
            // into anchors. With a match the description is inserted as-is, so its own markup
            // renders.
            Pattern pattern = Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");
            Matcher matcher = pattern.matcher(aboutString);

            if (!matcher.find()) {
                //---the description does NOT have any HTML content---
                html = "<html><style type=\"text/css\">body{color:" + hexTextColor + "; font-size: 14px; }</style><body>" + Html.toHtml(spannableAbout) + "</body></html>";
            } else {
                //---the description has HTML content---
                html = "<html>" +
                        "<style type=\"text/css\">body{color:" + hexTextColor + "; font-size: 14px; }</style>" +
                        "<body>" + spannableAbout + "</body></html>";
            }

            // The drawable base URL lets relative resource references in the description resolve
            // against the app's drawables.
            webViewAbout.loadDataWithBaseURL("file:///android_res/drawable/", html, "text/html", "UTF-8", null);
        } else {
            // When fonts come from the API, FormatFontContentWeb builds the whole page from the
            // plain description text and the color, and the HTML-detection branch above is
            // skipped.
            FormatFontContentWeb fontContentWeb = new FormatFontContentWeb(getActivity().getApplicationContext());
            String content = fontContentWeb.formatFontContentWeb(spannableAbout.toString(), hexTextColor);
            webViewAbout.loadDataWithBaseURL("http://content-host.example", content, "text/html", "UTF-8", null);
        }


        webViewAbout.setWebViewClient(webViewClient);

        //Background color of the about tab depends on the color scheme and data source
        webViewAbout.setBackgroundColor(colorScheme.equals("Dark") ? Color.parseColor("#1A1A1A") :
                LVATabUtilities.getDataSource().equals("Pivotshare") ? Color.WHITE : Color.parseColor("#F5F5F5"));

        // Caching is off, so the About page is rendered from the given string each time rather
        // than from a stored copy.
        webViewAbout.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewAbout.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webViewAbout.setVerticalScrollBarEnabled(false);
        // The Dark scheme always uses black. Otherwise the Pivotshare source uses white and any
        // other source a light grey.
        layoutCollectionDetails.setBackgroundColor(colorScheme.equals("Dark") ? Color.BLACK :
                LVATabUtilities.getDataSource().equals("Pivotshare") ? Color.WHITE : Color.parseColor("#F5F5F5"));
        recyclerVideo.setBackgroundColor(colorScheme.equals("Dark") ? Color.BLACK :
                LVATabUtilities.getDataSource().equals("Pivotshare") ? Color.WHITE : Color.parseColor("#EEEEEE"));


        // Example at density 3.0: videosPadding is 6 px, so the list and web view get 30 px of
        // bottom padding.
        int videosPadding = (int)(2 * LVATabUtilities.getScreenDensity());
        if(TabLayoutNavigator.getLengthFragments() > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() && this.tabPosition >= LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom())
        {
            recyclerVideo.setPadding(0, 0, 0, 5 * videosPadding);
            scrollWebView.setPadding(10, 10, 10, 5 * videosPadding);
        }
        else
        {
            recyclerVideo.setPadding(0, 0, 0, 5 * videosPadding);
            scrollWebView.setPadding(10, 10, 10, 5 * videosPadding);
        }

        // A fresh adapter is created for this layout before the layout manager is chosen, because
        // the grid branch sets padding on it.
        LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initAdapter(inflater);

            // Example: a base of 1 column becomes 2 for a Pivotshare author tab, and a base of 3
            // becomes 4.
            this.column = UtilityTablet.calculateNumberOfColumns(getResources());
            /* Pivotshare author tabs get extra columns: double below 2 columns, otherwise one more */
            if (tab.getSourceId().equals("author") && LVATabUtilities.getDataSource().equals("Pivotshare")) {
                this.column = this.column < 2 ? this.column * 2 : this.column + 1;
            }
            // A grid is used only with more than one column and a template other than the two
            // horizontal-scroll ones; those always get a vertical linear list.
            if (this.column > 1 && !this.tab.getTemplateName().equals("Videos (Horizontal Scroll)") && !this.tab.getTemplateName().equals("Videos (Collection Details Horizontal Scroll)")) {
                // Only the small- and large-thumbnail templates get 5 dp of item padding; other
                // grid templates get none.
                adapter.setPadding(this.tab.getTemplateName().equals("Videos (Small Thumbnails)") || this.tab.getTemplateName().equals("Videos (Large Thumbnails)") ? LVATabUtilities.dpToPx(5) : 0);
                GridLayoutManager layoutManager = new GridLayoutManager(LVATabUtilities.context, column);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Section headers span the full row. The lookup reads tabItems when it is
                        // called, and by then tabItems holds the filtered list given to the
                        // adapter, so positions line up.
                        if (tabItems.get(position).getType().equals("sectionHeader")) {
                            return column;
                        }

                        //The carousel and featured collection rows take the full width.
                        if (tab.getTemplateName().equals("Videos (Horizontal &amp; Vertical Scroll)")) {
                            // In the horizontal-and-vertical template the first two rows take the
                            // full width whenever the carousel or the featured collection is on.
                            if (position == 0 && (tab.isPivotshareCarouselEnable() || tab.isPivotshareFeatureCollectionEnable()))
                                return layoutManager.getSpanCount();

                            if (position == 1 && (tab.isPivotshareCarouselEnable() || tab.isPivotshareFeatureCollectionEnable()))
                                return layoutManager.getSpanCount();
                        }
                        return 1;
                    }
                });
                recyclerVideo.setLayoutManager(layoutManager);

                // 15 dp spacing is applied around grid cells, and the column count lets the
                // decoration tell the row edges apart.
                RecyclerView.ItemDecoration itemDecoration =
                        new DividerItemDecoration(LVATabUtilities.dpToPx(15), 0, LVATabUtilities.dpToPx(15), LVATabUtilities.dpToPx(15), column);
                recyclerVideo.addItemDecoration(itemDecoration);
            } else {
                recyclerVideo.setLayoutManager(new LinearLayoutManager(LVATabUtilities.context));
                RecyclerView.ItemDecoration itemDecoration =
                        new DividerItemDecoration(LVATabUtilities.dpToPx(15), 0, LVATabUtilities.dpToPx(15), LVATabUtilities.dpToPx(15), column);
                // Horizontal-scroll templates replace the default decoration with a 10 dp
                // first-side spacing only.
                if (this.tab.getTemplateName().equals("Videos (Horizontal Scroll)") || this.tab.getTemplateName().equals("Videos (Collection Details Horizontal Scroll)")) {
                    itemDecoration = new DividerItemDecoration(LVATabUtilities.dpToPx(10), 0, 0, 0, column);
                }
                recyclerVideo.addItemDecoration(itemDecoration);
            }

        recyclerVideo.setAdapter(adapter);
        // The filter runs after the adapter is attached, and its result becomes both tabItems and
        // the adapter's data.
        tabItems = removeInValidTab();
        adapter.setDataSource(tabItems);
    }

    /**
     * Builds an all-caps, centred inner-tab label in the app's custom font and normal text color;
     * the listener recolors it on selection.
     */
    private TextView createTextView(String text) {
        TextView tv = new TextView(getContext());
        tv.setTypeface(LVATabUtilities.getCustomFont1());
        tv.setTextColor(getNormalTextColorTab());
        tv.setText(text);
        tv.setAllCaps(true);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    @ColorInt
    private int getNormalTextColorTab() {
        return GetPropertiesApp.getColorText();
    }

    @ColorInt
    private int getSelectedTextColorTab() {
        return GetPropertiesApp.getHighlightHEX();
    }


    /**
     * Builds tabItems for the current mode, then either draws the list into mainLinearLayout or
     * shows a spinner while category data is still being requested.
     */
    private void setUpGridView() {
        tabItems = new ArrayList<>();

        // For a top-level horizontal-scroll tab the rows are, in order: a movies row, then a
        // series row, each only when that hidden tab has items, then the tab's own rows that have
        // items.
        if (this.tab.getTemplateName().equals("Videos (Horizontal Scroll)") && this.tab.getType().equals("tab")) {
            // ---check whether unlisted "VHXMovies" has items loaded---
            Tab moviesTab = LVATabUtilities.vidAppTabs.get("VHXMovies");

            if ((moviesTab != null) && (moviesTab.getTabItems().size() > 0)) {
                //Add movies tab as the first
                Log.e("BRIDENO", "Adding movies tab!");
                TabItem movies = new TabItem();
                movies.setType("collection");
                movies.setChildId("VHXMovies");
                tabItems.add(movies);
            } else {
                Log.e("BRIDENO", "NOT adding movies tab!");
            }
            // ---check whether unlisted "VHXSeries" has items loaded---
            Tab seriesTab = LVATabUtilities.vidAppTabs.get("VHXSeries");
            if ((seriesTab != null) && (seriesTab.getTabItems().size() > 0)) {
                //Add series tab as the second
                Log.e("BRIDENO", "Adding series tab!");
                TabItem series = new TabItem();
                series.setType("collection");
                series.setChildId("VHXSeries");
                tabItems.add(series);
            } else {
                Log.e("BRIDENO", "NOT adding series tab!");
            }

            // Iterates over a new list holding the tab's rows, not the tab's own list.
            ArrayList<TabItem> items = new ArrayList<>(this.tab.getItemList());
            for (TabItem item : items) {
                //Only display rows that have items inside them.
                Tab rowTab = LVATabUtilities.vidAppTabs.get(item.childId);
                // Only rows whose tab has items are shown. Child ids that name no loaded tab are
                // skipped.
                if (rowTab != null && rowTab.getTabItems().values().size() > 0) {
                    tabItems.add(item);
                }
            }
        } else if(this.tab.getIsMainTab().equals("1") && this.tab.getName().toLowerCase().equals("downloads")){
            // Each downloaded video becomes a video item with a 1-based position. Example: three
            // downloads get positions "1", "2" and "3".
            Video[] videos = Utilities.getDownloadedVideos();
            for (int i = 0; i < videos.length; i++) {
                TabItem tabItem = new TabItem();
                tabItem.setTabId(tabId);
                tabItem.setChildId(videos[i].getVideoId());
                tabItem.setType("video");
                tabItem.setPosition((i+1) + "");
                tabItems.add(tabItem);
            }
        } else {
            // Other tabs use the tab's own list as-is; removeInValidTab filters it later in
            // setUpRecyclerView.
            tabItems = this.tab.getItemList();

        }

        // Clears the spinner or the previous list before anything new is added.
        mainLinearLayout.removeAllViews();

        // When category requests were started, only a spinner is shown here; the last request's
        // callback calls setUpGridView again.
        if(loadDataTabHorizontalScroll()){

            {
                //---show a placeholder when there are no items and only purchased content should be displayed---
                if ((tabItems.size() == 0) && (tab != null && tab.isOnlyDisplayPurchasedContent())) {
                    // An empty purchased-only tab shows the placeholder and returns without
                    // building a RecyclerView.
                    OnlyDisplayPurchasedContentWithNoItemView onlyDisplayPurchasedContentWithNoItemView = new OnlyDisplayPurchasedContentWithNoItemView(getContext());
                    onlyDisplayPurchasedContentWithNoItemView.setLayoutParams(new LinearLayout.LayoutParams((int) LinearLayout.LayoutParams.MATCH_PARENT, (int) LinearLayout.LayoutParams.MATCH_PARENT));
                    mainLinearLayout.addView(onlyDisplayPurchasedContentWithNoItemView);
                    return;
                }
            }

            setUpRecyclerView();
            mainLinearLayout.addView(recyclerView);
        }else{
            emptyFrameWithLoadingIcon();
        }
    }

    /**
     * Creates a full-size RecyclerView for the plain layout, sets the background and padding,
     * builds a new adapter, picks grid or linear layout from the column count and template, then
     * gives the filtered items to the adapter.
     */
    private void setUpRecyclerView() {
        recyclerView = new RecyclerView(LVATabUtilities.context);

        recyclerView.setLayoutParams(new LinearLayout.LayoutParams((int) LinearLayout.LayoutParams.MATCH_PARENT, (int) LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);

        String colorScheme;
        if (LVATabUtilities.appProperties.get("ColorScheme") != null)
            colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
        else
            colorScheme = "Light";

        // The Dark scheme always uses black. Otherwise the Pivotshare source uses white and any
        // other source a light grey.
        mainLinearLayout.setBackgroundColor(colorScheme.equals("Dark") ? Color.BLACK : LVATabUtilities.getDataSource().equals("Pivotshare") ? Color.WHITE : Color.parseColor("#F5F5F5"));

        int videosPadding = (int)(2 * LVATabUtilities.getScreenDensity());
        if(TabLayoutNavigator.getLengthFragments() > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() && this.tabPosition >= LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom())
        {
            recyclerView.setPadding(0, 5 * videosPadding ,0, 5 * videosPadding);
        }
        else
        {
            recyclerView.setPadding(0, 5 * videosPadding ,0, 5 * videosPadding);
        }

        LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initAdapter(inflater);

        // A detached fragment has no context, so the application context's resources are used to
        // size the columns.
        if(getContext() != null)
            this.column = UtilityTablet.calculateNumberOfColumns(getResources());
        else
            this.column = UtilityTablet.calculateNumberOfColumns(LVATabUtilities.context.getResources());

        /* Pivotshare author tabs get extra columns: double below 2 columns, otherwise one more */
        if (tab.getSourceId().equals("author") && LVATabUtilities.getDataSource().equals("Pivotshare")) {
            this.column = this.column < 2 ? this.column * 2 : this.column + 1;
        }
        // Tile view adds columns on top of the author adjustment. Example: a base of 2 becomes 3
        // for an author tab, then 4 for tile view.
        if (tab.getTemplateName().equals("Videos (Tile View)")) {
            this.column = this.column < 2 ? this.column * 2 : this.column + 1;
        }
        // A grid is used only with more than one column and a template other than the two
        // horizontal-scroll ones.
        if (this.column > 1 && !tab.getTemplateName().equals("Videos (Horizontal Scroll)") && !tab.getTemplateName().equals("Videos (Collection Details Horizontal Scroll)")) {

            adapter.setPadding(tab.getTemplateName().equals("Videos (Small Thumbnails)") || tab.getTemplateName().equals("Videos (Large Thumbnails)") ? LVATabUtilities.dpToPx(5) : 0);
            GridLayoutManager layoutManager = new GridLayoutManager(LVATabUtilities.context, column);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Section headers span every column. The lookup indexes tabItems, which holds
                    // the filtered list once the adapter's data is set.
                    if (tabItems.get(position).getType().equals("sectionHeader")) {
                        return column;
                    }
                    //The carousel and featured collection rows take the full width.
                    if (tab.getTemplateName().equals("Videos (Horizontal &amp; Vertical Scroll)")) {
                        // In the horizontal-and-vertical template the first two rows take the full
                        // width whenever the carousel or the featured collection is on.
                        if (position == 0 && (tab.isPivotshareCarouselEnable() || tab.isPivotshareFeatureCollectionEnable()))
                            return layoutManager.getSpanCount();

                        if (position == 1 && (tab.isPivotshareCarouselEnable() || tab.isPivotshareFeatureCollectionEnable()))
                            return layoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);

            RecyclerView.ItemDecoration itemDecoration =
                    new DividerItemDecoration(LVATabUtilities.dpToPx(15), 0, LVATabUtilities.dpToPx(15), LVATabUtilities.dpToPx(15), column);
            recyclerView.addItemDecoration(itemDecoration);

        } else {

            recyclerView.setLayoutManager(new LinearLayoutManager(LVATabUtilities.context));
            RecyclerView.ItemDecoration itemDecoration =
                    new DividerItemDecoration(LVATabUtilities.dpToPx(15), 0, LVATabUtilities.dpToPx(15), LVATabUtilities.dpToPx(15) , column);
            // Horizontal-scroll templates replace the default 15 dp decoration with a 10 dp
            // first-side spacing only.
            if (tab.getTemplateName().equals("Videos (Horizontal Scroll)") || tab.getTemplateName().equals("Videos (Collection Details Horizontal Scroll)")) {
                itemDecoration = new DividerItemDecoration(LVATabUtilities.dpToPx(10), 0, 0, 0, column);
            }
            recyclerView.addItemDecoration(itemDecoration);
        }

        recyclerView.setAdapter(adapter);
        // Filtering happens last, so tabItems and the adapter's data are the same list.
        tabItems = removeInValidTab();
        adapter.setDataSource(tabItems);
    }


    /**
     * The factory picks the adapter from the tab and the round button width, which is why
     * roundButtonWidth must be set first in onCreateView.
     */
    private void initAdapter(LayoutInflater inflater) {
        adapter = CollectionOrVideoAdapterFactory.getAdapter(inflater, tab, roundButtonWidth);
    }

    /**
     * Adds an indeterminate spinner to mainLinearLayout. Calling getResources() on a fragment that
     * is not attached throws IllegalStateException; it is caught here, so no spinner is added in
     * that case.
     */
    private void emptyFrameWithLoadingIcon() {
        try {
            String colorScheme;
            if (LVATabUtilities.appProperties.get("ColorScheme") != null)
                colorScheme = LVATabUtilities.appProperties.get("ColorScheme");
            else
                colorScheme = "Light";

            // The Pivotshare source with the Dark scheme uses black; every other combination uses
            // a light grey.
            mainLinearLayout.setBackgroundColor(LVATabUtilities.getDataSource().equals("Pivotshare") ? colorScheme.equals("Dark") ? Color.BLACK : Color.parseColor("#F2F2F2") : Color.parseColor("#F2F2F2"));

            ProgressBar progressBar = new ProgressBar(LVATabUtilities.context);
            progressBar.setLayoutParams(new LinearLayout.LayoutParams((int) LinearLayout.LayoutParams.WRAP_CONTENT, (int) LinearLayout.LayoutParams.WRAP_CONTENT));
            progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
            progressBar.setPadding(0, 0, 0, 0);
            mainLinearLayout.addView(progressBar);
        } catch (IllegalStateException error) {

        }
    }

    //keeps everything else in tact and makes the necessary adjustments
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On a turn to landscape or portrait, the plain list is rebuilt with a column count for
        // the new width, and the current tabItems and tab stay as they were.
        super.onConfigurationChanged(newConfig);
        mainLinearLayout = (LinearLayout) getView().findViewById(R.id.mainLinearLayout);
        // Clears the column count held by UtilityTablet before setUpRecyclerView asks for it
        // again.
        UtilityTablet.resetNumberOfColumns();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            try {
                mainLinearLayout.removeAllViews();
                setUpRecyclerView();
                mainLinearLayout.addView(recyclerView);

            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        // Only the downloads tab rebuilds when shown, so downloads that finished or were deleted
        // while it was hidden appear.
        super.setUserVisibleHint(visible);

        if (visible && isDownloadsTab)
            Utilities.detachAndAttachCurrentFragment();
    }

    /**
     * Accepts a click only if at least 2000 ms passed since the last accepted one. Example:
     * accepted at 10,000 ms, a click at 11,500 is rejected and one at 12,000 is accepted, since
     * 12,000 - 10,000 is not below 2000.
     */
    private boolean isClickableValid() {
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - mLastClickTime < CLICK_TIME_INTERVAL) {
            return false;
        }
        mLastClickTime = currentClickTime;
        return true;
    }

    /**
     * Static, so it is shared by every instance of this fragment, and downloads started from
     * another tab count when checking for a running one.
     */
    static ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();

    /**
     * Cancels every task whose video id matches the item at this position, deletes that video's
     * stored data, and rebuilds the current fragment so the row shows the new state.
     */
    private void cancelVideoDownload(int position) {
        Log.d("BRIDENO", "CANCEL VIDEO DOWNLOADED");
        for (int i = 0; i < downloadTasks.size(); i++) {
            if (downloadTasks.get(i).index.equals(tabItems.get(position).getVideo().getVideoId())) {
                downloadTasks.get(i).cancel(true);
            }
        }

        tabItems.get(position).getVideo().deleteVideo(LVATabUtilities.context);

        Utilities.detachAndAttachCurrentFragment();
    }

    /**
     * Starts a download only when connected, and otherwise only shows a dialog. When a task is
     * already running, the dialog is informational and a new task is still created and started.
     */
    private void downloadVideo(int position) {
        if (LVATabUtilities.isConnected()) {
            Boolean alreadyDownloading = false;

            for (int i = 0; i < downloadTasks.size(); i++) {
                if (downloadTasks.get(i).getStatus() == AsyncTask.Status.RUNNING)
                    alreadyDownloading = true;
            }

            if (alreadyDownloading) {
                //tell the user that another download is still running
                new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.another_download_in_progress)))
                        .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.download_will_start_when_other_download_complete)))
                        .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
            }

            // The task captures the video id now, so a later cancel can find it even after
            // tabItems is rebuilt.
            DownloadTask downloadTask = new DownloadTask(LVATabUtilities.mainActivity, position);

            downloadTasks.add(downloadTask);

            // Videos whose data source is VHX are handed to LVATabUtilities.downloadVHXVideo with
            // the task. Others run the task on the file URL with "&download=1" appended and every
            // "http:" replaced by "https:". AsyncTask.execute runs tasks one after another by
            // default, so this one waits for an earlier task.
            if (tabItems.get(position).getVideo().getDataSource().equals("VHX")) {
                //---VHX---
                LVATabUtilities.downloadVHXVideo(tabItems.get(position).getVideo().getVideoId(), downloadTask);
            } else {
                //---VidApp---
                downloadTask.execute((tabItems.get(position).getVideo().getDownloadFileUrl() + "&download=1").replace("http:", "https:"));
            }
        } else {
            //tell the user that a connection is required
            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_internet_connection)))
                    .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.internet_connection_required_to_download_video)))
                    .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
        }
    }

    /**
     * Background Async task to download file
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        /**
         * Set when the download begins, holding the exact URL the task is fetching.
         */
        public String urlBeingDownloaded;
        private Context context;
        private int progress;
        /**
         * Index into tabItems at start time; doInBackground reads the video through it again while
         * downloading.
         */
        private int position;
        /**
         * Video id used by cancelVideoDownload to match tasks to a row.
         */
        private String index;

        public DownloadTask(Context context, int position) {
            this.context = context;
            this.position = position;
            this.index = tabItems.get(position).getVideo().getVideoId();
            progress = 0;
        }

        /**
         * Returns null on success or cancellation, and an error string otherwise. A cancelled task
         * goes to AsyncTask's onCancelled instead of onPostExecute, so the null check there means
         * success.
         */
        @Override
        protected String doInBackground(String... strings) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            // A partial wake lock keeps the CPU running during the transfer; the finally block
            // releases it on every exit path, including errors and cancellation.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();

            try {
                Log.d("BRIDENO", "CollectionOrVideoTab doInBackground(" + strings[0] + ")");

                URL url = new URL(strings[0]);
                urlBeingDownloaded = strings[0];
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // Any status other than 200 ends the task with a message before a file is opened,
                // so nothing is written.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }
                // -1 when the server does not send a length; the size is still stored, and
                // progress is simply not published.
                int fileLength = connection.getContentLength();

                // set file size
                tabItems.get(position).getVideo().setFileSize(fileLength);

                // Stores the file size under the video id plus "FileSize" and the purchase flag
                // under the product id plus "Purchased". A failure here is logged and does not
                // stop the download.
                try {
                    PreferenceManager.getDefaultSharedPreferences(LVATabUtilities.mainActivity).edit().putInt(tabItems.get(position).getVideo().getVideoId() + "FileSize", tabItems.get(position).getVideo().getFileSize()).apply();
                    PreferenceManager.getDefaultSharedPreferences(LVATabUtilities.mainActivity).edit().putBoolean(tabItems.get(position).getVideo().getProductId() + "Purchased", tabItems.get(position).getVideo().getProduct().getPurchased()).apply();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // download the file
                input = connection.getInputStream();
                // Writes to a file named by the video id in the app's files directory, replacing
                // any earlier file of that name.
                output = new FileOutputStream(context.getFilesDir() + "/" + tabItems.get(position).getVideo().getVideoId());
                // Reads in 4096-byte chunks and checks for cancellation before each write.
                byte data[] = new byte[4096];
                long total = 0;

                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when the task has been cancelled
                    if (isCancelled()) {
                        // Returning from inside try still runs the finally block, so streams are
                        // closed and the wake lock is released.
                        return null;
                    }
                    total += count;

                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) ((float) total / fileLength * 100.0F));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // The exception's text is returned so onPostExecute can spot a no-space failure by
                // its message.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
                wakeLock.release();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                View rowView = null;

                ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);

                if (!isItem3) {
                    TextView label = (TextView) rowView.findViewById(R.id.labelTextView);
                    TextView runningTime = (TextView) rowView.findViewById(R.id.labelRunningTime);

                    label.setTextColor(Color.TRANSPARENT);
                    runningTime.setTextColor(Color.TRANSPARENT);
                }

                ImageButton roundButton = (ImageButton) rowView.findViewWithTag("RoundButton");

                Glide.with(context).load(R.drawable.delete_filled).into(roundButton);

                int width = roundButton.getLayoutParams().width;

                int padding = width / 3;
                roundButton.setPadding(padding, padding, padding, padding);

                roundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelVideoDownload(position);
                    }
                });
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // Keeps the highest percentage reported so far in the task's own field.
            if (progress[0] > this.progress)
                this.progress = progress[0];

            try {
                if (!isCancelled()) {
                    View rowView = null;

                    ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress[0]);

                    if (!isItem3) {
                        TextView label = (TextView) rowView.findViewById(R.id.labelTextView);
                        TextView runningTime = (TextView) rowView.findViewById(R.id.labelRunningTime);

                        label.setTextColor(Color.TRANSPARENT);
                        runningTime.setTextColor(Color.TRANSPARENT);
                    }

                    ImageButton roundButton = (ImageButton) rowView.findViewWithTag("RoundButton");

                    Glide.with(context).load(R.drawable.delete_filled).into(roundButton);

                    int width = roundButton.getLayoutParams().width;

                    int padding = width / 3;
                    roundButton.setPadding(padding, padding, padding, padding);
                    roundButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelVideoDownload(position);
                        }
                    });
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        /**
         * A null result shows a completion toast. An error is logged, and a dialog appears only
         * when the message contains "No space" and the activity is not finishing. Either way the
         * current fragment is rebuilt.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    Log.d("BRIDENO", "CollectionOrVideoTab Download error: " + result);
                    if (result.contains("No space") && !LVATabUtilities.mainActivity.isFinishing()) {
                        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.download_error)))
                                .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_space_left_on_device)))
                                .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                    }
                } else {
                    Toast.makeText(context, LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.download_complete)), Toast.LENGTH_LONG).show();
                }

                Utilities.detachAndAttachCurrentFragment();
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }

    @Override
    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    /**
     * Setting this before onCreateView skips the position calculation there.
     */
    public void setTabPosition(int pos) {
        tabPosition = pos;
    }

    @Override
    public void setParent(boolean parent) {
        this.isParent = parent;
    }

    public Tab getTab() {
        return tab;
    }

    @Override
    public boolean isParent() {
        return isParent;
    }

    /**
     * Only holds until onViewCreated, which clears the flag again.
     */
    public void setIsOnStartUp(boolean isOnStartUp) {
        this.isOnStartUp = isOnStartUp;
    }

    /**
     * Notifies at once when there is no recyclerVideo (plain layout) or when it is idle and not
     * laying out. Otherwise the notify is deferred to a background wait, because changing data
     * during a layout or scroll pass is rejected by RecyclerView.
     */
    public void updateAdapter() {
        if (adapter != null) {
            if (recyclerVideo != null) {
                if (!recyclerVideo.isComputingLayout() && recyclerVideo.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.notifyDataSetChanged();
                } else {
                    waitRecyclerViewIsIdle();
                }
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loops without sleeping until recyclerVideo exists and is idle and not laying out, then posts
     * notifyDataSetChanged to the UI thread if the fragment still has an activity.
     */
    private void waitRecyclerViewIsIdle() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (recyclerVideo != null) {
                        if (!recyclerVideo.isComputingLayout() && recyclerVideo.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
                            break;
                    }
                }
                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Any broadcast with the unlock action refreshes the current adapter, so lock state shown on
     * items is redrawn.
     */
    public class UnlockOrLockVideos extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateAdapter();
        }
    }

    /**
     * Reuses one receiver instance for the fragment's lifetime. It listens only for
     * "com.brideno.core.UNLOCKVIDEOS", and each call registers it with the context again.
     */
    public void registerUnlockOrLockVideos() {
        if (notificationUnlockVideos == null)
            notificationUnlockVideos = new UnlockOrLockVideos();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brideno.core.UNLOCKVIDEOS");

        getContext().registerReceiver(notificationUnlockVideos, intentFilter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * the exception is swallowed, so calling this twice does no harm.
     */
    public void unregisterUnlockOrLockVideos() {
        if (notificationUnlockVideos != null)
            try {
                getContext().unregisterReceiver(notificationUnlockVideos);
            } catch (Exception error) {

            }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters on view destruction to match the registration made in onCreateView.
        unregisterUnlockOrLockVideos();
    }

    /**
     * True only when the user is not logged in and the tab is a main tab whose properties have
     * LockedUntilSignIn equal to "1". A missing tab or property map gives false.
     */
    @Override
    public boolean isShowLoginScreen() {

        if (!CheckoutApp.loggedIn()) {
            if (tab != null
                    && tab.getIsMainTab().equals("1")
                    && tab.getProperties() != null
                    && tab.getProperties().get("LockedUntilSignIn") != null
                    && tab.getProperties().get("LockedUntilSignIn").equals("1")
                    ) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the activity exists, so TabLayoutNavigator can swap in the login screen for
        // this fragment.
        if (isShowLoginScreen()) {
            TabLayoutNavigator.showLoginScreen(this);
        }
    }
}
