/*
 * Fills one row of the small-thumbnail collection-details template for each TabItem. Each row gets
 * a bold running-time label, the medium thumbnail, the title in the custom font and highlight
 * color, and the collection item background, and its subtitle is hidden. The running-time text
 * comes from the child video in vidAppVideos when one exists and from the item itself otherwise.
 * Base-class helpers called from bind handle the preview button, the tap listener and the
 * coming-soon state.
 */
package com.brideno.refactor.adapter;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;

public class VideoCollectionDetailsSmallThumbnail extends BaseCollectionOrVideoAdapter<TabItem, BaseHolder<TabItem>> {

    /**
     * Package-private, so only code in this package can create it.
     */
    VideoCollectionDetailsSmallThumbnail(LayoutInflater inflater, Tab tab, int padding){
        super(inflater, tab, padding);
    }

    @NonNull
    @Override
    public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, which inflate(..., false) leaves to the
        // caller.
        return new TabItemViewHolder(inflater.inflate(this.layout, parent, false));
    }

    @Override
    public void setPadding(int padding) {
        // Only stores the value; nothing is bound again here.
        this.padding = padding;
    }

    @Override
    int getLayout() {
        return R.layout.item_collection_details_small_thumbnail;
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
        public void bind(final TabItem tabItem, int position) {
            super.bind(tabItem, position);
            setupPreviewButton(tabItem);
            String labelRunningTimeText = "";

            // Prefers the child video's entry time text; without a child video, falls back to the
            // item's running time or the item count of its sub-tabs.
            if (LVATabUtilities.vidAppVideos.get(tabItem.childId) != null) {
                labelRunningTimeText = LVATabUtilities.vidAppVideos.get(tabItem.childId).getVideoEntryTimeText();
            } else {
                labelRunningTimeText = tabItem.getRunningTimeOrNumberOfItemsInSubTabs();
            }

            setupLabelRunningTime(tabItem, labelRunningTimeText);
            String link = tabItem.getThumbnailURI("medium");
            showImageItemSmallThumbnail(itemView.getContext(), link, thumbnailImage, loadingIcon, thumbnailRL);
            setupListener(tabItem);
            setupShowOrHideComingSoon(tabItem);
            setupSubTitle(tabItem);
            if (mainRL != null) {
                mainRL.setBackgroundColor(GetPropertiesApp.getBackGroundColorItemCollection());
            }
        }

        @Override
        protected void setupSubTitle(TabItem tabItem) {
            // Always hidden in this template, whatever subtitle the item has.
            labelSubTitle.setVisibility(View.GONE);
        }

        @Override
        protected void setupLabelRunningTime(TabItem tabItem, String labelRunningTimeText) {
            super.setupLabelRunningTime(tabItem, labelRunningTimeText);
            // Keeps the current typeface and only adds bold, applied after the base call has set
            // the label.
            labelRunningTime.setTypeface(labelRunningTime.getTypeface(), Typeface.BOLD);
        }

        @Override
        protected void setupTitleText(TabItem tabItem) {
            // Title color uses the highlight color, the same color read by GetPropertiesApp for
            // other accents.
            textView.setTypeface(LVATabUtilities.getCustomFont1());
            textView.setText(tabItem.getItemNameOrTitle());
            textView.setTextColor(GetPropertiesApp.getHighlightHEX());
        }

        @Override
        public void event() {
            super.event();
        }
    }


}
