/*
 * Binds tab items (videos, collections, PDFs, images) into RecyclerView rows. The
 * BaseTabItemViewHolder inner class looks up its views by id and styles them from app properties.
 * It also offers setup helpers that subclasses call, and loads images through Glide at a cached or
 * screen-derived width. Clicks and go buttons are delegated to a SetupTabItemHandlerImpl made in
 * the constructor, which also refreshes the adapter and defers that refresh until the attached
 * RecyclerView is idle. The RecyclerView reference exists only after onAttachedToRecyclerView, and
 * most shared state (app properties, video and tab maps, the main activity) is read from static
 * LVATabUtilities fields.
 */
package com.brideno.refactor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.DataProvider;
import com.brideno.helper.Device;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.tablet.UtilityTablet;

/**
 * T is the row data type and BH the holder type; the layout resource comes from getLayout once, in
 * the constructor, and is kept in layout.
 */
public abstract class BaseCollectionOrVideoAdapter<T, BH extends BaseHolder>  extends BaseAdapter<T, BH> {

    protected Tab tab;
    protected int roundButtonWidth = 0;


    // Layout with or without button, padding
    protected int layout = 0;
    /**
     * Horizontal margin in pixels that each BaseTabItemViewHolder applies to its mainRL when
     * positive; 0 leaves the layout's own margins.
     */
    protected int padding = 0;

    // Font, color
    protected Typeface customFont1 = null;
    protected Typeface customFont2 = null;
    /**
     * Read once when the adapter is constructed, so later changes to the app color are not picked
     * up by this instance.
     */
    protected int textColor = GetPropertiesApp.getColorText();

    // Label run time
    protected int labelFontSize = 0;

    /**
     * Width cached from the first measured ImageView by the adapter-level showImageItem and reused
     * for every later item; heightImage is its 16:9 height, e.g. 1080 gives 1080*9/16 = 607 after
     * integer division.
     */
    protected int widthImage = 0;
    protected int heightImage = 0;

    /**
     * Created in the constructor, so it is non-null unless a subclass resets it; the null checks
     * in the holder cover that case.
     */
    protected SetupTabItemHandlerImpl setUpTabItem;

    public BaseCollectionOrVideoAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth) {
        super(inflater);
        this.tab = tab;
        // Built from the roundButtonWidth parameter, so assigning the field on the next line does
        // not change what the handler received.
        this.setUpTabItem = new SetupTabItemHandlerImpl(roundButtonWidth, tab);
        this.roundButtonWidth  = roundButtonWidth;
        this.labelFontSize = 18;
        // getLayout is abstract and runs during construction, when subclass instance fields still
        // hold their default values.
        layout = getLayout();
        customFont1 = LVATabUtilities.getCustomFont1();
        customFont2 = LVATabUtilities.getCustomFont2();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so SetupTabItemHandlerImpl can check layout and scroll state before notifying; it
        // stays null until the adapter is attached.
        this.recyclerView = recyclerView;
    }

    protected RecyclerView recyclerView;

    /**
     * Loads url into imageView at the adapter-wide cached width. If nothing is cached and the view
     * has not been measured, it registers a one-shot pre-draw listener that removes itself and
     * calls this method again once the view has a size.
     */
    protected void showImageItem(final Context context, final View parrent, final String url, final ImageView imageView, final ProgressBar loadingIcon) {
        if (widthImage == 0 && imageView.getWidth() == 0) {
            // Wait until the view is measured to know its width
            imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    BaseCollectionOrVideoAdapter.this.showImageItem(context, parrent, url, imageView, loadingIcon);
                    // Returning true lets the current draw pass go ahead.
                    return true;
                }
            });
        } else {
            // Only the first measured view fills the cache, so every later image uses that width
            // even if its own view is wider or narrower.
            if (widthImage == 0) {
                widthImage = imageView.getWidth();
                heightImage = (widthImage * 9) / 16;
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the width is fixed and the
            // height follows the image's own aspect ratio.
            Glide.with(LVATabUtilities.context).load(url).fitCenter().override(widthImage, Integer.MIN_VALUE)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            loadingIcon.setVisibility(View.GONE);
                            // Returning false lets Glide update the target as usual; the listener
                            // only hides the spinner, on success and failure alike.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            loadingIcon.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }

    /**
     * Loads with the caller's width instead of the cache. On phones the view height is first set
     * to 16:9 of that width, e.g. 720 gives 405; on tablets the layout height is left alone. A
     * failed load shows R.drawable.no_image_available.
     */
    protected void showImageItem(Context context, final String url, final ImageView imageView, final ProgressBar loadingIcon, int widthImage) {
        if (!UtilityTablet.isTablet(context)) {
            imageView.getLayoutParams().height = (widthImage * 9) / 16;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        Glide.with(LVATabUtilities.context).load(url).fitCenter().error(R.drawable.no_image_available).override(widthImage, Integer.MIN_VALUE)
                .listener(new RequestListener<Drawable>() {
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
                })
                .into(imageView);
    }

    /**
     * Inner class so the shared handler can refresh this adapter and consult its RecyclerView.
     */
    public class SetupTabItemHandlerImpl extends SetupTabItemHandler{

        public SetupTabItemHandlerImpl(int roundButtonWidth, Tab tab) {
            super(roundButtonWidth, tab);
        }

        /**
         * RecyclerView throws IllegalStateException if notifyDataSetChanged is called while it
         * computes a layout. The refresh therefore runs at once only when the adapter is detached,
         * or attached, out of layout and idle; otherwise it is deferred.
         */
        @Override
        public void updateAdapter() {
            if (recyclerView != null) {
                if (!recyclerView.isComputingLayout() && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    notifyDataSetChanged();
                } else {
                    waitRecyclerViewIsIdle();
                }
            } else {
                notifyDataSetChanged();
            }
        }

        /**
         * A new background thread polls without pausing until the RecyclerView is attached, out of
         * layout and idle, then posts the refresh to the UI thread through mainActivity. If
         * mainActivity is null at that moment the refresh is dropped. Each call starts its own
         * thread.
         */
        private void waitRecyclerViewIsIdle(){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (recyclerView == null ||
                            recyclerView.isComputingLayout() ||
                            recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE);
                    if(LVATabUtilities.mainActivity != null){
                        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BaseCollectionOrVideoAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }).start();
        }
    }


    //region BaseTabItemViewHolder
    public class BaseTabItemViewHolder extends BaseHolder<TabItem> {

        /**
         * Each view is looked up by id in the constructor and is null when the inflated layout
         * lacks that id; helpers that null-check a view tolerate its absence, the rest expect it
         * to exist.
         */
        ProgressBar progressBar;
        ProgressBar loadingIcon;
        TextView labelRunningTime;
        ImageView thumbnailImage;
        TextView textView;
        TextView labelSubTitle;
        ViewGroup mainRL;
        RelativeLayout addGoButtonRL;
        TextView preview;
        ViewGroup thumbnailRL;
        ImageView symbolLock;
        /**
         * The holder's own width, set from the screen size in setupView; inside this class it
         * shadows the adapter's widthImage, while heightImage still refers to the adapter's field.
         */
        int widthImage = 0;

        public BaseTabItemViewHolder(View itemView) {
            super(itemView);
            mainRL = (ViewGroup) itemView.findViewById(R.id.mainRelativeLayout);
            // The cast requires mainRL to be the row view of a RecyclerView using
            // GridLayoutManager; other layout params types throw ClassCastException.
            if(padding > 0){
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) mainRL.getLayoutParams();
                layoutParams.setMargins(padding, layoutParams.topMargin, padding, layoutParams.bottomMargin);
            }
            addGoButtonRL = (RelativeLayout) itemView.findViewById(R.id.symbolImage);
            preview = (TextView) itemView.findViewById(R.id.previewText);
            textView = (TextView) itemView.findViewById(R.id.labelTextView);
            labelRunningTime = (TextView) itemView.findViewById(R.id.labelRunningTime);
            labelSubTitle = (TextView)itemView.findViewById(R.id.labelSubTitle);
            thumbnailImage = (ImageView) itemView.findViewById(R.id.thumbnailImage);
            symbolLock = (ImageView)itemView.findViewById(R.id.symbolLock);
            loadingIcon = (ProgressBar)itemView.findViewById(R.id.loadingIcon);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            thumbnailRL = (ViewGroup) itemView.findViewById(R.id.thumbnailRL);
            if (progressBar != null) {
                // HighlightHEX is used as a bare hex string after '#'. The indeterminate drawable
                // gets an alpha byte prepended so parseColor reads it as #AARRGGBB, while the
                // progress drawable uses the plain color. parseColor throws
                // IllegalArgumentException if the property is missing or malformed.
                int selectedHighlight = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"));
                progressBar.getIndeterminateDrawable().setColorFilter(
                        Color.parseColor("#80"+ LVATabUtilities.appProperties.get("HighlightHEX")),
                        android.graphics.PorterDuff.Mode.SRC_IN);
                progressBar.getProgressDrawable().setColorFilter(
                        selectedHighlight, android.graphics.PorterDuff.Mode.SRC_IN);
            }
            if (textView != null)
            {
                textView.setTypeface(LVATabUtilities.getCustomFont1());
                textView.setTextColor(Color.WHITE);
            }
        }

        @Override
        public void bind(TabItem data, int position) {
            super.bind(data, position);
            //Error
            if(data.getType().equals("video") && LVATabUtilities.vidAppVideos.size() == 0
                    && BaseCollectionOrVideoAdapter.this.setUpTabItem != null){
                // A video item while vidAppVideos is empty reports an error through the handler,
                // yet binding still goes on to setupView.
                BaseCollectionOrVideoAdapter.this.setUpTabItem.onErrorNullVideo();
            }
            setupView(data);
        }

        /**
         * Sets the holder width from the screen. When screenSize[0] is smaller than screenSize[1],
         * it is screenSize[0] minus 30dp; otherwise it is half of screenSize[0] minus 30dp. With
         * 1080 x 1920 and dpToPx(30) = 90 that gives 990; with 1920 x 1080 it gives 870.
         */
        protected void setupView(TabItem data) {
            int[] screenSize = LVATabUtilities.getScreenSize();
            if(screenSize[0] < screenSize[1])
                widthImage = screenSize[0] - LVATabUtilities.dpToPx(30);
            else
                widthImage = (screenSize[0] / 2) - LVATabUtilities.dpToPx(30);

            // The spinner is shown on every bind and hidden by the Glide listeners; loadingIcon
            // and labelRunningTime must exist in the layout here, unlike in setupLabelRunningTime.
            loadingIcon.setVisibility(View.VISIBLE);
            labelRunningTime.setTypeface(LVATabUtilities.getCustomFont2());
            // Half of labelFontSize, truncated to an int, e.g. 18 gives 9dip.
            labelRunningTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (labelFontSize*.50));

            if (thumbnailImage != null) {
                thumbnailImage.setMinimumHeight(LVATabUtilities.dpToPx(300));
            }

            setupTitleText(data);

        }

        /**
         * Hides the title for an empty string and otherwise shows it at labelFontSize dip; the
         * title must not be null, since equals is called on it.
         */
        protected void setupTitleText(TabItem data) {
            if (data.getItemNameOrTitle().equals("")) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(data.getItemNameOrTitle());
                textView.setVisibility(View.VISIBLE);
                Log.e("BRIDENO","NOT VIDEO SMALL THUMBNAIL");
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelFontSize);
            }
        }

        /**
         * Shows the preview badge only when previewItems contains the item's childId. The badge is
         * HighlightHEX with an alpha byte prepended and a 15-pixel corner radius.
         */
        protected void setupPreviewButton(final TabItem data) {
            if (preview != null) {
                if (LVATabUtilities.previewItems.size() > 0 && LVATabUtilities.previewItems.contains(data.childId)) {
                    preview.setVisibility(View.VISIBLE);
                    GradientDrawable shape = new GradientDrawable();
                    String hexHighLight = LVATabUtilities.appProperties.get("HighlightHEX");
                    shape.setColor(Color.parseColor("#CC" + hexHighLight));
                    shape.setCornerRadius(15);
                    preview.setBackground(shape);
                    preview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With no videos loaded, the handler's error path runs instead.
                            // Otherwise the preview video comes from the child's tab first, then
                            // from the video map under the same childId. It plays from "0", and
                            // nothing happens if neither source has one.
                            if (LVATabUtilities.vidAppVideos.size() > 0) {
                                Video video = null;
                                if (LVATabUtilities.vidAppTabs.get(data.childId)!=null)
                                    video =  LVATabUtilities.vidAppTabs.get(data.childId).getPreviewVideo();
                                if (video == null && LVATabUtilities.vidAppVideos.get(data.childId)!=null)
                                    video  =  LVATabUtilities.vidAppVideos.get(data.childId).getPreviewVideo();
                                if (video != null) {
                                    Log.e("VIDAPP", "Preview VideoId is " + video.getVideoId());
                                    Utilities.playVideo(video,"0");
                                }
                            }else if(BaseCollectionOrVideoAdapter.this.setUpTabItem != null){
                                BaseCollectionOrVideoAdapter.this.setUpTabItem.onErrorNullVideo();
                            }
                        }
                    });
                } else {
                    preview.setVisibility(View.GONE);
                }
            }
        }


        /**
         * Picks the label in priority order: PDF, then PNG, then the given running time, else the
         * label is hidden. Web-view collections are checked last, so they stay hidden whatever
         * matched before. A null or empty runningTime counts as absent.
         */
        protected void setupLabelRunningTime(TabItem data, String runningTime) {
            Log.d("VIDAPP", "setupLabelRunningTime: " + runningTime);
            if (labelRunningTime == null) {
                return;
            }
            if (data.isPdfType()){
                labelRunningTime.setVisibility(View.VISIBLE);
                // The localized PDF and PNG labels are read through mainActivity, which must be
                // non-null here.
                labelRunningTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
            } else if (data.isPngType()){
                labelRunningTime.setVisibility(View.VISIBLE);
                labelRunningTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.png)));
            } else if (!TextUtils.isEmpty(runningTime)){
                labelRunningTime.setText(runningTime);
                labelRunningTime.setVisibility(View.VISIBLE);
            } else {
                labelRunningTime.setVisibility(View.GONE);
            }
            if (data.isWebViewCollection())
                labelRunningTime.setVisibility(View.GONE);
        }

        /**
         * Three cases. Once the drip-rules API has arrived, purchased items defer to
         * LVATabUtilities.showOrHideComingSoon and others hide the badge. Before that, a purchased
         * item whose child tab has positive drip days shows the badge, and both badge and mainRL
         * open a not-available dialog, replacing any click listener mainRL already had. Every
         * other case hides the badge.
         */
        protected void setupShowOrHideComingSoon(TabItem data) {
            View comingSoonView = itemView.findViewById(R.id.coming_soon);
            if (comingSoonView == null) {
                return;
            }
            //only call showOrHideComingSoon when api has been received
            if (DataProvider.dripRulesAPIReceived()) {
                if (data.isPurchased())
                    LVATabUtilities.showOrHideComingSoon(comingSoonView, data.getChildId(), mainRL);
                else
                    comingSoonView.setVisibility(View.GONE);
            }
            //Check max drip
            else if (data.isPurchased()) {
                Tab childTab = LVATabUtilities.vidAppTabs.get(data.childId);
                if (childTab != null && childTab.getDripDays() > 0) {
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Built on mainActivity, which must be non-null when the badge is
                            // tapped; the second argument is passed through as the dialog theme.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(LVATabUtilities.mainActivity, 5);
                            alertDialog.setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.easy_tiger)));
                            alertDialog.setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.this_content_not_available)));
                            String ok = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok));
                            alertDialog.setNegativeButton(ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            alertDialog.show();
                        }
                    };
                    comingSoonView.setVisibility(View.VISIBLE);
                    // The coming_soon view must be a TextView for the cast below.
                    String comingSoon = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.coming_soon));
                    ((TextView) comingSoonView).setText(comingSoon);
                    comingSoonView.setOnClickListener(clickListener);
                    mainRL.setOnClickListener(clickListener);
                } else {
                    comingSoonView.setVisibility(View.GONE);
                }
            } else {
                comingSoonView.setVisibility(View.GONE);
            }
        }

        /**
         * Both helpers delegate to the handler: this one also passes the go-button container and
         * the running-time label, while setupListener passes only the row and the lock icon.
         */
        protected void setupListenerAndGotoButton(TabItem tabItem){
            if(setUpTabItem != null)
                setUpTabItem.setUpTabItem(tabItem, mainRL, addGoButtonRL, labelRunningTime, symbolLock);
        }

        protected void setupListener(TabItem tabItem){
            if(setUpTabItem != null)
                setUpTabItem.setUpTabItem(tabItem, mainRL, symbolLock);
        }


        /**
         * Same wait-then-load flow as the adapter's method, but it reads and fills the holder's
         * widthImage. setupView normally sets that width already, so the pre-draw wait happens
         * only when it is 0.
         */
        protected void showImageItem(final Context context,final View parrent, final String url, final ImageView imageView, final ProgressBar loadingIcon) {
            if (widthImage == 0 && imageView.getWidth() == 0) {
                imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        showImageItem(context, parrent, url, imageView, loadingIcon);
                        return true;
                    }
                });
            } else {
                if (widthImage == 0) {
                    widthImage = imageView.getWidth();
                    heightImage = (widthImage * 9) / 16;
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(LVATabUtilities.context).load(url).fitCenter().override(widthImage, Integer.MIN_VALUE)
                        .listener(new RequestListener<Drawable>() {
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
                        })
                        .into(imageView);
            }
        }

        /**
         * Text color follows ColorScheme: "Dark" gives white, anything else black. Subtitles are
         * parsed as HTML and an empty one hides the label; an item without a video leaves the
         * label's text and visibility as they were.
         */
        protected void setupSubTitle(TabItem tabItem) {
            if (labelSubTitle != null) {
                labelSubTitle.setTextColor(
                        "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.WHITE : Color.BLACK);
                Video video = tabItem.getVideo();
                if (video != null) {
                    String subTitle = video.getSubtitle();
                    if (!TextUtils.isEmpty(subTitle)) {
                        labelSubTitle.setText(Html.fromHtml(subTitle));
                        labelSubTitle.setVisibility(View.VISIBLE);
                    } else
                        labelSubTitle.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Holder counterpart of the adapter's width-parameter loader; unlike that one it sets no
         * error drawable.
         */
        protected void showImageItem(Context context, final String url, final ImageView imageView, final ProgressBar loadingIcon, int widthImage) {

            if (!UtilityTablet.isTablet(context)) {
                imageView.getLayoutParams().height = (widthImage * 9) / 16;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            Glide.with(LVATabUtilities.context).load(url).fitCenter().override(widthImage, Integer.MIN_VALUE)
                    .listener(new RequestListener<Drawable>() {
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
                    })
                    .into(imageView);

        }

        protected void showImageItemSmallThumbnail(Context context, final String url, final ImageView imageView, final ProgressBar loadingIcon, ViewGroup thumbnailRL) {

            // Thumbnail height is a fraction of the larger screen side, at least 100dp
            float thumbnailHeight;
            if (UtilityTablet.isTablet(context)) {
                // On tablets the fraction depends on the layout manager: 10% of the larger screen
                // side in a grid, 15% otherwise; phones use 12.5%. Each result is raised to at
                // least 100dp.
                if (recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    thumbnailHeight = Math.max(Math.max(Device.getHeightDevice(context), Device.getWidthDevice(context)) * 0.1F,
                            LVATabUtilities.dpToPx(100));
                } else {
                    thumbnailHeight = Math.max(Math.max(Device.getHeightDevice(context), Device.getWidthDevice(context)) * 0.15F,
                            LVATabUtilities.dpToPx(100));
                }
            } else {
                thumbnailHeight = Math.max(Math.max(Device.getHeightDevice(context), Device.getWidthDevice(context)) * 0.125F,
                        LVATabUtilities.dpToPx(100));
            }
            // 16:9 aspect ratio
            int thumbnailWidth = Math.round(1.7777778F * thumbnailHeight);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The size goes on the container when one is given, so the center-cropped image fills
            // it; otherwise it goes on the image itself.
            if (thumbnailRL != null)
            {
                ViewGroup.LayoutParams imageParams = thumbnailRL.getLayoutParams();
                imageParams.width = thumbnailWidth;
                imageParams.height = Math.round(thumbnailHeight);

            } else {
                ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
                imageParams.width = thumbnailWidth;
                imageParams.height = Math.round(thumbnailHeight);
            }

            // No override here, so Glide sizes the request from the view dimensions set above.
            Glide.with(LVATabUtilities.context).load(url)
                    .listener(new RequestListener<Drawable>() {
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
                    })
                    .into(imageView);

        }

    }
    //endregion


    //region Getter
    @LayoutRes
    abstract int getLayout();

    /**
     * Returns the same handler instance the holders use, so callers reach its callbacks and
     * updateAdapter.
     */
    public SetupTabItemHandlerImpl getSetUpTabItem() {
        return setUpTabItem;
    }

}
