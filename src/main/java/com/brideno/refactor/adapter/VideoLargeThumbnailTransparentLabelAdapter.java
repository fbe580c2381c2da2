/*
 * Fills each row of the large-thumbnail transparent-label template. Every row's arrow button uses
 * one oval drawable in the highlight color, built once in the adapter's constructor. For items
 * whose data source is "Pivotshare", bind makes the running-time label from the media count. Other
 * items use the child video's time text, or the item's own running time or item count. The label
 * is drawn white, and the thumbnail is loaded at widthImage with showImageItem.
 */
package com.brideno.refactor.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;

public class VideoLargeThumbnailTransparentLabelAdapter extends BaseCollectionOrVideoAdapter<TabItem, BaseHolder<TabItem>> {
    /**
     * This single instance becomes the background of every row's arrow button, so a change to it
     * shows on all rows; its color is read once, in the constructor.
     */
    private GradientDrawable shapeDrawable = new GradientDrawable();

    public VideoLargeThumbnailTransparentLabelAdapter(LayoutInflater inflater, Tab tab, int padding) {
        super(inflater, tab, padding);
        shapeDrawable.setShape(GradientDrawable.OVAL);
        shapeDrawable.setColor(GetPropertiesApp.getHighlightHEX());
    }


    @Override
    public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabItemViewHolder(inflater.inflate(layout, parent, false));
    }

    /**
     * Set template configuration
     *
     * @param padding
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    @Override
    int getLayout() {
        return R.layout.item_video_large_thumbnails_transparent_label;
    }

    class TabItemViewHolder extends BaseTabItemViewHolder {

        private ImageView arrowBtn;

        TabItemViewHolder(View itemView) {
            super(itemView);
            // The row layout must contain R.id.arrow_button, otherwise setBackground is called on
            // null.
            arrowBtn = (ImageView) itemView.findViewById(R.id.arrow_button);
            arrowBtn.setBackground(shapeDrawable);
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
            // Only an exact "Pivotshare" data source takes the count label.
            if(tabItem.getDataSource().equals("Pivotshare")) {
                // Singular only up to one: 0 gives "0 ITEM", 1 gives "1 ITEM", 3 gives "3 ITEMS".
                if(tabItem.mediaCount > 1) {
                    labelRunningTimeText = tabItem.mediaCount + " ITEMS";
                } else {
                    labelRunningTimeText = tabItem.mediaCount + " ITEM";
                }
            } else {
                // Non-Pivotshare items prefer the child video's entry time text and otherwise use
                // the item's running time or sub-tab item count.
                if (LVATabUtilities.vidAppVideos.get(tabItem.childId) != null) {
                    labelRunningTimeText = LVATabUtilities.vidAppVideos.get(tabItem.childId).getVideoEntryTimeText();
                } else {
                    labelRunningTimeText = tabItem.getRunningTimeOrNumberOfItemsInSubTabs();
                }
            }

            // White is set before setupLabelRunningTime, which then fills in the text.
            labelRunningTime.setTextColor(Color.WHITE);
            setupLabelRunningTime(tabItem, labelRunningTimeText);
            String link = tabItem.getThumbnailURI("medium");
            // Loads the medium thumbnail sized by widthImage, while the small-thumbnail adapters
            // pass the thumbnail container to showImageItemSmallThumbnail instead.
            showImageItem(itemView.getContext(), link, thumbnailImage, loadingIcon, widthImage);
            setupListener(tabItem);
            setupShowOrHideComingSoon(tabItem);
        }

        @Override
        public void event() {
            super.event();
        }

    }


}
