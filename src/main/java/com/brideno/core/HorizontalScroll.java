/*
 * Builds a tab screen in which each item of the tab becomes a titled row that scrolls sideways
 * through the videos and collections of the tab that item points to, each shown as a thumbnail
 * card. onCreateView looks the tab up by tabId in LVATabUtilities' shared maps. When its videos or
 * YouTube details are not loaded yet, it returns a loading view and starts a polling thread, which
 * calls LVATabUtilities.detachAndAttachFragment with this tab's position once the data is in, but
 * only while it is still the current thread. When the data is ready, setUpGridView inflates the
 * layout and setUpHorizontalScrollLayout fills its table row by row. Card clicks open a details
 * screen for a video or push a nested VideoTab for a collection.
 */
package com.brideno.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.helper.TextResourceProvider;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import java.util.ArrayList;

/**
 * tab, tabItems, tabPosition and the two sizes are set in onCreateView and read by the row
 * builders, click listeners and polling threads; loadingCheckThread is also cleared in
 * onDestroyView.
 */
public class HorizontalScroll extends LVAFragment {

    /**
     * Scanned by getGridViewItemFromTableLayout for a cell whose tag matches an index.
     */
    private TableLayout tableLayout;

    /**
     * Looked up by tabId in onCreateView. The polling threads read its loading flags, thumbnail
     * URLs use its app id, and the details screen receives it.
     */
    private Tab tab;
    /**
     * Zero-based index of this tab, from its one-based position string. It is passed to
     * detachAndAttachFragment and to every nested VideoTab.
     */
    private int tabPosition;

    /**
     * Items of this tab. Each item's child id names another tab whose own items fill one
     * horizontal row.
     */
    private ArrayList<TabItem> tabItems;

    /**
     * Set to the label font size times two, in dp converted to pixels: 18 × 2 × density, e.g. 72
     * px at density 2.
     */
    private int roundButtonWidth;

    /**
     * Base text size in dp; card running-time labels use half of it, truncated to 9.
     */
    private int labelFontSize;

    /**
     * Key into LVATabUtilities.vidAppTabs. It must name an existing tab before onCreateView runs,
     * since that method reads the item list straight from the lookup result.
     */
    public String tabId;

    // The thread waiting for this view's data; one whose view is gone or replaced stops waiting.
    private volatile Thread loadingCheckThread;

