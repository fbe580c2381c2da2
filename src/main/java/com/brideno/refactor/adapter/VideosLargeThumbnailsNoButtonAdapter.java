/*
 * Builds rows with a large thumbnail, a title, a gray running-time label and a go-to icon tinted
 * with the app text color. bind picks the label text from the item's media count, a matching video
 * entry or the item's running time, then passes it, the medium thumbnail and the listener setup to
 * base class helpers.
 */
package com.brideno.refactor.adapter;

import android.graphics.Color;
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

public class VideosLargeThumbnailsNoButtonAdapter extends BaseTabItemCollectionOrVideoAdapter{
    VideosLargeThumbnailsNoButtonAdapter(LayoutInflater inflater, Tab tab, int type) {
        super(inflater, tab, type);
    }

    @Override
    public BaseHolder onCreateViewHolderInsideChild(ViewGroup parent, int viewType) {
        return new TabItemViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    int getLayout() {
        return R.layout.item_video_large_thumbnail_no_button;
    }

    class TabItemViewHolder extends BaseCollectionOrVideoAdapter<TabItem, BaseHolder<TabItem>>.BaseTabItemViewHolder {
        private ImageView icGoTo;

        TabItemViewHolder(View itemView) {
            super(itemView);
            // Title color comes from app properties and does not depend on the item, so it is set
            // once at construction instead of on every bind.
            textView.setTextColor(GetPropertiesApp.getColorText());

            icGoTo = itemView.findViewById(R.id.ic_go_to);
        }

        @Override
        public View getImageView() {
            return thumbnailImage;
        }

        @Override
        public void bind(TabItem item, int position) {
            super.bind(item, position);

            int color = Color.GRAY;

            labelRunningTime.setTextColor(color);
            icGoTo.setColorFilter(GetPropertiesApp.getColorText());

            setupPreviewButton(item);

            String timeText = "";
            if (item.getDataSource().equals("Pivotshare")) {
                // Plural only above 1: mediaCount 2 gives "2 ITEMS", while 1 and 0 give "1 ITEM"
                // and "0 ITEM".
                if (item.mediaCount > 1)
                    timeText = item.mediaCount + " ITEMS";
                else
                    timeText = item.mediaCount + " ITEM";
            } else {
                // A video registered under childId supplies its own time text; without one the
                // item's running time or sub-tab count is used.
                if(LVATabUtilities.vidAppVideos.get(item.childId) != null) {
                    timeText = LVATabUtilities.vidAppVideos.get(item.childId).getVideoEntryTimeText();
                } else {
                    timeText = item.getRunningTimeOrNumberOfItemsInSubTabs();
                }
            }

            setupLabelRunningTime(item, timeText);

            String thumbnailUrl = item.getThumbnailURI("medium");
            // Loads the medium thumbnail into thumbnailImage, sized by widthImage, with
            // loadingIcon passed along.
            showImageItem(itemView.getContext(), thumbnailUrl, thumbnailImage, loadingIcon, widthImage);

            setupListener(item);
            setupShowOrHideComingSoon(item);

        }

        @Override
        public void event() {
            super.event();

        }
    }
}
