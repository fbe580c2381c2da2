/*
 * Builds rows that each show a title, a count or running-time label, an arrow and a horizontally
 * scrolling list of the child tab's items. Every row's child RecyclerView draws from one
 * RecycledViewPool and gets one shared divider decoration. bind finds the child tab by childId.
 * For one data source the item list is loaded by SyncDataItem on a pool thread and attached in
 * onPostExecute, and onViewRecycled cancels that task and clears the Glide thumbnail. For other
 * sources the list is attached directly in bind. The title and arrow open the child tab through
 * TabLayoutNavigator.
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

public class VideosHorizontalScrollAdapter extends BaseTabItemCollectionOrVideoAdapter {
    /**
     * One pool for all rows' child lists, so horizontal item views leaving one row can be reused
     * by another.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    /**
     * A single decoration shared by every row's child list; its two nonzero arguments are 20 dp
     * passed through dpToPx.
     */
    private DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(0, 0, LVATabUtilities.dpToPx(20), LVATabUtilities.dpToPx(20), 0);

    VideosHorizontalScrollAdapter(LayoutInflater inflater, Tab tab, int tabType) {
        super(inflater, tab, tabType);
        // Allows 25 spare views of view type 0 in the shared pool instead of the library default
        // of 5.
        recycledViewPool.setMaxRecycledViews(0, 25);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The cast and setInitialPrefetchItemCount need a LinearLayoutManager; 4 items are
        // prepared ahead when this list sits inside another scrolling list.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            recyclerView.getLayoutManager().setItemPrefetchEnabled(true);
            ((LinearLayoutManager) recyclerView.getLayoutManager()).setInitialPrefetchItemCount(4);
        }
    }

    @Override
    public BaseHolder<TabItem> onCreateViewHolderInsideChild(ViewGroup parent, int viewType) {

        TabItemViewHolder holder = new TabItemViewHolder(inflater.inflate(layout, parent, false));
        // Attached at creation, so each later bind of this holder reuses the shared pool.
        holder.itemRecyclerView.setRecycledViewPool(recycledViewPool);
        return holder;
    }

    @Override
    public void onViewRecycled(@NonNull BaseHolder<TabItem> holder) {

        // The base call and all cleanup happen only for this data source, the only mode in which
        // bind starts a SyncDataItem.
        if (LVATabUtilities.getDataSource().toLowerCase().equalsIgnoreCase("pivotshare")) {
            super.onViewRecycled(holder);
            if (holder instanceof TabItemViewHolder) {

                TabItemViewHolder itemViewHolder = (TabItemViewHolder) holder;

                // Cancelling stops onPostExecute from running, so a fetch for the row's previous
                // item cannot fill the reused holder; the field is cleared for the next bind.
                if (itemViewHolder.syncDataItem != null && !itemViewHolder.syncDataItem.isCancelled()) {
                    itemViewHolder.syncDataItem.cancel(true);
                    itemViewHolder.syncDataItem = null;
                }
            }


            // Clearing the view in Glide cancels its pending load, so an old thumbnail cannot
            // appear on the reused row.
            if (holder.getImageView() != null && LVATabUtilities.context != null) {
                Glide.with(LVATabUtilities.context).clear(holder.getImageView());
                // Taken from the first recycled holder with a measured image height; a height of 0
                // leaves it to be read again on a later recycle.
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
        return R.layout.item_video_horizontal_scroll;
    }

    class TabItemViewHolder extends BaseCollectionOrVideoAdapter<TabItem, BaseHolder<TabItem>>.BaseTabItemViewHolder implements View.OnClickListener {
        private RecyclerView itemRecyclerView;
        private ImageView icArrow;
        private View lineSeparator;
        /**
         * Saved by bind for onClick, which looks this row's item up in dataSource.
         */
        private int positionItem;
        /**
         * Latest background fetch, held so onViewRecycled can cancel it.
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
            textView.setOnClickListener(this);
            textView.setTextColor(textColor);

            icArrow.setOnClickListener(this);

            labelRunningTime.setTextColor(Color.rgb(153,153,153));

            textView.setText(item.getItemNameOrTitle());
            textView.setTypeface(customFont1);
            labelRunningTime.setTypeface(customFont2);

            String timeText = "";
            // Label is the media count, plural only above 1: 4 gives "4 ITEMS", 1 gives "1 ITEM"
            // and 0 gives "0 ITEM", later lowercased to "4 items".
            if (item.getDataSource().equals("Pivotshare")) {
                if (item.mediaCount > 1)
                    timeText = item.mediaCount + " ITEMS";
                else
                    timeText = item.mediaCount + " ITEM";
            } else {
                // For one specific app id timeText stays empty, which hides the label below unless
                // the item is a PDF.
                if (!LVATabUtilities.getAppId().equals("ExampleClientApp")) {
                    timeText = item.getRunningTimeOrNumberOfItemsInSubTabs();
                }
            }

            // A PDF item shows the localized PDF string in place of a count or time; empty text
            // hides the label with GONE so it takes no space.
            if (item.isPdfType()){
                labelRunningTime.setVisibility(View.VISIBLE);
                labelRunningTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
            }else if (!TextUtils.isEmpty(timeText)) {
                labelRunningTime.setText(timeText.toLowerCase());
                labelRunningTime.setVisibility(View.VISIBLE);
            } else {
                labelRunningTime.setVisibility(View.GONE);
            }

            // Without a tab registered under childId, the child list is left untouched by this
            // bind.
            Tab childTab = LVATabUtilities.vidAppTabs.get(item.childId);
            if (childTab != null) {

                if (LVATabUtilities.getDataSource().toLowerCase().equalsIgnoreCase("pivotshare")) {
                    syncDataItem = new SyncDataItem(childTab);
                    // Runs on the shared thread pool so fetches for different rows do not wait on
                    // AsyncTask's default serial executor.
                    syncDataItem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Synchronous path on the UI thread; each bind creates a new adapter and
                    // layout manager for the child list.
                    ChildScrollVideoAdapter childAdapter = new ChildScrollVideoAdapter(inflater, childTab, setUpTabItem);

                    itemRecyclerView.setHasFixedSize(true);
                    itemRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));

                    itemRecyclerView.setAdapter(childAdapter);

                    ArrayList<TabItem> tabItems = childTab.getItemList();
                    if (tabItems != null && tabItems.size() > 0) {
                        childAdapter.setDataSource(tabItems);
                        // Only a non-empty list hides the loading icon; a null or empty list
                        // leaves it as it is.
                        loadingIcon.setVisibility(View.GONE);
                    }


                }


            }
            // Checked after the label logic, so it hides the label even for a PDF or an item with
            // time text.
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

            // Hides the separator on the last row only: 3 items gives position 2 equal to
            // getItemCount() - 1. Outside the mode that resets it to VISIBLE, other rows keep
            // their earlier visibility.
            if (position == getItemCount() - 1)
                lineSeparator.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ic_arrow || id == R.id.labelTextView) {
                CollectionOrVideoTab collectionTab = new CollectionOrVideoTab();
                // Uses the position stored by the last bind to find the child tab id for this row.
                String tabId = dataSource.get(positionItem).childId;
                collectionTab.setTabId(tabId);
                // Keyed by class name plus tab id, e.g. the class name followed by "7" for child
                // id 7, so each child tab has a distinct key.
                TabLayoutNavigator.add(collectionTab, collectionTab.getClass().getName() + tabId);
            }
        }

        @Override
        public void event() {
            super.event();

        }

        /**
         * Loads the child tab's item list on a pool thread and builds the row's horizontal list on
         * the UI thread; a task cancelled in onViewRecycled never reaches onPostExecute.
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
                // Mirrors the synchronous branch of bind, except that the loading icon is hidden
                // even when the list is null or empty.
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
