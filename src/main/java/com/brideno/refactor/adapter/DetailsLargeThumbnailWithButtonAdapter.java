/*
 * Renders collection-detail rows with a large thumbnail and a round arrow button painted in the
 * app highlight color. The adapter builds one oval drawable in its constructor, and every holder
 * it creates uses that same instance as its arrow background. Binding follows the same sequence as
 * the no-button details layout: preview button, running-time or item-count label, medium
 * thumbnail, click listener, then coming-soon state. Unlike that layout, it leaves the
 * running-time label color untouched.
 */
package com.brideno.refactor.adapter;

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

public class DetailsLargeThumbnailWithButtonAdapter extends BaseCollectionOrVideoAdapter<TabItem, BaseHolder<TabItem>> {

    /**
     * Shared by every holder of this adapter, so changing its color or shape changes all arrow
     * buttons at once.
     */
    GradientDrawable shapeDrawable = new GradientDrawable();

    public DetailsLargeThumbnailWithButtonAdapter(LayoutInflater inflater, Tab tab, int mOrder) {
        super(inflater, tab, mOrder);

        shapeDrawable.setShape(GradientDrawable.OVAL);
        // The highlight color is read once here, so a later change to it does not reach this
        // adapter's buttons.
        int color = GetPropertiesApp.getHighlightHEX();
        shapeDrawable.setColor(color);
    }

    @Override
    public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabItemViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    int getLayout() {
        return R.layout.item_details_thumbnail_with_button;
    }

    class TabItemViewHolder extends BaseTabItemViewHolder {

        private ImageView arrowButton;

        TabItemViewHolder(View itemView) {
            super(itemView);
            arrowButton = (ImageView) itemView.findViewById(R.id.arrow_button);
            // The shared oval becomes the arrow's background; the arrow image itself is not tinted
            // here.
            arrowButton.setBackground(shapeDrawable);
            textView.setTextColor(GetPropertiesApp.getColorText());
        }

        @Override
        public View getImageView(){
            return thumbnailImage;
        }

        @Override
        public void bind(TabItem data, int position) {
            super.bind(data, position);

            // video details (Video Info Button)
            setupPreviewButton(data);

            // label
            String runningTime = "";
            // Count label for the data source matched by this literal: a mediaCount of 2 yields "2
            // ITEMS", while 1 or 0 yield the singular form.
            if (data.getDataSource().equals("Pivotshare")) {
                int count = data.mediaCount;
                if (count > 1)
                    runningTime = count + " ITEMS";
                else
                    runningTime = count + " ITEM";
            } else {
                // The shared video map is looked up by child id; a missing entry falls back to the
                // item's own running-time or sub-tab text.
                if (LVATabUtilities.vidAppVideos.get(data.childId) != null)
                    runningTime = LVATabUtilities.vidAppVideos.get(data.childId).getVideoEntryTimeText();
                else
                    runningTime = data.getRunningTimeOrNumberOfItemsInSubTabs();
            }
            setupLabelRunningTime(data, runningTime);

            // image
            String url = data.getThumbnailURI("medium");
            showImageItem(itemView.getContext(), url, thumbnailImage, loadingIcon, widthImage);

            // set up click for item
            setupListener(data);

            // show coming soon
            setupShowOrHideComingSoon(data);
        }

        /**
         * Keeps the base event handling; the row's click behaviour comes from setupListener during
         * bind.
         */
        @Override
        public void event() {
            super.event();
            // button click or cell click
        }
    }
}