    /**
     * Returns either the finished rows or a loading view. tab, tabItems and tabPosition are
     * assigned before any thread starts, so a thread started here sees them. Each waiting call
     * makes its new thread the current loadingCheckThread, which makes a thread from an earlier
     * call leave its loop at its next check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("BRIDENO", "HorizontalScroll onCreateView");
        //Gets the tab with id = tabId and assigns the tab, tabItems and tabPosition global variable to it
        tab = LVATabUtilities.vidAppTabs.get(tabId);
        tabItems = tab.getItemList();
        // parseInt throws NumberFormatException on a non-numeric position; position "1" becomes 0.
        tabPosition = Integer.parseInt(tab.getPosition()) - 1;

        labelFontSize = 18;

        roundButtonWidth = (int) (labelFontSize * 2 * LVATabUtilities.getScreenDensity());

        //Check if all videos are loaded and if all the YouTube API videos details are loaded
        if (tab.allVideosAreLoaded()) {
            if (tab.allYouTubeInformationIsLoaded()) {
                //If yes sets up the grid view
                return setUpGridView(inflater, container);
            } else {
                //If no starts thread that checks if all YouTube API videos info has been loaded
                Thread youTubeVideoInfoLoadingCheckThread = new Thread(){
                    @Override
                    public void run() {
                        // The condition is checked again after each one-second sleep, so a thread
                        // whose view was destroyed or replaced exits within about a second. In
                        // that window it may still make one more loading call below.
                        while(!tab.allYouTubeInformationIsLoaded() && loadingCheckThread == this) {
                            try {
                                Log.e("BRIDENO", "Still looping...");
                                sleep(1000);
                                // Only tabs whose data source is "VidApp" request durations and
                                // titles again on each pass; for other sources the loop just waits
                                // for the flag to change.
                                if (tab.getDataSource().equals("VidApp")) {
                                    IntegrationYouTube.loadDurationsAndTitles();
                                }
                            } catch (Exception e) {
                                Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
                            }
                        }
                        // The loop may have ended because this thread was replaced or cleared.
                        // Only a thread that is still current calls detachAndAttachFragment, so a
                        // destroyed view's thread does not.
                        if (loadingCheckThread == this) {
                            LVATabUtilities.detachAndAttachFragment(tabPosition);
                        }
                    }
                };
                // Stored before start() so the thread's first loadingCheckThread == this check
                // already succeeds. Started the other way round, it could see the old value, exit
                // at once and never call detachAndAttachFragment.
                loadingCheckThread = youTubeVideoInfoLoadingCheckThread;
                youTubeVideoInfoLoadingCheckThread.start();
                return returnEmptyFrameWithLoadingIcon(inflater, container);
            }
        } else {
            //If no starts thread that checks if all videos have been loaded
            Thread videoLoadingCheckThread = new Thread(){
                @Override
                public void run() {
                    // Unlike the YouTube variant, this loop requests nothing; it only waits for
                    // allVideosAreLoaded to become true.
                    while(!tab.allVideosAreLoaded() && loadingCheckThread == this) {
                        try {
                            sleep(1000);
                        } catch (Exception e) {
                            Log.d("BRIDENO", "waitForVideosToLoad ERROR", e);
                        }
                    }
                    // Same current-thread check as the YouTube variant.
                    if (loadingCheckThread == this) {
                        LVATabUtilities.detachAndAttachFragment(tabPosition);
                    }
                }
            };
            loadingCheckThread = videoLoadingCheckThread;
            videoLoadingCheckThread.start();
            return returnEmptyFrameWithLoadingIcon(inflater, container);
        }
    }

    /**
     * Clearing the field fails the loadingCheckThread == this check of whichever polling thread is
     * running. That thread then stops without calling detachAndAttachFragment for this destroyed
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadingCheckThread = null;
    }

    //Inflates the LVA grid view
    private ViewGroup setUpGridView(LayoutInflater inflater, ViewGroup container) {
        // Inflates against container only to get layout parameters, without attaching; the
        // fragment machinery attaches the returned view. All rows are added to the layout's table
        // before it is returned.
        ViewGroup rootView;
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_grid_view, container, false);

        LinearLayout mainLinearLayout = (LinearLayout) rootView.findViewById(R.id.mainLinearLayout);

        setUpHorizontalScrollLayout(mainLinearLayout);
        return rootView;
    }

    //Sets up Horizontal Scroll View
    private void setUpHorizontalScrollLayout (LinearLayout mainLinearLayout) {
        // For each item of this tab it adds to the table, in order: an optional section title, a
        // spacer TableRow from addRowToHorizontalLayout, then a HorizontalScrollView holding one
        // card per child item.
        TableLayout tableLayout = mainLinearLayout.findViewById(R.id.tableLayout);
        tableLayout.setVisibility(View.VISIBLE);
        ((LinearLayout.LayoutParams) tableLayout.getLayoutParams()).setMargins(0, 0, 0,
                0);
        // Any ColorScheme value other than "Dark" gives a light grey background.
        tableLayout.setBackgroundColor(LVATabUtilities.appProperties.get("ColorScheme").equals("Dark") ? Color.BLACK : Color.LTGRAY);
        // The cast truncates before multiplying: density 1.75 gives (int)3.5 = 3, so 15 px of
        // padding, not 17.5. The bottom padding adds the tab bar height to that.
        int tableLayoutPadding = 5 * (int)(2 * LVATabUtilities.getScreenDensity());
        tableLayout.setPadding(0, tableLayoutPadding, 0, tableLayoutPadding + LVATabUtilities.getTabBarHeight());
        // Both lists are created once, before the item loop. Every row appends its cards to the
        // same horizontalRowLayoutViews and adds that same list to horizontalRowViews, so
        // horizontalRowViews.size() equals the number of rows processed so far. The spacer before
        // row i therefore gets max(i + 1, column count) cells: with 2 columns, row 0 gets 2 and
        // row 2 gets 3.
        ArrayList<ArrayList<View>> horizontalRowViews = new ArrayList<ArrayList<View>>();
        ArrayList<View> horizontalRowLayoutViews = new ArrayList<View>();
        for (int i = 0; i < tabItems.size(); i++) {
            // Recomputed on each pass: 25 dp top and 8 dp left, e.g. 75 and 24 px at density 3.
            // The left margin also spaces the cards within a row.
            int labelTopMargin = (int)(25 * LVATabUtilities.getScreenDensity());
            int labelLeftMargin = (int)(8 * LVATabUtilities.getScreenDensity());
            // Wrap-content, so the horizontal LinearLayout inside can grow as wide as its cards
            // and scroll sideways.
            final HorizontalScrollView horizontalRowLayout = new HorizontalScrollView(LVATabUtilities.context);
            LinearLayout.LayoutParams horizontalRowLayoutLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            horizontalRowLayout.setLayoutParams(horizontalRowLayoutLP);
            horizontalRowLayout.setBackgroundColor(Color.TRANSPARENT);
            final LinearLayout linearLayout = new LinearLayout(LVATabUtilities.context);
            LinearLayout.LayoutParams linearLayoutLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayout.setLayoutParams(linearLayoutLP);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setBackgroundColor(Color.TRANSPARENT);
            Video[] videos;
            Tab[] collections;
            // The item's child id must name a tab in vidAppTabs; that tab's item list fixes the
            // row's length.
            ArrayList<TabItem> childTabItems = LVATabUtilities.vidAppTabs.get(tabItems.get(i).getChildId()).getItemList();
            // Both arrays get one slot per child item, and each slot is filled in at most one of
            // them by type. "video" fills videos[y] from vidAppVideos and "collection" fills
            // collections[y] from vidAppTabs. Any other type leaves both null, which later sends
            // the row to the catch path.
            videos = new Video[childTabItems.size()];
            collections = new Tab[childTabItems.size()];
            for (int y = 0; y < childTabItems.size(); y++) {
                if (childTabItems.get(y).getType().equals("video")) {
                    videos[y] = LVATabUtilities.vidAppVideos.get(childTabItems.get(y).getChildId());
                }

                if (childTabItems.get(y).getType().equals("collection")) {
                    collections[y] = LVATabUtilities.vidAppTabs.get(childTabItems.get(y).getChildId());
                }
            }
            LinearLayout sectionTitleLayout = new LinearLayout(LVATabUtilities.context);
            LinearLayout.LayoutParams sectionTitleLayoutLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            sectionTitleLayout.setLayoutParams(sectionTitleLayoutLP);
            TextView labelTextView = new TextView(LVATabUtilities.context);
            // This label gets color, typeface and margins but no text here, so an empty view sits
            // beside the section title.
            TextView labelRunningTime = new TextView(LVATabUtilities.context);
            LinearLayout.LayoutParams labelTextViewLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams labelRunningTimeLP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            labelTextView.setLayoutParams(labelTextViewLP);
            labelRunningTime.setLayoutParams(labelRunningTimeLP);
            ((LinearLayout.LayoutParams) labelTextView.getLayoutParams()).setMargins(labelLeftMargin,
                    labelTopMargin, 0, 0);
            ((LinearLayout.LayoutParams) labelRunningTime.getLayoutParams()).setMargins(labelLeftMargin,
                    labelTopMargin, 0, 0);
            labelTextView.setText(LVATabUtilities.vidAppTabs.get(tabItems.get(i).getChildId()).getName());
            labelTextView.setTextColor(Color.WHITE);
            labelRunningTime.setTextColor(Color.parseColor("#55FFFFFF"));
            labelTextView.setTypeface(LVATabUtilities.getCustomFont1());
            labelRunningTime.setTypeface(LVATabUtilities.getCustomFont2());
            // The title pair is added only when the item's count string parses above zero; the row
            // below is built either way. A non-numeric count throws NumberFormatException out of
            // this method.
            if(Integer.parseInt(tabItems.get(i).getVhxItemsCount()) > 0) {
                sectionTitleLayout.addView(labelTextView);
                sectionTitleLayout.addView(labelRunningTime);
                tableLayout.addView(sectionTitleLayout);
            }
            // Each slot is built from the array that holds it, so a row may mix videos and
            // collections. A NullPointerException while building an item sends the row to the
            // catch, which adds the row's collections; item views added before the throw stay in
            // linearLayout.
            try {
                for (int y = 0; y < videos.length; y++) {
                    Log.e("BRIDENO", "Adding video " + y);
                    // A non-null video picks the Video overload; otherwise the Tab overload runs
                    // and throws NullPointerException when collections[y] is also null. E.g. slots
                    // [collection, video, other, collection]: c0 and v1 are added, slot 2 throws,
                    // and the catch adds c0 and c3. The row ends up as c0, v1, c0, c3.
                    View horizontalViewLayout = videos[y] != null ? getHorizontalScrollViewItem(y, videos, linearLayout)
                            : getHorizontalScrollViewItem(y, collections, linearLayout);
                    ((LinearLayout.LayoutParams)horizontalViewLayout.getLayoutParams()).leftMargin = labelLeftMargin;
                    horizontalRowLayoutViews.add(horizontalViewLayout);
                    linearLayout.addView(horizontalViewLayout);
                }
                //Each horizontalRowViews entry is the list of item views of a horizontal row
                horizontalRowViews.add(horizontalRowLayoutViews);
                //Adds a table row with one empty cell for each saved horizontal row
                addRowToHorizontalLayout(tableLayout, horizontalRowViews);
                // The scroll row goes in after the spacer row just added, so each spacer sits
                // directly above its cards.
                horizontalRowLayout.addView(linearLayout);
                tableLayout.addView(horizontalRowLayout);
            } catch (NullPointerException e) {
                //Adds the row's collections, skipping the video slots
                for (int y = 0; y < collections.length; y++) {
                    // Video slots and unknown types are null here and skipped. Collection slots
                    // already added in the try are inflated and added a second time.
                    if (collections[y] == null) {
                        continue;
                    }
                    Log.e("BRIDENO", "Adding video " + y);
                    View horizontalViewLayout = getHorizontalScrollViewItem(y, collections, linearLayout);
                    ((LinearLayout.LayoutParams)horizontalViewLayout.getLayoutParams()).leftMargin = labelLeftMargin;
                    horizontalRowLayoutViews.add(horizontalViewLayout);
                    linearLayout.addView(horizontalViewLayout);
                }
                //Each horizontalRowViews entry is the list of item views of a horizontal row
                horizontalRowViews.add(horizontalRowLayoutViews);
                //Adds a table row with one empty cell for each saved horizontal row
                addRowToHorizontalLayout(tableLayout, horizontalRowViews);
                horizontalRowLayout.addView(linearLayout);
                tableLayout.addView(horizontalRowLayout);
            }
        }
    }

    //Grabs a video item and inflates the Horizontal Layout View and returns a horizontal layout
    private View getHorizontalScrollViewItem(final int index, final Video[] videos,
                                             ViewGroup root) {
        // Inflates one card for videos[index], using root only for layout parameters; the caller
        // attaches it. The card shows the video's title, running time and thumbnail, and a click
        // opens that video's details with this tab.
        LayoutInflater mInflater = (LayoutInflater)LVATabUtilities.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = mInflater.inflate(R.layout.horizontal_item, root, false);

        RelativeLayout mainRelativeLayout = (RelativeLayout) rootView.findViewById
                (R.id.mainRelativeLayout);
        final RelativeLayout thumbnailRL = (RelativeLayout)mainRelativeLayout.findViewById
                (R.id.thumbnailRL);
        final TextView labelTextView = (TextView)rootView.findViewById(R.id.labelTextView);
        final TextView labelRunningTime = (TextView)rootView.findViewById(R.id.labelRunningTime);
        // Fixed at 200 dp, e.g. 400 px at density 2.
        mainRelativeLayout.getLayoutParams().width = (int) (200 * LVATabUtilities
                .getScreenDensity());
        labelTextView.setText(videos[index].getTitle());
        labelTextView.setTextColor(Color.WHITE);
        labelTextView.setTypeface(LVATabUtilities.getCustomFont1());
        labelRunningTime.setTextColor(Color.WHITE);
        // (int)(18 * 0.5) gives 9 dip.
        labelRunningTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(labelFontSize * 0.5));
        labelRunningTime.setTypeface(LVATabUtilities.getCustomFont2());
        labelRunningTime.setText(videos[index].getRunningTime());
        final ImageView thumbnailImage = rootView.findViewById(R.id.thumbnailImage);
        final ImageView lockSymbolImage = (ImageView)rootView.findViewById(R.id.lockSymbolImage);
        final ProgressBar loadingIcon = (ProgressBar)rootView.findViewById(R.id.loadingIcon);
        String thumbnailUrl;
        // A source containing "http" anywhere is taken as the full URL, and the lock symbol is
        // hidden. Any other source is treated as a file name, appended after the tab's app id and
        // "/images/" to the fixed image host prefix, and the lock symbol stays visible.
        if (videos[index].getThumbnailSource().contains("http")) {
            thumbnailUrl = videos[index].getThumbnailSource();
            lockSymbolImage.setVisibility(View.GONE);
        } else {
            thumbnailUrl = "http://images.cdn.example/" + tab.getAppId() + "/images/" +
                    videos[index].getThumbnailSource();
        }
        // Both listener methods return false, so Glide still puts the image into thumbnailImage or
        // runs its own failure handling. The spinner is hidden only on success and stays visible
        // after a failed load.
        Glide.with(LVATabUtilities.context).load(thumbnailUrl).fitCenter()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingIcon.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(thumbnailImage);
        // The click is bound to the whole card, not only the thumbnail.
        addShowDetailButton(mainRelativeLayout, index, videos);
        return rootView;
    }

    //Grabs a collection item and inflates the Horizontal Layout View and returns a horizontal layout
    @SuppressLint("SetTextI18n")
    private View getHorizontalScrollViewItem(final int index, final Tab[] collections,
                                             ViewGroup root) {
        // Builds the same card as the Video overload for collections[index]. It shows the
        // collection's name and item count, and a click opens the collection as a nested tab. A
        // null slot first fails where the name is read, raising the NullPointerException caught in
        // setUpHorizontalScrollLayout.
        LayoutInflater mInflater = (LayoutInflater)LVATabUtilities.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = mInflater.inflate(R.layout.horizontal_item, root, false);

        RelativeLayout mainRelativeLayout = (RelativeLayout) rootView.findViewById
                (R.id.mainRelativeLayout);
        RelativeLayout thumbnailRL = (RelativeLayout)mainRelativeLayout.findViewById(R.id.thumbnailRL);
        final TextView labelTextView = rootView.findViewById(R.id.labelTextView);
        TextView labelRunningTime = rootView.findViewById(R.id.labelRunningTime);
        mainRelativeLayout.getLayoutParams().width = (int) (200 * LVATabUtilities
                .getScreenDensity());
        labelTextView.setText(collections[index].getName());
        labelTextView.setTextColor(Color.WHITE);
        labelTextView.setTypeface(LVATabUtilities.getCustomFont1());
        labelRunningTime.setTextColor(Color.WHITE);
        labelRunningTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(labelFontSize * 0.5));
        labelRunningTime.setTypeface(LVATabUtilities.getCustomFont2());
        // The count is the size of the collection's tab items. The text from
        // getLabelCollectionVideos(true) is appended directly, with no separator added here.
        labelRunningTime.setText(collections[index].getTabItems().size() +
                TextResourceProvider.getLabelCollectionVideos(true));
        final ImageView thumbnailImage = rootView.findViewById(R.id.thumbnailImage);
        ImageView lockSymbolImage = (ImageView)rootView.findViewById(R.id.lockSymbolImage);
        final ProgressBar loadingIcon = (ProgressBar)rootView.findViewById(R.id.loadingIcon);
        String thumbnailUrl;
        // Same URL and lock-symbol rule as the Video overload.
        if (collections[index].getThumbnailSource().contains("http")) {
            lockSymbolImage.setVisibility(View.GONE);
            thumbnailUrl = collections[index].getThumbnailSource();
        } else {
            thumbnailUrl = "http://images.cdn.example/" + tab.getAppId() + "/images/" +
                    collections[index].getThumbnailSource();
        }
        Glide.with(LVATabUtilities.context).load(thumbnailUrl).fitCenter()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingIcon.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(thumbnailImage);
        addGoToAnotherViewButton(mainRelativeLayout, index, collections);
        return rootView;
    }

    /**
     * Appends one TableRow of empty Views: one cell per entry of rowViews, then fillers up to the
     * column count when rowViews is shorter. Each cell has width 0 and weight equal to the column
     * count, so all cells share the row evenly. E.g. 2 columns and one entry give two cells, each
     * with an 8 dp right margin.
     */
    private void addRowToHorizontalLayout(TableLayout tableLayout, ArrayList<ArrayList<View>> rowViews) {
        // 8 dp, e.g. 24 px at density 3.
        int gMargin = (int)(8 * LVATabUtilities.getScreenDensity());
        // Margin-free cells, used only as fillers in the one-column case.
        TableRow.LayoutParams params2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT,
                calculateNumberOfColumns());
        params2.setMargins(0, 0, 0, 0);

