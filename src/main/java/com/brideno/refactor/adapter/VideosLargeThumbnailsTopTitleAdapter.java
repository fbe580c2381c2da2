/*
 * Builds rows with a large thumbnail and a title drawn on the app highlight color. Each bind picks
 * the label text from the item's media count, a matching video entry or the item's running time.
 * It then hands the label, the medium thumbnail and the listener setup to base class helpers.
 */
package com.brideno.refactor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;

public class VideosLargeThumbnailsTopTitleAdapter extends BaseTabItemCollectionOrVideoAdapter{
    VideosLargeThumbnailsTopTitleAdapter(LayoutInflater inflater, Tab tab, int type) {
        super(inflater, tab, type);
    }

    @Override
    public BaseHolder<TabItem> onCreateViewHolderInsideChild(ViewGroup parent, int viewType) {
        return new TabItemViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    int getLayout() {
        return R.layout.item_video_large_thumbnails_top_title;
    }

    class TabItemViewHolder extends BaseCollectionOrVideoAdapter<TabItem, BaseHolder<TabItem>>.BaseTabItemViewHolder {

        public TabItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public View getImageView() {
            return thumbnailImage;
        }

        @Override
        public void bind(TabItem item, int position) {
            super.bind(item, position);

            // Background is the app highlight color, read again on every bind.
            textView.setBackgroundColor(GetPropertiesApp.getHighlightHEX());

            setupPreviewButton(item);

            String timeText = "";
            if (item.getDataSource().equals("Pivotshare")) {
                // Plural only above 1: mediaCount 5 gives "5 ITEMS", while 1 and 0 give "1 ITEM"
                // and "0 ITEM".
                if (item.mediaCount > 1)
                    timeText = item.mediaCount + " ITEMS";
                else
                    timeText = item.mediaCount + " ITEM";
            } else {
                // A video found under childId provides its time text; otherwise the item's running
                // time or sub-tab count is used.
                if(LVATabUtilities.vidAppVideos.get(item.childId) != null) {
                    timeText = LVATabUtilities.vidAppVideos.get(item.childId).getVideoEntryTimeText();
                } else {
                    timeText = item.getRunningTimeOrNumberOfItemsInSubTabs();
                }
            }

            setupLabelRunningTime(item, timeText);

            String thumbnailUrl = item.getThumbnailURI("medium");
            showImageItem(itemView.getContext(), thumbnailUrl, thumbnailImage, loadingIcon, widthImage);

            setupListener(item);
            setupShowOrHideComingSoon(item);
        }
    }
}
