/*
 * Binds tab items into list rows that show a large thumbnail, a title, a running-time or
 * item-count label and a round arrow button. The adapter builds one oval drawable filled with the
 * highlight color, and every holder it creates uses that same drawable as its button background.
 * Each bind runs these steps in order: the base holder's setup, the preview button, the label, the
 * image, the click listener and the coming-soon state.
 */
package com.brideno.refactor.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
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

/**
 * This adapter displays large thumbnails with text and a round button in the highlight color.
 */
public class VideosLargeThumbnailsWithButtonAdapter extends BaseCollectionOrVideoAdapter<TabItem, BaseHolder<TabItem>>  {

    /**
     * One instance is shared by all holders of this adapter, so any change to its shape or color
     * shows on every row's button at once.
     */
    private GradientDrawable shapeDrawable = new GradientDrawable();

    VideosLargeThumbnailsWithButtonAdapter(LayoutInflater inflater, Tab tab, int layout) {
        super(inflater, tab, layout);

        shapeDrawable.setShape(GradientDrawable.OVAL);
        shapeDrawable.setColor(GetPropertiesApp.getHighlightHEX());
    }

    @NonNull
    @Override
    public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout given to the constructor with attachToRoot false, which leaves
        // adding the row to the parent list.
        return new TabItemViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    int getLayout() {
        return R.layout.item_video_large_thumbnail_with_button;
    }

    class TabItemViewHolder extends BaseTabItemViewHolder {

        private ImageView arrowButton;

        TabItemViewHolder(View view) {
            super(view);
            arrowButton = (ImageView) view.findViewById(R.id.arrow_button);
            arrowButton.setBackground(shapeDrawable);
            // textView is filled in by the base holder, and only its color is applied here.
            textView.setTextColor(GetPropertiesApp.getColorText());
        }

        @Override
        public View getImageView ()        {
            return thumbnailImage;
        }

        @Override
        public void bind (TabItem item, int position) {
            super.bind(item, position);

            setupPreviewButton(item);

            String timeLabel = "";

            // For this data source the label is the media count, made plural only above one: 3
            // gives "3 ITEMS", while 1 and 0 give "1 ITEM" and "0 ITEM". Otherwise an entry for
            // childId in the shared video map supplies its time text, and anything else falls back
            // to the item's own running time or sub-tab count.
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

            //show image
            String defaultImageURL = item.getThumbnailURI("medium");
            // Loads the medium-size thumbnail into thumbnailImage and passes loadingIcon and
            // widthImage to the base loader.
            showImageItem(itemView.getContext(), defaultImageURL, thumbnailImage, loadingIcon, widthImage);

            //click event for item
            setupListener(item);

            setupShowOrHideComingSoon(item);

        }

        @Override
        public void event ()
        {
            super.event();
        }

    }

}
