/*
 * Binds tab items into tile-style rows with a thumbnail, a title, a lock symbol and a running-time
 * or item-count label. Each holder looks up its own views by id and applies the app fonts and text
 * color once, when it is created. Each bind then runs the base setup, the preview button, the
 * title size, the thumbnail, the label, the click listener and the coming-soon state, in that
 * order.
 */
package com.brideno.refactor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;

/**
 * list view children
 * features:
 * - show symbol
 * - show running time
 */
public class VideosTileViewAdapter extends BaseTabItemCollectionOrVideoAdapter {

    VideosTileViewAdapter(LayoutInflater inflater, Tab tab, int layout) {
        super(inflater, tab, layout);
    }

    @Override
    int getLayout() {
        return R.layout.item_video_tile_view;
    }

    @Override
    public BaseHolder<TabItem> onCreateViewHolderInsideChild(ViewGroup parent, int viewType) {
        // Inflates the constructor's layout without attaching it and wraps it in this adapter's
        // holder.
        return new TabItemViewHolder(inflater.inflate(layout, parent, false));
    }

     class TabItemViewHolder extends BaseTabItemViewHolder {

        /**
         * Holds the medium thumbnail URI from the latest bind and is overwritten every time the
         * holder is rebound.
         */
        private String thumbnailUrl;

        public TabItemViewHolder(View view) {
            super(view);

            // These lookups replace the base holder's fields, so each id must exist in the tile
            // layout, or the setTypeface and setTextColor calls below fail on a null view.
            thumbnailImage = (ImageView) view.findViewById(R.id.thumbnail);
            loadingIcon = (ProgressBar) view.findViewById(R.id.loading_indicator);
            labelRunningTime = (TextView) view.findViewById(R.id.label_item);
            symbolLock = (ImageView) view.findViewById(R.id.symbol_lock);
            mainRL = (ViewGroup) view.findViewById(R.id.main_constraint);
            textView	= (TextView) view.findViewById(R.id.title_item);
            // Fonts and text color are set once per holder, because a recycled holder keeps them
            // across binds.
            labelRunningTime.setTypeface(LVATabUtilities.getCustomFont2());
            textView.setTypeface(LVATabUtilities.getCustomFont1());
            textView.setTextColor(GetPropertiesApp.getColorText());
        }

        @Override
        public View getImageView ()        {
            return thumbnailImage;
        }

        @Override
        public void bind (TabItem item, int position)
        {
            super.bind(item, position);

            setupPreviewButton(item);

            // This is reapplied on every bind, and a plain number passed to setTextSize is read as
            // scaled pixels, so the title is 12sp.
            textView.setTextSize(12);

            //show image
            thumbnailUrl = item.getThumbnailURI("medium");
            // Uses the loader overload that takes a null second argument and no target width.
            showImageItem(itemView.getContext(), null, thumbnailUrl, thumbnailImage, loadingIcon);

            //set label: number of items for Pivotshare, otherwise the video's run time
            String timeLabel = "";

            // Plural only above one: a mediaCount of 2 gives "2 ITEMS", while 1 or 0 gives "1
            // ITEM" or "0 ITEM". Other items with an entry for childId in the shared video map use
            // that entry's time text, and the rest fall back to the item's own value.
            if (item.getDataSource().equals("Pivotshare")) {
                if (item.mediaCount > 1){
                    timeLabel = item.mediaCount + " ITEMS";
                }
                else{
                    timeLabel = item.mediaCount + " ITEM";
                }

            } else if (LVATabUtilities.vidAppVideos.get(item.childId) != null) {
                timeLabel = LVATabUtilities.vidAppVideos.get(item.childId).getVideoEntryTimeText();
            } else {
                timeLabel = item.getRunningTimeOrNumberOfItemsInSubTabs();
            }

            setupLabelRunningTime(item, timeLabel);

            //set on click
            setupListener(item);

            setupShowOrHideComingSoon(item);

        }
    }

}
