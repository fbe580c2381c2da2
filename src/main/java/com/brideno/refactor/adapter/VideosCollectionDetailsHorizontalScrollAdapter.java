/*
 * Builds the rows of a tab whose items are child tabs. Each row shows a title, a count or
 * running-time label, an arrow and a horizontally scrolling child RecyclerView filled from that
 * child tab's item list. All rows share one RecycledViewPool and one divider decoration. bind
 * looks the child tab up by childId. For one data source the list is fetched on a pool thread by
 * SyncDataItem and attached in onPostExecute, and onViewRecycled cancels that fetch and clears the
 * Glide thumbnail. Otherwise the list is attached during bind. Tapping the title or arrow opens
 * the child tab.
 */
package com.brideno.refactor.adapter;

import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseHolder;
import com.brideno.core.video_tab.ChildScrollVideoAdapter;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.helper.DividerItemDecoration;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import java.util.ArrayList;

public class VideosCollectionDetailsHorizontalScrollAdapter extends BaseTabItemCollectionOrVideoAdapter {
    /**
     * Shared by every row's child RecyclerView, so item views scrolled out of one row's horizontal
     * list can be reused by another row instead of being inflated again.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    /**
     * One instance is added to every row's child list in the holder constructor; its two nonzero
     * arguments are 20 dp converted to pixels by dpToPx.
     */
    private DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(0, 0, LVATabUtilities.dpToPx(20), LVATabUtilities.dpToPx(20), 0);

