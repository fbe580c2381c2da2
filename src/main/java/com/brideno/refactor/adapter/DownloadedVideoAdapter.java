/*
 * Lists downloaded videos as rows that scroll sideways to reveal a delete icon. Each holder
 * stretches its content to the screen width for the current orientation, resets any leftover
 * horizontal scroll on bind, and fills the label, small thumbnail, subtitle and lock symbol.
 * Tapping the delete icon asks for confirmation. The confirming choice deletes the video through
 * its Video object, removes the row from dataSource, refreshes this list and reloads the download
 * screen. Tapping the row opens the details screen for the video.
 */
package com.brideno.refactor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.Device;
import com.brideno.helper.GetPropertiesApp;

public class DownloadedVideoAdapter extends BaseCollectionOrVideoAdapter {

    public DownloadedVideoAdapter(LayoutInflater inflater, Tab tab, int mOrder) {
        super(inflater, tab, mOrder);
    }

    @Override
    public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabItemViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    int getLayout() {
        return R.layout.item_downloaded_video;
    }

    class TabItemViewHolder extends BaseTabItemViewHolder {

        LinearLayout content;
        ImageView deleteImage;
        AutoScrollToAppearOrDisappearDeleteButtonHorizontalScrollView horizontalScroll;

        TabItemViewHolder(View itemView) {
            super(itemView);

            content = (LinearLayout) itemView.findViewById(com.facebook.react.R.id.content);

            Context context = itemView.getContext();
            // Orientation is read once when the holder is created, so the content width is fixed
            // there and not recomputed on bind.
            final int orientation = itemView.getContext().getResources().getConfiguration().orientation;

            // The content is made as wide as the screen so the delete icon sits past the right
            // edge. On a 1080 by 1920 device, landscape takes the larger side, 1920, and portrait
            // the smaller, 1080, whichever way the device reports its two sizes.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int w = Math.max(Device.getHeightDevice(context), Device.getWidthDevice(context));
                content.getLayoutParams().width = w;
            }
            else {
                int w = Math.min(Device.getHeightDevice(context), Device.getWidthDevice(context));
                content.getLayoutParams().width = w;
            }

            horizontalScroll = (AutoScrollToAppearOrDisappearDeleteButtonHorizontalScrollView) itemView.findViewById(R.id.scroll_view);
            // Passes 50 dp, converted to pixels, as the width of the part the scroll view hides
            // and reveals.
            horizontalScroll.setWidthHidingView(LVATabUtilities.dpToPx(50));

            deleteImage = (ImageView) itemView.findViewById(R.id.delete_video);
            // The delete icon is tinted with the app highlight color.
            deleteImage.setColorFilter(GetPropertiesApp.getHighlightHEX());

        }

        @Override
        public View getImageView() {
            return thumbnailImage;
        }

        @Override
        public void bind(TabItem data, final int position) {
            super.bind(data, position);

            // A recycled holder may still be scrolled to show the previous row's delete icon, so
            // the offset goes back to zero before new data is shown.
            if (horizontalScroll.getScrollX() != 0)
                horizontalScroll.scrollTo(0, 0);

            // video details (Video Info Button)
            setupPreviewButton(data);

            // label
            String runningTime = "";
            // Downloaded rows take the shared video map's time text directly, with no data-source
            // count branch like the details adapters have.
            if (LVATabUtilities.vidAppVideos.get(data.childId) != null)
                runningTime = LVATabUtilities.vidAppVideos.get(data.childId).getVideoEntryTimeText();
            else
                runningTime = data.getRunningTimeOrNumberOfItemsInSubTabs();

            setupLabelRunningTime(data, runningTime);

            // image
            String url = data.getThumbnailURI("medium");
            // The small-thumbnail loader sizes the image against the thumbnail container rather
            // than a fixed width.
            showImageItemSmallThumbnail(itemView.getContext(), url, thumbnailImage, loadingIcon, thumbnailRL);

            // set up click for items
            setupListenerAndGotoButton(data);

            // show coming soon
            setupShowOrHideComingSoon(data);

            // subTitle
            setupSubTitle(data);

            // deleteImage
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built on the main activity, not on the row's context. Deleting
                    // sits on the negative button, labelled yes, and cancel on the positive
                    // button.
                    new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.would_like_to_delete_this_file)))
                            .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.yes)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The steps run in order: the file is deleted first, then the
                                    // position captured when this row was bound is removed from
                                    // dataSource and the list is redrawn, and finally the download
                                    // screen is reloaded.
                                    data.getVideo().deleteVideo(LVATabUtilities.context);
                                    dataSource.remove(position);
                                    notifyDataSetChanged();
                                    Utilities.reloadDownloadFragment();
                                }
                            })
                            .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.cancel)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //nothing here
                                }
                            })
                            .show();
                }
            });

        }

        @Override
        protected void setupTitleText(TabItem data) {
            super.setupTitleText(data);

            // Runs after the base title setup so that the highlight color and 15 sp size override
            // it.
            textView.setTextColor(GetPropertiesApp.getHighlightHEX());
            textView.setTextSize(15);
        }

        @Override
        protected void setupListenerAndGotoButton(final TabItem data) {
            // disable click for whole cell
            mainRL.setOnClickListener(null);

            final Video videoBeingDisplayed = data.getVideo();

            // lock symbol for videos not purchased
            if (symbolLock != null) {
                // The lock shows only for a video that exists and is not purchased; a null video
                // hides it.
                if (videoBeingDisplayed != null && !videoBeingDisplayed.isPurchased()) {
                    symbolLock.setVisibility(View.VISIBLE);
                } else {
                    symbolLock.setVisibility(View.GONE);
                }
            }

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The video and the adapter's tab are captured at bind time, so the tap opens
                    // details for the row as it was bound.
                    Utilities.showDetailsScreen(videoBeingDisplayed, tab);
                }
            };

            mainRL.setOnClickListener(listener);
        }
    }

}
