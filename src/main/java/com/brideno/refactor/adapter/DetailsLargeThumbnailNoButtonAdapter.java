/*
 * Renders collection-detail rows with a large thumbnail and no action button, so the whole cell is
 * the click target. The adapter only chooses the layout and builds holders. Each holder's bind
 * fills the row in a fixed order: base binding, gray running-time label, tinted go-to icon,
 * preview button, running-time or item-count label, medium thumbnail, click listener and
 * coming-soon state.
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

public class DetailsLargeThumbnailNoButtonAdapter extends BaseTabItemCollectionOrVideoAdapter  {

    DetailsLargeThumbnailNoButtonAdapter(LayoutInflater inflater, Tab tab, int mOrder) {
        super(inflater, tab, mOrder);
    }

    @Override
    public BaseHolder onCreateViewHolderInsideChild(ViewGroup parent, int viewType) {
        // Inflates against the parent to get its layout params without attaching the row, leaving
        // attachment to the caller.
        return new TabItemViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    int getLayout() {
        return R.layout.item_details_large_thumbnail_no_button;
    }

    class TabItemViewHolder extends BaseTabItemViewHolder {
        private ImageView icGoTo;

        TabItemViewHolder(View itemView) {
            super(itemView);

            // Title color is set once per holder here rather than on every bind, because it does
            // not depend on the item.
            textView.setTextColor(GetPropertiesApp.getColorText());
            icGoTo = (ImageView) itemView.findViewById(R.id.ic_go_to);
        }

        @Override
        public View getImageView(){
            return thumbnailImage;
        }

        @Override
        public void bind(TabItem data, int position) {
            super.bind(data, position);

            // Applied after super.bind, so it overrides any running-time label color the base bind
            // may set.
            labelRunningTime.setTextColor(Color.GRAY);

            //ic_go_to
            icGoTo.setColorFilter(GetPropertiesApp.getColorText());

            // video details (Video Info Button)
            setupPreviewButton(data);

            // label
            String runningTime = "";
            // Items from the data source named by this literal show a count instead of a time: 1
            // gives "1 ITEM", 3 gives "3 ITEMS", and 0 also gives "0 ITEM" because only counts
            // above one are pluralized. A null data source makes this equals call throw.
            if (data.getDataSource().equals("Pivotshare")) {
                int count = data.mediaCount;
                if (count > 1)
                    runningTime = count + " ITEMS";
                else
                    runningTime = count + " ITEM";
            } else {
                // Other sources prefer the time text of the matching entry in the shared video map
                // keyed by child id, and fall back to the item's own running time or sub-tab count
                // when the id is absent.
                if (LVATabUtilities.vidAppVideos.get(data.childId) != null)
                    runningTime = LVATabUtilities.vidAppVideos.get(data.childId).getVideoEntryTimeText();
                else
                    runningTime = data.getRunningTimeOrNumberOfItemsInSubTabs();
            }
            setupLabelRunningTime(data, runningTime);

            // image
            String url = data.getThumbnailURI("medium");
            // The medium-size thumbnail URI is loaded at the holder's image width.
            showImageItem(itemView.getContext(), url, thumbnailImage, loadingIcon, widthImage);

            // set up click for item
            setupListener(data);

            // show coming soon
            setupShowOrHideComingSoon(data);

        }

        @Override
        public void event() {
            super.event();
            // No button, click on cell
        }
    }
}