    VideosCollectionDetailsHorizontalScrollAdapter(LayoutInflater inflater, Tab tab, int tabType) {
        super(inflater, tab, tabType);
        // Lets the shared pool hold up to 25 spare views of view type 0, above the library default
        // of 5, so several rows can draw on it.
        recycledViewPool.setMaxRecycledViews(0, 25);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Only LinearLayoutManager has setInitialPrefetchItemCount, hence the type check; 4 items
        // are laid out ahead when this list is nested inside another scrolling list.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            recyclerView.getLayoutManager().setItemPrefetchEnabled(true);
            ((LinearLayoutManager) recyclerView.getLayoutManager()).setInitialPrefetchItemCount(4);
        }
    }

    @Override
    public BaseHolder<TabItem> onCreateViewHolderInsideChild(ViewGroup parent, int viewType) {

        TabItemViewHolder holder = new TabItemViewHolder(inflater.inflate(layout, parent, false));
        // Set once per holder at creation, so every later bind of this holder uses the same shared
        // pool.
        holder.itemRecyclerView.setRecycledViewPool(recycledViewPool);
        return holder;
    }

    @Override
    public void onViewRecycled(@NonNull BaseHolder<TabItem> holder) {

        // Everything here, including the base class call, runs only for this data source, the mode
        // in which bind starts a SyncDataItem.
        if (LVATabUtilities.getDataSource().toLowerCase().equalsIgnoreCase("pivotshare")) {
            super.onViewRecycled(holder);
            if (holder instanceof TabItemViewHolder) {

                TabItemViewHolder itemViewHolder = (TabItemViewHolder) holder;
                // A cancelled AsyncTask skips onPostExecute, so a fetch still running for the
                // row's old item cannot attach its list to the reused holder; nulling the field
                // leaves the next bind a fresh start.
                if (itemViewHolder.syncDataItem != null && !itemViewHolder.syncDataItem.isCancelled()) {
                    itemViewHolder.syncDataItem.cancel(true);
                    itemViewHolder.syncDataItem = null;
                }
            }

            // Glide.clear drops any pending or shown load for the view, so a late image cannot
            // land in the reused row.
            if (holder.getImageView() != null && LVATabUtilities.context != null) {
                Glide.with(LVATabUtilities.context).clear(holder.getImageView());
                // Filled once, from the first recycled holder whose image has been measured; while
                // it is 0, each recycle tries again.
                if (heightImage == 0) {
                    heightImage = holder.getImageView().getHeight();
                }
            }
        }
    }

    @Override
    public void setPadding(int padding) {
        this.padding = padding;
    }

    @Override
    int getLayout() {
        return R.layout.item_collection_details_horizontal_scroll;
    }

    class TabItemViewHolder extends BaseCollectionOrVideoAdapter<TabItem, BaseHolder<TabItem>>.BaseTabItemViewHolder implements View.OnClickListener {
        private RecyclerView itemRecyclerView;
        private ImageView icArrow;
        private View lineSeparator;
        /**
         * Adapter position stored by bind; onClick uses it to find this row's item in dataSource.
         */
        private int positionItem;
        /**
         * The fetch started by the latest bind, kept so onViewRecycled can cancel it.
         */
        private SyncDataItem syncDataItem;

        TabItemViewHolder(View itemView) {
            super(itemView);
            itemRecyclerView = itemView.findViewById(R.id.itemRecyclerView);
            itemRecyclerView.addItemDecoration(dividerItemDecoration);
            icArrow = itemView.findViewById(R.id.ic_arrow);
            lineSeparator = itemView.findViewById(R.id.line_separator);
        }

        @Override
        public View getImageView() {
            return thumbnailImage;
        }

        @Override
        public void bind(TabItem item, int position) {
            super.bind(item, position);
            positionItem = position;
            textView.setTextColor(textColor);
            icArrow.setColorFilter(textColor);
            textView.setOnClickListener(this);
            icArrow.setOnClickListener(this);


            labelRunningTime.setTextColor(Color.rgb(153,153,153));

            textView.setText(item.getItemNameOrTitle());
            textView.setTypeface(customFont1);
            labelRunningTime.setTypeface(customFont2);

            String timeText = "";
            // Media count label, plural only above 1: mediaCount 3 gives "3 ITEMS", while 1 and 0
            // give "1 ITEM" and "0 ITEM", shown lowercased below as "3 items".
            if (item.getDataSource().equals("Pivotshare")) {
                if (item.mediaCount > 1)
                    timeText = item.mediaCount + " ITEMS";
                else
                    timeText = item.mediaCount + " ITEM";
            } else {
                // One specific app id leaves timeText empty, so for it the label is hidden unless
                // the item is a PDF.
                if (!LVATabUtilities.getAppId().equals("ExampleClientApp")) {
                    timeText = item.getRunningTimeOrNumberOfItemsInSubTabs();
                }
            }

            // A PDF item shows the localized PDF string in place of any count or time; an empty
            // timeText hides the label with GONE so it takes no space.
            if (item.isPdfType()){
                labelRunningTime.setVisibility(View.VISIBLE);
                labelRunningTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
            }else if (!TextUtils.isEmpty(timeText)) {
                labelRunningTime.setText(timeText.toLowerCase());
                labelRunningTime.setVisibility(View.VISIBLE);
            } else {
                labelRunningTime.setVisibility(View.GONE);
            }

            // With no child tab registered under childId, none of the child-list setup below runs
            // for this row.
            Tab childTab = LVATabUtilities.vidAppTabs.get(item.childId);
            if (childTab != null) {

                if (LVATabUtilities.getDataSource().toLowerCase().equalsIgnoreCase("pivotshare")) {
                    syncDataItem = new SyncDataItem(childTab);
                    // THREAD_POOL_EXECUTOR lets fetches for several rows run in parallel instead
                    // of queueing on AsyncTask's default serial executor.
                    syncDataItem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Built synchronously on the UI thread; a new adapter and layout manager
                    // replace those left from the holder's previous row.
                    ChildScrollVideoAdapter childAdapter = new ChildScrollVideoAdapter(inflater, childTab, setUpTabItem);

                    itemRecyclerView.setHasFixedSize(true);
                    itemRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                    itemRecyclerView.setAdapter(childAdapter);

                    ArrayList<TabItem> tabItems = childTab.getItemList();
                    if (tabItems != null && tabItems.size() > 0) {
                        childAdapter.setDataSource(tabItems);
                        // The loading icon is hidden only when the child list has items; for a
                        // null or empty list it is not touched here.
                        loadingIcon.setVisibility(View.GONE);
                    }


                }


            }
            // Runs after the label logic, so a web view collection hides the label even when it is
            // a PDF or has a time text.
            if (item.isWebViewCollection()) {
                labelRunningTime.setVisibility(View.GONE);
            }

            if (item.getItemNameOrTitle().equals("")) {
                icArrow.setVisibility(View.GONE);
            } else {
                icArrow.setVisibility(View.VISIBLE);
            }


            if (LVATabUtilities.dataSource.equals("Pivotshare")) {
                lineSeparator.setVisibility(View.VISIBLE);
            }

            // The last row hides its separator: with 5 items, position 4 equals getItemCount() -
            // 1. Other rows keep the visibility from earlier binds or the layout, except in the
            // mode above, where it was set to VISIBLE first.
            if (position == getItemCount() - 1)
                lineSeparator.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ic_arrow || id == R.id.labelTextView) {
                CollectionOrVideoTab collectionTab = new CollectionOrVideoTab();
                // positionItem is the position from the last bind and indexes the adapter's
                // dataSource to get the child tab id.
                String tabId = dataSource.get(positionItem).childId;
                collectionTab.setTabId(tabId);

                // The key is the tab class name followed by the tab id, so child id 42 gives the
                // class name plus "42" and each child tab gets its own key.
                TabLayoutNavigator.add(collectionTab, collectionTab.getClass().getName() + tabId);
            }
        }

        @Override
        public void event() {
            super.event();

        }

        /**
         * Fetches the child tab's item list on a pool thread, then builds the row's horizontal
         * list on the UI thread in onPostExecute.
         */
        class SyncDataItem extends AsyncTask<Void, Void, ArrayList<TabItem>> {
            Tab tab;

            SyncDataItem(Tab tab) {
                this.tab = tab;
            }

            @Override
            protected ArrayList<TabItem> doInBackground(Void... params) {
                return tab.getItemList();
            }

            @Override
            protected void onPostExecute(ArrayList<TabItem> tabItems) {
                super.onPostExecute(tabItems);
                // Same setup as the synchronous branch of bind, but the loading icon is hidden
                // even for a null or empty list.
                ChildScrollVideoAdapter childAdapter = new ChildScrollVideoAdapter(inflater, tab, setUpTabItem);
                itemRecyclerView.setHasFixedSize(true);
                itemRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                itemRecyclerView.setAdapter(childAdapter);

                if (tabItems != null && tabItems.size() > 0) {
                    childAdapter.setDataSource(tabItems);
                }

                loadingIcon.setVisibility(View.GONE);
            }
        }
    }
}
