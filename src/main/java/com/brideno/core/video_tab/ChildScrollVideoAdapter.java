/*
 * Builds the rows of a scrolling list of TabItems. Each row gets a title, an optional label (a PDF
 * marker, a running time or an item count), setup handed to CollectionOrVideoListener, a 16:9
 * thumbnail loaded with Glide, and an optional coming-soon overlay. The constructor computes the
 * thumbnail height and the colours once, from the screen height and the "ColorScheme" property,
 * and every holder shares them. The row layout depends on type, and Glide requests are cleared
 * when a holder is recycled.
 */
package com.brideno.core.video_tab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.DataProvider;
import com.brideno.helper.Device;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.TextResourceProvider;

import java.util.List;

public class ChildScrollVideoAdapter extends BaseAdapter<TabItem, BaseHolder<TabItem>> {

    /**
     * Pixel height of every thumbnail container. The width is derived from it at a 16:9 ratio in
     * showImageItem.
     */
    private float heightImage = 0;
    private Tab tab;
    private int layout;
    private CollectionOrVideoListener listener;
    private int itemBackgroundColor;
    private int textDescriptionColor;
    /**
     * A value of 1 selects the horizontal-scroll layout; any other value selects the default
     * layout.
     */
    private int type = 0;

    public ChildScrollVideoAdapter(LayoutInflater inflater, Tab tab, CollectionOrVideoListener listener) {
        super(inflater);
        this.tab = tab;
        // type is still 0 here, so this always yields the default layout until the four-argument
        // constructor recomputes it.
        this.layout = getLayout();
        this.listener = listener;
        // The height is 20% of the screen height, with 130 dp as the floor. For example, on a 1920
        // px tall screen this is 384 px, unless 130 dp converts to more pixels than that.
        this.heightImage = Math.max((Device.getHeightDevice(inflater.getContext()) * 0.2f), LVATabUtilities.dpToPx(130));

        // The "Dark" scheme gives a #141414 background with white text. Any other value, or a
        // missing one, gives a white background with the app's normal text colour.
        itemBackgroundColor = "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.parseColor("#141414") : Color.WHITE;
        textDescriptionColor = "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.WHITE : GetPropertiesApp.getTextNormal();
    }

    public ChildScrollVideoAdapter(LayoutInflater inflater, Tab tab, int type, CollectionOrVideoListener listener) {
        this(inflater, tab, listener);
        this.type = type;
        // This must be recomputed because the delegated constructor chose the layout while type
        // was still 0.
        this.layout = getLayout();

    }

