/*
 * Shows filter results, held as Video objects, in small-thumbnail rows. For each position,
 * onBindViewHolder wraps the video in a fresh TabItem that carries its data source, the type
 * "video", tab id "-1" and the video id as child id. It then passes that item to the holder's bind
 * and event. The holder reuses the base binding but hides the subtitle and bolds the running-time
 * label. It sets the title from the custom font, item name and highlight color, and paints the
 * cell with the collection background color.
 */
package com.brideno.refactor.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;

public class FilterResultsAdapter extends BaseCollectionOrVideoAdapter<Video, BaseHolder<TabItem>> {

    public FilterResultsAdapter(LayoutInflater inflater, Tab tab, int mOrder) {
        super(inflater, tab, mOrder);
    }

    /**
     * Replaces the base binding because dataSource holds Video objects rather than TabItem
     * objects.
     */
    @Override
    public void onBindViewHolder(BaseHolder<TabItem> holder, int position) {
        final Video tabItem = dataSource.get(position);
        // A null entry is skipped entirely, so the recycled holder keeps whatever it last showed.
        if (tabItem != null) {

            TabItem data = new TabItem();
            data.setDataSource(tabItem.getDataSource());
            data.setType("video");
            // Every wrapper carries the same tab id, "-1"; only the child id ties it back to its
            // video.
            data.setTabId("-1");
            data.setChildId(tabItem.getVideoId());

            holder.bind(data, position);
            holder.event();
        }
    }

    @Override
    public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabItemViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    int getLayout() {
        return R.layout.item_video_small_thumbnail;
    }

    class TabItemViewHolder extends BaseTabItemViewHolder {

        TabItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public View getImageView() {
            return thumbnailImage;
        }

        @Override
        public void bind(TabItem data, int position) {
            super.bind(data, position);

            // show video details (Video Info Button)
            setupPreviewButton(data);

            // label
            String runningTime = "";
            // Time text comes from the shared video map, keyed by the video id just stored as
            // child id. It falls back to the item's own running time or sub-tab count.
            if (LVATabUtilities.vidAppVideos.get(data.childId) != null)
                runningTime = LVATabUtilities.vidAppVideos.get(data.childId).getVideoEntryTimeText();
            else
                runningTime = data.getRunningTimeOrNumberOfItemsInSubTabs();
            setupLabelRunningTime(data, runningTime);

            // image
            String url = data.getThumbnailURI("medium");
            showImageItemSmallThumbnail(itemView.getContext(), url, thumbnailImage, loadingIcon, thumbnailRL);

            // set up click for item
            setupListener(data);

            // subTitle
            setupSubTitle(data);

            // show coming soon
            setupShowOrHideComingSoon(data);

            // Guarded so that a layout without the main cell view skips the background color.
            if (mainRL != null)
                mainRL.setBackgroundColor(GetPropertiesApp.getBackGroundColorItemCollection());
        }


        @Override
        protected void setupSubTitle(TabItem data) {
            // Hides the subtitle on every bind; the base subtitle setup never runs for this
            // adapter.
            labelSubTitle.setVisibility(View.GONE);
        }

        @Override
        protected void setupLabelRunningTime(TabItem data, String runningTime) {
            super.setupLabelRunningTime(data, runningTime);

            // Keeps the label's current typeface and only adds bold, after the base setup has set
            // the text.
            labelRunningTime.setTypeface(labelRunningTime.getTypeface(), Typeface.BOLD);
        }

        @Override
        protected void setupTitleText(TabItem data) {
            // Replaces the base title setup without calling it, so only the font, name and
            // highlight color set here apply.
            textView.setTypeface(LVATabUtilities.getCustomFont1());
            textView.setText(data.getItemNameOrTitle());
            textView.setTextColor(GetPropertiesApp.getHighlightHEX());
        }

        @Override
        public void event() {
            super.event();
            // nothing here
        }
    }
}