        // Right margin only. Every cell except the one-column fillers uses it.
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT,
                calculateNumberOfColumns());
        params.setMargins(0, 0, gMargin, 0);

        TableRow.LayoutParams params3 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT,
                calculateNumberOfColumns());
        params3.setMargins(gMargin, 0, gMargin, 0);

        TableRow tableRow = new TableRow(LVATabUtilities.context);
        // calculateNumberOfColumns is evaluated again for each check and loop bound, rereading the
        // screen size each time. A count of 0 takes the else branch and adds no fillers.
        if (calculateNumberOfColumns() == 1) {
            for (int i = 0; i < rowViews.size(); i++) {
                View v = new View(LVATabUtilities.context);
                tableRow.addView(v, params);
            }
            for (int i = rowViews.size(); i < calculateNumberOfColumns(); i++) {
                View v = new View(LVATabUtilities.context);
                tableRow.addView(v, params2);
            }
        } else {
            for (int i = 0; i < rowViews.size(); i++) {
                View v = new View(LVATabUtilities.context);
                if (i == 0) {
                    tableRow.addView(v, params);
                } else {
                    tableRow.addView(v, params);
                }
            }
            for (int i = rowViews.size(); i < calculateNumberOfColumns(); i++) {
                View v = new View(LVATabUtilities.context);
                tableRow.addView(v, params);
            }
        }
        tableLayout.addView(tableRow, new TableLayout.LayoutParams());
    }

    /**
     * Inflates the same grid layout with a light grey background and adds a centered indeterminate
     * spinner to its fullScreenRL. The spinner's bottom padding is the tab bar height, matching
     * the table's bottom padding.
     */
    private View returnEmptyFrameWithLoadingIcon(LayoutInflater inflater, ViewGroup container) {
        ViewGroup rootView;
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_grid_view, container, false);
        rootView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        ProgressBar progressBar = new ProgressBar(LVATabUtilities.context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(lp);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
        progressBar.setPadding(0, 0, 0, LVATabUtilities.getTabBarHeight());
        RelativeLayout fullScreenRL = rootView.findViewById(R.id.fullScreenRL);
        fullScreenRL.addView(progressBar);
        return rootView;
    }

    /**
     * Fits 300 dp columns along the short side in portrait and the long side in landscape, by
     * integer division. E.g. 1080 × 1920 px at density 3 gives 900 px per column: 1 in portrait, 2
     * in landscape. A side under 300 dp gives 0. Using min and max makes the result independent of
     * which index holds the width.
     */
    private int calculateNumberOfColumns() {
        int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        int width = screenSize[0];
        int height = screenSize[1];
        int maxItemWidth = (int) (300 * LVATabUtilities.getScreenDensity());
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            int smallerScreenSide = Math.min(width, height);
            return smallerScreenSide / maxItemWidth;
        } else {
            int biggerScreenSide = Math.max(width, height);
            return biggerScreenSide / maxItemWidth;
        }
    }

    /**
     * videos and index are captured, so videos[index] is read from the array when the click
     * happens.
     */
    private void addShowDetailButton(RelativeLayout mainRelativeLayout, final int index,
                                     final Video[] videos) {
        mainRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("BRIDENO", "Open Thumbnail Tab!");
                Utilities.showDetailsScreen(videos[index], tab);
            }
        });
    }

    /**
     * Picks the click action once, at binding time, from the tab's data source. "VidApp" videos go
     * through playYouTubeVideoButton, which checks connectivity first. Others go straight to
     * Utilities.playVideo with the string "0".
     */
    private void addPlayVideoButton(RelativeLayout mainRelativeLayout, final int index,
                                    final Video[] videos) {
        if (tab.getDataSource().equals("VidApp")) {
            mainRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playYouTubeVideoButton(videos[index]);
                }
            });
        } else {
            mainRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utilities.playVideo(videos[index], "0");
                }
            });
        }
    }

    /**
     * Each click creates a new VideoTab for the collection's tab id and gives it this fragment's
     * tabPosition. It then pushes the VideoTab through TabLayoutNavigator with an empty tag.
     */
    private void addGoToAnotherViewButton(RelativeLayout thumbnailRL, final int index,
                                          final Tab[] collections) {
        thumbnailRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("BRIDENO", "Go to a subTab!");
                VideoTab videoTab = new VideoTab();
                videoTab.setTabId(collections[index].getTabId());
                videoTab.setTabPosition(tabPosition);
                TabLayoutNavigator.add(videoTab, "");
            }
        });
    }

    /**
     * Checks the first three children of each table row for a tag equal to index, boxed to an
     * Integer by equals. A null child or tag throws inside the try and is skipped. Every table
     * child is cast to TableRow outside the try. When nothing matches, a new empty View is
     * returned instead of null.
     */
    private View getGridViewItemFromTableLayout(int index) {
        View view;
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            TableRow row = (TableRow)tableLayout.getChildAt(i);
            for (int y = 0; y < 3; y++) {
                view = row.getChildAt(y);
                try {
                    if (view.getTag().equals(index)) {
                        return view;
                    }
                } catch (Exception ignored) { }
            }
        }
        return new View(LVATabUtilities.context);
    }

    /**
     * Pushes a YouTubeFragment for the video's id, tagged "YouTubeFragment", only when
     * LVATabUtilities reports a connection. Otherwise it shows a dialog with a localized title,
     * message and OK button.
     */
    private void playYouTubeVideoButton(Video video) {
        if (LVATabUtilities.isConnected()) {
            YouTubeFragment youTubeFragment = new YouTubeFragment();
            youTubeFragment.setVideoId(video.getVideoId());
            TabLayoutNavigator.add(youTubeFragment, "YouTubeFragment");
        } else {
            new AlertDialog.Builder(LVATabUtilities.mainActivity, 5)
                    .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_internet_connection)))
                    .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.internet_connection_required_to_play_video)))
                    .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        // The empty listener leaves the dialog to close on its own when OK is
                        // pressed.
                        public void onClick(DialogInterface dialog, int which) {}
                    })
                    .show();
        }
    }

    /**
     * Returns the value stored by setTabId, or null before it is called.
     */
    @Override
    public String getTabId() {
        return tabId;
    }

    /**
     * Must be called before onCreateView, which is the only place tabId is used to find the tab.
     * Calling it later does not change an existing view.
     */
    public void setTabId(String id) {
        this.tabId = id;
    }
}