    @Override
    public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the single layout chosen at construction.
        return new TabItemChildScrollViewHolder(inflater.inflate(layout, parent, false));
    }

    /**
     * Holds the row's views, which are looked up once. labelRunningTime may be missing from a
     * layout, so bind checks it for null before each use.
     */
    public class TabItemChildScrollViewHolder extends BaseHolder<TabItem> {
        RelativeLayout mainRL;
        RelativeLayout thumbnailRL;
        TextView textView;
        TextView labelRunningTime;
        ImageView thumbnailImage;
        ImageView symbolLock;
        ProgressBar loadingIcon;

        public TabItemChildScrollViewHolder(View view) {
            super(view);
            mainRL = (RelativeLayout) view.findViewById(R.id.mainRelativeLayout);
            thumbnailRL = (RelativeLayout) view.findViewById(R.id.thumbnailRL);
            thumbnailRL.setBackgroundColor(itemBackgroundColor);
            textView = (TextView) view.findViewById(R.id.labelTextView);
            labelRunningTime = (TextView) view.findViewById(R.id.labelRunningTime);
            thumbnailImage = (ImageView) view.findViewById(R.id.thumbnailImage);
            symbolLock = (ImageView) view.findViewById(R.id.symbolLock);
            loadingIcon = (ProgressBar) view.findViewById(R.id.loadingIcon);
        }

        @Override
        public View getImageView() {
            return thumbnailImage;
        }

        @Override
        public void bind(TabItem item, int position) {
            // Fills the row in a fixed order: text, label, listener setup, thumbnail, overlay,
            // then the final label override. Later steps can undo visibility or click settings
            // made by earlier ones.
            super.bind(item, position);
            this.textView.setTypeface(LVATabUtilities.getCustomFont1());
            this.textView.setText(item.getItemNameOrTitle());

            if (labelRunningTime != null) {
                this.labelRunningTime.setTypeface(LVATabUtilities.getCustomFont2());
            }

            this.textView.setTextColor(textDescriptionColor);
            Video video = item.getVideo();

            // For items with a video, PDF items show the localized "pdf" string. Other items show
            // the running time, or hide the label.
            if (video != null && labelRunningTime != null) {

                if (item.isPdfType()) {
                    labelRunningTime.setVisibility(View.VISIBLE);
                    labelRunningTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
                } else if (!TextUtils.isEmpty(video.getVideoEntryTimeText()) && !video.getVideoEntryTimeText().equals("00:00")) {
                    labelRunningTime.setText(video.getVideoEntryTimeText());
                    labelRunningTime.setVisibility(View.VISIBLE);
                } else {
                    labelRunningTime.setVisibility(View.GONE);
                }
            } else if (item.getType().equals("tab") ||
                    item.getType().equals("collection")) {

                if (labelRunningTime != null) {
                    String label; // e.g. "3 videos"

                    // Pivotshare collections build the label from mediaCount plus a plural or
                    // singular suffix. For example, 3 gives "3" followed by the plural text, while
                    // 1 or 0 gives the singular text. The label is lowercased before it is shown.
                    if (item.getDataSource().equals("Pivotshare")) {
                        if (item.mediaCount > 1) {
                            label = item.mediaCount + TextResourceProvider.getLabelCollectionVideos(true);
                        } else {
                            label = item.mediaCount + TextResourceProvider.getLabelCollectionVideos(false);
                        }
                    } else { // children tabs, collection from other source
                        label = item.getRunningTimeOrNumberOfItemsInSubTabs();
                    }


                    // The PDF check wins over any count or running-time label computed above.
                    if (item.isPdfType()) {
                        labelRunningTime.setVisibility(View.VISIBLE);
                        labelRunningTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
                    } else if (!TextUtils.isEmpty(label)) {
                        labelRunningTime.setText(label.toLowerCase());
                        labelRunningTime.setVisibility(View.VISIBLE);
                    } else {
                        labelRunningTime.setVisibility(View.GONE);
                    }

                }
            } else {
                // Items that have no video and are neither tabs nor collections never show a
                // label.
                if (labelRunningTime != null) {
                    labelRunningTime.setVisibility(View.GONE);
                }
            }

            // The item is stamped with this adapter's tab id before it is passed to the listener.
            item.setTabId(tab.getTabId());
            if (listener != null) {
                listener.setUpTabItem(item, mainRL, symbolLock);
            }
            showImageItem(item.getThumbnailURI("medium"));
            setupShowOrHideComingSoon(item);

            // This runs last so that PDF files and web-view collections end with the label hidden,
            // even if an earlier branch showed it.
            if ((item.isPdfFile() || item.isWebViewCollection()) && labelRunningTime != null) {
                labelRunningTime.setVisibility(View.GONE);
            }

        }

        /**
         * Shows or hides the optional coming_soon view. When drip rules have arrived from the API,
         * visibility is left to LVATabUtilities. Otherwise the older check on the child tab's drip
         * days applies. Items that are not purchased hide the overlay under both rules.
         */
        protected void setupShowOrHideComingSoon(TabItem item) {
            View coming_soon = itemView.findViewById(R.id.coming_soon);

            if (coming_soon == null) {
                return;
            }

            if (DataProvider.dripRulesAPIReceived()) {
                // new rule
                if (item.isPurchased()) {
                    LVATabUtilities.showOrHideComingSoon(coming_soon, item.getChildId(), mainRL);
                } else {
                    coming_soon.setVisibility(View.GONE);
                }
            } else {
                // old rule: show overlay for tab's child that has > 0 drip days
                if (item.isPurchased()) {
                    // This local tab is the child tab found by childId and shadows the adapter's
                    // tab field. The overlay is shown only when that child tab exists and has drip
                    // days above 0.
                    Tab tab = LVATabUtilities.vidAppTabs.get(item.childId);

                    if (tab != null && tab.getDripDays() > 0) {
                        // The same listener goes on the overlay and on the whole row. It replaces
                        // any click listener mainRL had, including one set during setUpTabItem, so
                        // tapping only shows the not-available dialog.
                        View.OnClickListener onClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                        .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.easy_tiger)))
                                        .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.this_content_not_available)))
                                        .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        })
                                        .show();
                            }
                        };

                        coming_soon.setVisibility(View.VISIBLE);
                        ((TextView) coming_soon).setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.coming_soon)));
                        coming_soon.setOnClickListener(onClick);
                        mainRL.setOnClickListener(onClick);
                    } else {
                        coming_soon.setVisibility(View.GONE);
                    }
                } else {
                    coming_soon.setVisibility(View.GONE);
                }
            }
        }

        //image item of tab recycler view
        public void showImageItem(String imageLink) {

            // Sizes the thumbnail container, then loads the image while the spinner is visible.
            thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 16:9 thumbnail sized from the image height
            thumbnailRL.getLayoutParams().height = Math.round(heightImage);
            // For example, a heightImage of 384 gives a height of 384 and a width of
            // Math.round(682.67), which is 683 px.
            int width = Math.round(heightImage * 1.7777778F);
            thumbnailRL.getLayoutParams().width = width;
            // The spinner stays visible until Glide reports either success or failure. Both
            // callbacks return false, so Glide still places the result or error drawable into the
            // view itself.
            loadingIcon.setVisibility(View.VISIBLE);

            Glide.with(itemView.getContext()).load(imageLink).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    loadingIcon.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    loadingIcon.setVisibility(View.GONE);
                    return false;
                }
            }).into(thumbnailImage);
        }
    }

    @Override
    public void onViewRecycled(BaseHolder<TabItem> holder) {
        super.onViewRecycled(holder);
        // Clearing the request stops a recycled view from later receiving a thumbnail meant for
        // its previous item. The step is skipped if the shared context is null.
        if (holder.getImageView() != null && LVATabUtilities.context != null) {
            Glide.with(LVATabUtilities.context).clear(holder.getImageView());
        }
    }

    public int getLayout() {
        // This is read at construction only, so changing type later does not change the layout of
        // rows already created.
        if (type == 1) {
            return R.layout.item_child_video_horizontal_scroll;
        } else {
            return R.layout.item_child_video_scroll;
        }
    }

    @Override
    public void setDataSource(List<TabItem> dataSource) {
        super.setDataSource(dataSource);
    }
}
