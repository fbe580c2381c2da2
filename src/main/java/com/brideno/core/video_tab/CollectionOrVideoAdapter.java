/*
 * Turns a tab's list of TabItem rows into RecyclerView cells. The holder class for each row
 * depends on the tab's template name, its data source and the row's own type. The constructor
 * fixes the template string and row layout once; onCreateViewHolder and getItemViewType read them
 * to pick a holder, and each holder's bind fills in text, running-time labels and thumbnails.
 * Thumbnails go through the two showImageItem overloads, which size and load images with Glide.
 * Sizes learned while binding and recycling (widthImage, heightImage, roundButtonWidth) are
 * adapter fields shared by all holders, so later rows reuse values set by earlier ones.
 * SetupTabItemHandlerImpl ties per-item setup back to refreshing this adapter.
 */
package com.brideno.core.video_tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.core.Feature;
import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.ScaleCircleNavigator;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.DataProvider;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.adapter.SetupTabItemHandler;
import com.brideno.refactor.tablet.UtilityTablet;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

/**
 * Rows of type sectionHeader always get the header holder. Every other holder choice depends on
 * the template string, so a template name outside the known cases falls to the default
 * small-thumbnail or vertical-scroll layout.
 */
public class CollectionOrVideoAdapter extends BaseAdapter<TabItem, BaseHolder<TabItem>> {
    /**
     * Kept well apart from the 0, 1 and 2 that getItemViewType returns for the featured layout, so
     * a header type never collides with those.
     */
    public static final int SECTION_HEADER_TYPE = 10001;

    /**
     * getLayout, onCreateViewHolder and the holders compare this template name as an exact string.
     * The constructor replaces this default with the tab's trimmed template name.
     */
    private String type = "Videos (Basic Thumbnails)";
    /**
     * Horizontal margin that a TabItemViewHolder applies to its main layout when it is
     * constructed. Zero leaves the margins as inflated.
     */
    private int padding = 0;
    /**
     * Thumbnail width in pixels, shared by every holder that uses the five-argument showImageItem.
     * Zero means not yet measured. LargeThumbnailsTopTitleViewHolder also writes this field,
     * because it declares no width of its own.
     */
    private int widthImage = 0;
    /**
     * Thumbnail height in pixels. It is set either to 9/16 of widthImage or from the height of a
     * recycled image, and new holders use it as their minimum thumbnail height. Zero means
     * unknown, and holders then fall back to 100dp.
     */
    private int heightImage = 0;
    private int textTitleColor;
    private int itemBackgroundColor;
    private int textDescriptionColor;
    /**
     * Per-item setup helper built in the constructor; its updateAdapter refreshes this adapter.
     */
    private SetupTabItemHandlerImpl setUpTabItem;
    /**
     * roundButtonWidth starts as the constructor value and may be overwritten while binding the
     * button templates. labelFontSize is the title size in dip. layout is the row layout resource
     * that getLayout picked.
     */
    private int roundButtonWidth, labelFontSize, layout;

    private Tab tab;
    /**
     * Set when the adapter is attached, and null until then. SetupTabItemHandlerImpl uses it to
     * wait for an idle list before refreshing.
     */
    private RecyclerView recyclerView;

    /**
     * Assignment order matters: tab and type must be set before getLayout runs, because getLayout
     * reads both. Colors are read once here as ints, so later changes to the app properties do not
     * reach an adapter that already exists.
     */
    public CollectionOrVideoAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth) {
        super(inflater);
        this.tab = tab;
        this.setUpTabItem = new SetupTabItemHandlerImpl(roundButtonWidth, tab);
        // Trimmed so that stray spaces around the template name still match the exact string cases
        // below.
        this.type = tab.getTemplateName().trim();
        this.roundButtonWidth = roundButtonWidth;
        this.labelFontSize = 18;
        this.layout = getLayout();
        textTitleColor = GetPropertiesApp.getHighlightHEX();
        itemBackgroundColor = GetPropertiesApp.getColorScheme();
        textDescriptionColor = GetPropertiesApp.getColorText();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for updateAdapter, which checks the list's layout and scroll state before calling
        // notifyDataSetChanged.
        this.recyclerView = recyclerView;
    }

    /**
     * Only holders constructed after this call pick up the new value, because TabItemViewHolder
     * reads padding in its constructor.
     */
    @Override
    public void setPadding(int pad) {
        padding = pad;
    }

    /**
     * Header rows are checked first, whatever the template. Then the template string picks the
     * holder. Horizontal-scroll templates get a row that hosts a nested horizontal list. The
     * horizontal-and-vertical template splits by the view type from getItemViewType. Every other
     * template goes by the layout chosen in getLayout, with Tile View handled separately.
     */
    @Override
    public BaseHolder<TabItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_HEADER_TYPE) {
            return new SectionHeaderHolder(inflater.inflate(R.layout.item_section_header, parent, false));
        }

        if (type.equals("Videos (Horizontal Scroll)")||type.equals("Videos (Collection Details Horizontal Scroll)")){
            return new TabItemScrollViewHolder(inflater.inflate(layout, parent, false));
        }else if (type.equals("Videos (Horizontal &amp; Vertical Scroll)")){
            // 0 is the featured-media pager row, 1 the featured-collections row, and anything else
            // an ordinary vertical row. getItemViewType decides which number a row gets.
            if (viewType==0){
                return new FeatureViewPagerHolder(inflater.inflate(R.layout.item_child_feature_media, parent, false));
            }else if(viewType==1){
                return new HorizontalVerticalScrollViewHolder(inflater.inflate(layout, parent, false), viewType);
            }else {
                return new TabItemChildScrollViewHolder(inflater.inflate(R.layout.item_child_video_vertical_scroll, parent,false));
            }
        }else {
            // Pivotshare Basic Thumbnails and the Pivotshare default both resolve to this layout
            // in getLayout, so they share the vertical-scroll holder.
            if (layout==R.layout.item_child_video_vertical_scroll){
                return new TabItemChildScrollViewHolder(inflater.inflate(R.layout.item_child_video_vertical_scroll, parent,false));
            }else if (layout==R.layout.item_child_video_large_thumbnails_top_title){
                return new LargeThumbnailsTopTitleViewHolder(inflater.inflate(R.layout.item_child_video_large_thumbnails_top_title,parent,false));
            } else if (type.equals("Videos (Tile View)")) {
                return new TabItemSquareViewHolder(inflater.inflate(R.layout.item_child_square_view, parent, false));
            }else {
                // General holder for the remaining thumbnail templates; the layout field decides
                // whether it takes its small-thumbnail path or its large path.
                return new TabItemViewHolder(inflater.inflate(layout, parent, false));
            }
        }
    }

    /**
     * Maps the template name to a row layout resource. Two cases also look at a data source: Basic
     * Thumbnails checks the app-wide source from LVATabUtilities, while Horizontal & Vertical
     * Scroll checks this tab's own source. Unknown templates fall to the default. For example,
     * Videos (Large Thumbnails) gives item_video_large_thumbnail whatever the source.
     */
    public int getLayout() {
        int layoutRes;

        switch (type) {
            case "Videos (Basic Thumbnails With Button)":
            case "Videos (Collection Details Large Thumbnail With Button)":
            case "Videos (Collection Details Large Thumbnail No Button)":
                layoutRes = R.layout.item_video_basic_thumbnail_with_button;
                break;
            case "Videos (Large Thumbnails With Button)":
                layoutRes = R.layout.item_video_large_thumbnail_with_button;
                break;
            case "Videos (Basic Thumbnails)":
                if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                    layoutRes = R.layout.item_child_video_vertical_scroll;
                } else {
                    layoutRes = R.layout.item_video_basic_thumbnail;
                }
                break;
            case "Videos (Large Thumbnails)":
                layoutRes = R.layout.item_video_large_thumbnail;
                break;
            case "Videos (Horizontal Scroll)":
            case "Videos (Collection Details Horizontal Scroll)":
                layoutRes = R.layout.item_video_horizontal_scroll;
                break;
            case "Videos (Horizontal &amp; Vertical Scroll)":
                // Only a Pivotshare tab gets the featured layout, and getItemViewType returns 0, 1
                // or 2 only when this layout was chosen.
                if (tab.getDataSource().equals("Pivotshare")){
                    layoutRes = R.layout.item_video_horizontal_vertical_scroll;
                } else {
                    layoutRes = R.layout.item_video_small_thumbnail;
                }
                break;
            case "Videos (Large Thumbnails Top Title)":
                layoutRes = R.layout.item_child_video_large_thumbnails_top_title;
                break;
            case "Videos (Large Thumbnails No Button)":
            case "Videos (Large Thumbnails Transparent Label)":
                layoutRes = R.layout.item_video_large_thumbnail_no_button;
                break;
            default:
                // The tab id is also checked, so the search screen keeps small thumbnails even
                // under Pivotshare.
                if (LVATabUtilities.getDataSource().equals("Pivotshare") && !tab.getTabId().equals("SearchScreen")) {
                    layoutRes = R.layout.item_child_video_vertical_scroll;
                } else {
                    layoutRes = R.layout.item_video_small_thumbnail;
                }
                break;
        }

        return layoutRes;
    }

    /**
     * Holders use this to request the small thumbnail URI instead of the medium one. Small
     * Thumbnails has no case of its own in getLayout and uses its default.
     */
    public boolean showSmallThumbnails() {
        return type.equals("Videos (Horizontal Scroll)") || type.equals("Videos (Small Thumbnails)");
    }

    /**
     * A header row wins over every layout. Under the featured layout, the row's child id sets the
     * number: featuredMediaTab gives 0, featuredCollectionsTab gives 1, and any other id gives 2.
     * For example, a row whose child id is featuredCollectionsTab becomes a
     * HorizontalVerticalScrollViewHolder in onCreateViewHolder. Other layouts defer to the base
     * adapter.
     */
    @Override
    public int getItemViewType(int position) {
        if (dataSource.get(position).getType().equals("sectionHeader")) {
            return SECTION_HEADER_TYPE;
        }

        if (layout == R.layout.item_video_horizontal_vertical_scroll) {
            if (dataSource.get(position).getChildId().equals("featuredMediaTab")) {
                return 0;
            } else if (dataSource.get(position).getChildId().equals("featuredCollectionsTab")) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onViewRecycled(BaseHolder<TabItem> holder) {
        super.onViewRecycled(holder);
        // Cancels the nested-list loader so that a reused row does not receive the old row's
        // items; a cancelled AsyncTask skips onPostExecute. The field is cleared so the next bind
        // starts fresh.
        if (holder instanceof TabItemScrollViewHolder) {
            TabItemScrollViewHolder holder1 = (TabItemScrollViewHolder) holder;
            if (holder1.syncDataItem != null && !holder1.syncDataItem.isCancelled()) {
                holder1.syncDataItem.cancel(true);
                holder1.syncDataItem = null;
            }
        }
        // Clears any pending or shown Glide image so the view can take another URL. The first
        // recycled image seen while heightImage is still zero sets heightImage, which then becomes
        // the minimum thumbnail height for holders constructed afterward.
        if (holder.getImageView() != null && LVATabUtilities.context != null) {
            Glide.with(LVATabUtilities.context).clear(holder.getImageView());
            if (heightImage == 0) {
                heightImage = holder.getImageView().getHeight();
            }
        }
    }

    /**
     * Loads a thumbnail at the shared widthImage. If neither widthImage nor the view's own width
     * is known yet, it registers a one-shot pre-draw listener and calls itself again once layout
     * has given the view a width. The first call that has a width fixes widthImage for the whole
     * adapter and sets heightImage to 9/16 of it: 1080 gives 1080 * 9 / 16 = 607 after integer
     * division.
     */
    public void showImageItem(final Context context,
                               final View parrent,
                               final String url,
                               final ImageView imageView,
                               final ProgressBar loadingIcon) {
        // Once widthImage is set, the view's own width is ignored, so all rows share the first
        // measured width.
        if ((widthImage == 0) && (imageView.getWidth() == 0)) {
            // Wait until the view has been measured so its width is known.
            imageView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed first so that the callback runs once; left in place, every
                            // frame would call showImageItem again.
                            imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            showImageItem(context, parrent, url, imageView, loadingIcon);

                            // true lets the current frame draw.
                            return true;
                        }
                    }
            );
        } else {
            // Set only once, so later rows of a different width still load at this size.
            if (widthImage == 0) {
                widthImage = imageView.getWidth();
                heightImage = widthImage * 9 / 16;
            }

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The width is fixed and the height left at the original size, so Glide scales the
            // image to that width and keeps its aspect ratio.
            Glide.with(LVATabUtilities.context)
                    .load(url)
                    .fitCenter()
                    .override(widthImage, Target.SIZE_ORIGINAL)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e,
                                                    Object model,
                                                    Target<Drawable> target,
                                                    boolean isFirstResource) {
                            // Both listener methods hide the spinner and return false, so Glide
                            // still handles the result on the target itself.
                            loadingIcon.setVisibility(View.GONE);

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource,
                                                       Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            loadingIcon.setVisibility(View.GONE);

                            return false;
                        }
                    })
                    .into(imageView);
        }
    }

    /**
     * Sizes the thumbnail from an explicit width instead of the shared widthImage. On phones the
     * image view's height becomes 9/16 of the width, so 990 gives 556. On tablets the parent view
     * is forced to full width and 200dp high on a white background, and the image stretches to
     * fill it. The parent is dereferenced on tablets, so callers pass their thumbnail container
     * here; callers without a parent use the five-argument overload.
     */
    public void showImageItem(final Context context,
                               final View parrent,
                               final String url,
                               final ImageView imageView,
                               final ProgressBar loadingIcon,
                               final int width) {
        if (!UtilityTablet.isTablet(context)) {
            int height = width * 9 / 16;

            // Edits the existing layout params in place; the new height applies on the next layout
            // pass.
            imageView.getLayoutParams().height = height;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // Tablets use a fixed 200dp height instead of the 9/16 ratio.
            int height = LVATabUtilities.dpToPx(200);

            // Replaces whatever layout params the parent had, margins included.
            parrent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
            parrent.setBackgroundColor(Color.WHITE);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // Same Glide request as the other overload, here at the caller's width.
        Glide.with(LVATabUtilities.context)
                .load(url)
                .fitCenter()
                .override(width, Target.SIZE_ORIGINAL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                                                Object model,
                                                Target<Drawable> target,
                                                boolean isFirstResource) {
                        loadingIcon.setVisibility(View.GONE);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource,
                                                   Object model,
                                                   Target<Drawable> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        loadingIcon.setVisibility(View.GONE);

                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Shows the row's video description as HTML in a WebView, with vertical scroll bars off and
     * the scheme color behind it.
     */
    class SectionHeaderHolder extends BaseHolder<TabItem> {

        private WebView webView;

        public SectionHeaderHolder(View itemView) {
            super(itemView);
            webView = itemView.findViewById(R.id.webView);
            webView.setVerticalScrollBarEnabled(false);
            webView.setBackgroundColor(GetPropertiesApp.getColorScheme());
        }

        /**
         * With no video and an empty global video map, the handler's error callback runs and
         * nothing loads. With no video but videos present, the description stays empty and the
         * placeholder text is shown. Otherwise the description is wrapped in a body tag and
         * loaded.
         */
        @Override
        public void bind(TabItem item, int position) {
            super.bind(item, position);
            Video video = item.getVideo();
            String items = "";

            if (video == null) {
                if (LVATabUtilities.vidAppVideos.size() == 0 && setUpTabItem != null) {
                    setUpTabItem.onErrorNullVideo();
                    return;
                }
            } else {
                items = video.getDescription();
            }

            SpannableString descriptionText = new SpannableString(items);
            // Linkify runs before the empty check, so the placeholder is never linkified.
            Linkify.addLinks(descriptionText, Linkify.ALL);

            if (items.equals("")) {
                descriptionText = new SpannableString("No description.");
            }

            // The drawable base URL lets relative references in the HTML resolve to the app's
            // drawable resources.
            webView.loadDataWithBaseURL("file:///android_res/drawable/", "<body>" +
                            descriptionText +
                            "</body>",
                    "text/html",
                    "UTF-8",
                    null);
        }
    }

    /**
     * While on screen, advances one page every 12 seconds and wraps from the last page to the
     * first: with 3 pages, 0, 1, 2, 0. The Handler is created on the constructing thread, and the
     * timer thread posts to it so the pager is changed on that thread.
     */
    class FeatureViewPagerHolder extends BaseHolder<TabItem> {
        /**
         * Intrinsic size of the first featured image. bind measures it and passes it to the pager
         * adapter.
         */
        private int imageWidth, imageHeight;
        /**
         * Starting page for the pager and the indicator. Nothing in this holder changes it, so
         * each bind starts on page 0.
         */
        private int viewPagerCurrentPos = 0;
        /**
         * maxPage is the featured item count set in bind; the auto-advance runnable wraps to 0
         * when the next page equals it.
         */
        private int nextPage = 0;
        private int maxPage = 0;
        /**
         * Used as both the first delay and the period of the auto-advance timer.
         */
        private final long DELAY_MS = 12000;
        private RelativeLayout layoutFeatureMedia;
        private ViewPager viewPager;
        private MagicIndicator magicIndicator;
        private FeatureViewPagerAdapter viewPagerAdapter = null;
        /**
         * Replaced on each attach, because a cancelled java.util.Timer cannot schedule again.
         */
        private Timer timer;
        private Context context;

        public FeatureViewPagerHolder(View itemView) {
            super(itemView);
            layoutFeatureMedia = itemView.findViewById(R.id.rl_feature_media);
            viewPager = itemView.findViewById(R.id.vp_image);
            magicIndicator = itemView.findViewById(R.id.magic_indicator);
            context = itemView.getContext();
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {
                    // Reads the page the pager shows now, so a manual swipe shifts where
                    // auto-advance continues.
                    nextPage = viewPager.getCurrentItem()  + 1;
                    if(nextPage==maxPage) {
                        nextPage=0;
                    }
                    // true animates the page change.
                    viewPager.setCurrentItem(nextPage, true);
                }
            };
            // The timer runs while the row is on screen, and stops when the row or the screen goes.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Each attach creates a fresh timer; the task runs on the timer's own thread
                    // and only posts to the handler.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            handler.post(Update);
                        }
                    }, DELAY_MS, DELAY_MS);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    timer.cancel();
                    // Removing pending posts stops a page change queued just before the detach
                    // from firing afterward.
                    handler.removeCallbacks(Update);
                }
            });
        }

        /**
         * Runs only for Pivotshare rows when the adapter has a tab. After the pager's first
         * pre-draw, the first feature's large background is loaded into a throwaway ImageView to
         * learn its size. The pager height is the image height scaled to the screen width, plus
         * one sixth of the screen: a 1920 by 1080 image on a 1080-wide screen gives 1080 * 1080 /
         * 1920 = 607, plus 180, so 787. The indicator then sits 787 - 78 = 709 pixels from the
         * top.
         */
        @Override
        public void bind(final TabItem item, final int position) {
            super.bind(item, position);
            final Tab tab = CollectionOrVideoAdapter.this.tab;
            if (tab != null && item.getDataSource().equals("Pivotshare")) {
                // Screen width in pixels from the default display; it both sizes the pager and
                // serves as the Glide width override.
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                final int screenWidth = dm.widthPixels;
                // Shared static list, so maxPage and the pager adapter reflect its contents at the
                // moment of binding.
                final List<Feature> featureItems = IntegrationPivotshare.featureMedia;

                // Stored for the auto-advance runnable's wrap-around.
                maxPage = featureItems.size();

                viewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                        // With no featured media the row stays hidden.
                        if (featureItems.isEmpty()) {
                            return true;
                        }
                        // Only the first feature's image is measured, and every page is sized from
                        // it.
                        String urlImage = (String) featureItems.get(0).getBackground().get("large");
                        // Never attached to the layout; it only serves as a Glide target so that
                        // onResourceReady reports the image size.
                        ImageView temp = new ImageView(context);

                        Glide.with(LVATabUtilities.context)
                                .load(urlImage)
                                .fitCenter()
                                .override(screenWidth, Target.SIZE_ORIGINAL)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e,
                                                                Object model,
                                                                Target<Drawable> target,
                                                                boolean isFirstResource) {
                                        // On failure nothing changes, so the feature row keeps its
                                        // inflated size and visibility.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource,
                                                                   Object model, Target<Drawable> target,
                                                                   DataSource dataSource,
                                                                   boolean isFirstResource) {
                                        imageWidth = resource.getIntrinsicWidth();
                                        imageHeight = resource.getIntrinsicHeight();

                                        // The casts below expect the pager and the indicator to
                                        // carry RelativeLayout parameters.
                                        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();

                                        ((RelativeLayout.LayoutParams) lp).height = screenWidth * imageHeight / imageWidth + screenWidth / 6;

                                        viewPager.setLayoutParams(lp);

                                        // The indicator is placed one tenth of the pager height
                                        // above the pager's bottom edge, over the image.
                                        ViewGroup.LayoutParams lp_1 = magicIndicator.getLayoutParams();

                                        ((RelativeLayout.LayoutParams) lp_1).topMargin = lp.height - lp.height / 10;

                                        magicIndicator.setLayoutParams(lp_1);

                                        // A new pager adapter is built on every successful load,
                                        // with the measured image size passed along.
                                        if (featureItems != null && featureItems.size() > 0) {
                                            layoutFeatureMedia.setVisibility(View.VISIBLE);
                                            viewPagerAdapter = new FeatureViewPagerAdapter(context, featureItems, setUpTabItem, tab, imageWidth, imageHeight);
                                            viewPager.setAdapter(viewPagerAdapter);
                                            // A single feature gets no dot indicator.
                                            if (featureItems.size() > 1) {
                                                initMagicIndicator(featureItems);
                                            }
                                            // false jumps to the page without animation.
                                            viewPager.setCurrentItem(viewPagerCurrentPos, false);
                                        }
                                        // false lets Glide set the drawable into the throwaway
                                        // view.
                                        return false;
                                    }
                                })
                                .into(temp);

                        // true lets this frame draw at the old size; the new size applies once the
                        // image arrives.
                        return true;
                    }
                });
            }
        }

        /**
         * Shows one dot per feature with the starting page marked. ViewPagerHelper.bind then keeps
         * the dots in step with page changes, whether from swipes or from the timer.
         */
        private void initMagicIndicator(List<Feature> tabsList) {
            ScaleCircleNavigator scaleCircleNavigator = new ScaleCircleNavigator(context);
            scaleCircleNavigator.setCircleCount(tabsList.size());
            scaleCircleNavigator.onPageSelected(viewPagerCurrentPos);
            magicIndicator.setNavigator(scaleCircleNavigator);
            ViewPagerHelper.bind(magicIndicator, viewPager);
        }
    }


        /**
         * Featured-collections row with two fixed localized headings and a horizontal list of the
         * collection tab's items, fed through ChildScrollVideoAdapter.
         */
        class HorizontalVerticalScrollViewHolder extends BaseHolder<TabItem> {
        TextView textView;
        RecyclerView recyclerView;
        TextView latestVideosLabel;
        /**
         * View type from onCreateViewHolder, always 1 for this holder. Inside this class it
         * shadows the adapter's template string, and it is passed on to the nested adapter.
         */
        int type = 1;

        public HorizontalVerticalScrollViewHolder(View view, int type) {
            super(view);
            textView = view.findViewById(R.id.labelTextView);
            latestVideosLabel = view.findViewById(R.id.latestVideosLabel);
            recyclerView = view.findViewById(R.id.itemRecyclerView);
            this.type = type;
        }

        @Override
        public void bind(TabItem item, int position) {
            super.bind(item, position);

            // White text under a Dark color scheme and black otherwise; the other holders use the
            // same rule.
            int color = "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.WHITE : Color.BLACK;

            textView.setTextColor(color);
            textView.setTypeface(LVATabUtilities.getCustomFont1());

            latestVideosLabel.setTextColor(color);
            latestVideosLabel.setTypeface(LVATabUtilities.getCustomFont2());

            textView.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.featured_collections)));
            latestVideosLabel.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.latest_videos)));

            if (tab != null) {
                // Expects the tab's FeaturedCollections entry and its child tab in vidAppTabs; if
                // either is missing, this line or the next throws NullPointerException.
                String featuredCollectionsId = ((TabItem) tab.getTabItems().get("FeaturedCollections")).getChildId();
                ArrayList<TabItem> itemList = LVATabUtilities.vidAppTabs.get(featuredCollectionsId).getItemList();
                // A fresh nested adapter and layout manager are set on every bind, so a recycled
                // row never keeps another row's list.
                ChildScrollVideoAdapter adapter = new ChildScrollVideoAdapter(inflater, tab, this.type, setUpTabItem);

                recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setAdapter(adapter);

                // With an empty list the new adapter is left without data.
                if (itemList.size() > 0) {
                    adapter.setDataSource(itemList);
                }
            }
        }
    }

    /**
     * Vertical-list row with a title, a running time or item count, a lock symbol, and a thumbnail
     * sized by the six-argument showImageItem.
     */
    public class TabItemChildScrollViewHolder extends BaseHolder<TabItem> {
        RelativeLayout mainRL;
        FrameLayout thumbnailRL;
        TextView textView;
        TextView labelRunningTime;
        ImageView thumbnailImage;
        ProgressBar loadingIcon;
        ImageView symbolLock;

        /**
         * Per-holder width, separate from the adapter's widthImage and recomputed from the screen
         * size on each bind.
         */
        int widthImage = 0;

        public TabItemChildScrollViewHolder(View view) {
            super(view);
            mainRL = view.findViewById(R.id.mainRelativeLayout);
            thumbnailRL = view.findViewById(R.id.thumbnailRL);
            thumbnailRL.setBackgroundColor(itemBackgroundColor);
            // The minimum height comes from the adapter's heightImage when known and is 100dp
            // otherwise, so the row has height before its image loads.
            if (heightImage != 0) {
                thumbnailRL.setMinimumHeight(heightImage);
            } else {
                thumbnailRL.setMinimumHeight(LVATabUtilities.dpToPx(100));
            }
            textView = view.findViewById(R.id.labelTextView);
            labelRunningTime = view.findViewById(R.id.labelRunningTime);
            thumbnailImage = view.findViewById(R.id.thumbnailImage);
            loadingIcon = view.findViewById(R.id.loadingIcon);
            symbolLock = view.findViewById(R.id.symbolLock);
        }

        @Override
        public void bind(TabItem item, int position) {
            super.bind(item, position);
            int[] screenSize = LVATabUtilities.getScreenSize();

            // When index 0 is below index 1, the thumbnail spans that dimension minus 30dp;
            // otherwise it spans half of it minus 30dp. With a 1080 by 1920 screen and dpToPx(30)
            // at 90 pixels, that is 990; with 1920 by 1080 it is 960 - 90 = 870.
            if (screenSize[0] < screenSize[1]) {
                widthImage = screenSize[0] - LVATabUtilities.dpToPx(30);
            } else {
                widthImage = screenSize[0] / 2 - LVATabUtilities.dpToPx(30);
            }

            textView.setTypeface(LVATabUtilities.getCustomFont1());
            textView.setText(item.getItemNameOrTitle());

            if (labelRunningTime != null) {
                labelRunningTime.setTypeface(LVATabUtilities.getCustomFont2());
            }

            textView.setTextColor(textDescriptionColor);

            String runningTime = "";

            // Tabs and collections show a count or summary; individual videos show their duration.
            if (item.getType().equals("tab") || item.getType().equals("collection")) {
                if (labelRunningTime != null) {
                    if (item.getDataSource().equals("Pivotshare")) {
                        // Pivotshare counts say ITEMS above one and ITEM otherwise, so zero reads
                        // 0 ITEM. The label is then lowercased, giving for example 5 items.
                        if (item.mediaCount > 1) {
                            runningTime = String.valueOf(item.mediaCount) + " ITEMS";
                        } else {
                            runningTime = String.valueOf(item.mediaCount) + " ITEM";
                        }
                    } else {
                        runningTime = item.getRunningTimeOrNumberOfItemsInSubTabs();
                    }
                    // A PDF row shows the localized PDF label in place of any count.
                    if (item.isPdfType()) {
                        labelRunningTime.setVisibility(View.VISIBLE);
                        labelRunningTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
                    } else if (!TextUtils.isEmpty(runningTime)) {
                        labelRunningTime.setText(runningTime.toLowerCase());
                        labelRunningTime.setVisibility(View.VISIBLE);
                    } else {
                        labelRunningTime.setVisibility(View.GONE);
                    }
                }
            } else {
                Video video = item.getVideo();

                // With no video and an empty global video map, the handler reports the error and
                // binding stops before the thumbnail loads.
                if (video == null && LVATabUtilities.vidAppVideos.size() == 0 && setUpTabItem != null) {
                    setUpTabItem.onErrorNullVideo();
                    return;
                }
                // The duration shows only when it is non-empty and not 00:00; a PDF row shows the
                // PDF label instead.
                if (video != null && labelRunningTime != null) {
                    if (item.isPdfType()) {
                        labelRunningTime.setVisibility(View.VISIBLE);
                        labelRunningTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
                    } else if (!TextUtils.isEmpty(video.getVideoEntryTimeText())
                            && !video.getVideoEntryTimeText().equals("00:00")) {

                        labelRunningTime.setText(video.getVideoEntryTimeText());
                        labelRunningTime.setVisibility(View.VISIBLE);
                    } else {
                        labelRunningTime.setVisibility(View.GONE);
                    }
                }
            }

            // Runs on every bind that gets past the null-video check, before the image load
            // starts.
            if (setUpTabItem != null) {
                setUpTabItem.setUpTabItem(item, mainRL, symbolLock);
            }

            // Small thumbnails only for the templates that showSmallThumbnails names; medium for
            // all others.
            String imageURI = showSmallThumbnails() ? item.getThumbnailURI("small") : item.getThumbnailURI("medium");

            showImageItem(itemView.getContext(), thumbnailRL, imageURI, thumbnailImage, loadingIcon, widthImage);
        }

        /**
         * Returned so that onViewRecycled can clear the Glide request on this image.
         */
        @Override
        public View getImageView() {
            return thumbnailImage;
        }

    }

    /**
     * Row with a title and a nested horizontal list of the child tab's items; SyncDataItem fetches
     * the item list on a background thread.
     */
    class TabItemScrollViewHolder extends BaseHolder<TabItem> {
        TextView textView;
        TextView labelRunningTime;
        RecyclerView recyclerView;
        ProgressBar loadingIcon;
        SyncDataItem syncDataItem;

        public TabItemScrollViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.labelTextView);
            labelRunningTime = view.findViewById(R.id.labelRunningTime);
            loadingIcon = view.findViewById(R.id.loadingIcon);
            recyclerView = view.findViewById(R.id.itemRecyclerView);
        }

        @Override
        public void bind(TabItem item, int position) {
            super.bind(item, position);
            int color = "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.WHITE : Color.BLACK;

            textView.setTextColor(color);
            // The running time is always mid-gray, whatever the color scheme.
            labelRunningTime.setTextColor(Color.rgb(153, 153, 153));
            textView.setText(item.getItemNameOrTitle());

            textView.setTypeface(LVATabUtilities.getCustomFont1());
            labelRunningTime.setTypeface(LVATabUtilities.getCustomFont2());

            String runningTime = "";

            // Pivotshare rows use the media count, with the same ITEM and ITEMS rule as the other
            // holders.
            if (item.getDataSource().equals("Pivotshare")) {
                if (item.mediaCount > 1) {
                    runningTime = String.valueOf(item.mediaCount) + " ITEMS";
                } else {
                    runningTime = String.valueOf(item.mediaCount) + " ITEM";
                }
            } else {
                // Under this app id, non-Pivotshare rows never show a running time.
                if (LVATabUtilities.getAppId().equals("DemoStudioApp")) {
                    runningTime = "";
                } else {
                    runningTime = item.getRunningTimeOrNumberOfItemsInSubTabs();
                }
            }

            if (item.isPdfType()) {
                labelRunningTime.setVisibility(View.VISIBLE);
                labelRunningTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
            } else if (!TextUtils.isEmpty(runningTime)) {
                labelRunningTime.setText(runningTime.toLowerCase());
                labelRunningTime.setVisibility(View.VISIBLE);
            } else {
                labelRunningTime.setVisibility(View.GONE);
            }

            // The child tab is looked up by the row's child id. With no match nothing loads, and
            // the spinner keeps its inflated visibility.
            Tab tab = LVATabUtilities.vidAppTabs.get(item.childId);

            if (tab != null) {
                // Kept in the field so onViewRecycled can cancel it. The thread-pool executor lets
                // several rows load at once instead of queueing on AsyncTask's serial default.
                syncDataItem = new SyncDataItem(tab);
                syncDataItem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // Checked last, so web-view collections hide the label even when a running time or PDF
            // label was set above.
            if (item.isWebViewCollection()) {
                labelRunningTime.setVisibility(View.GONE);
            }
        }

        /**
         * Calls getItemList off the main thread, then builds the nested adapter on the main thread
         * in onPostExecute.
         */
        class SyncDataItem extends AsyncTask<Void, Void, ArrayList<TabItem>> {
            Tab tab;

            public SyncDataItem(Tab tab) {
                this.tab = tab;
            }

            @Override
            protected ArrayList<TabItem> doInBackground(Void... voids) {
                return tab.getItemList();
            }

            @Override
            protected void onPostExecute(ArrayList<TabItem> dataSource) {
                super.onPostExecute(dataSource);
                // The nested list is set up here rather than in bind, so it appears only once the
                // data is ready. A null or empty result leaves the adapter empty but still hides
                // the spinner.
                ChildScrollVideoAdapter scrollVideoAdapter = new ChildScrollVideoAdapter(inflater, tab, setUpTabItem);

                // A fixed size tells RecyclerView that changes to its items do not resize the
                // nested list itself.
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setAdapter(scrollVideoAdapter);
                if (dataSource != null && dataSource.size() > 0) {
                    scrollVideoAdapter.setDataSource(dataSource);
                }
                loadingIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * General thumbnail row for most templates, with two paths chosen by layout. The
     * small-thumbnail path sizes the row after measuring its text. The other path sets fixed font
     * sizes and uses the six-argument image loader. Both paths end with the web-view and
     * coming-soon handling.
     */
    class TabItemViewHolder extends BaseHolder<TabItem> {
        RelativeLayout mainRL;
        RelativeLayout previewRL;
        RelativeLayout labelRL;
        RelativeLayout symbolRL;
        RelativeLayout symbolImage;
        ViewGroup thumbnailRL;
        TextView textView;
        TextView labelRunningTime;
        TextView labelSubTitle;
        ImageView thumbnailImage;
        ImageView symbolLock;
        ProgressBar loadingIcon;
        ProgressBar progressBar;

        /**
         * Per-holder width from the screen size, as in TabItemChildScrollViewHolder. The small
         * path's five-argument loader ignores it and uses the adapter's widthImage instead.
         */
        int widthImage = 0;

        TabItemViewHolder(View view) {
            super(view);
            mainRL = view.findViewById(R.id.mainRelativeLayout);

            // Padding is read now, so setPadding must be called before holders are created. The
            // cast expects grid layout params on the main layout, and the margins are edited in
            // place.
            if (padding > 0) {
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams)mainRL.getLayoutParams();
                lp.setMargins(padding, lp.topMargin, padding, lp.bottomMargin);
            }

            // Small thumbnails and Large Thumbnails take the item background color.
            if (layout == R.layout.item_video_small_thumbnail ||
                    type.equals("Videos (Large Thumbnails)")) {
                mainRL.setBackgroundColor(itemBackgroundColor);
            }

            // Rows in the Downloads tab get the scheme color as background, for every layout.
            if (tab.getName().equals("Downloads")) {
                mainRL.setBackgroundColor(GetPropertiesApp.getColorScheme());
            }

            previewRL = view.findViewById(R.id.previewRL);
            thumbnailRL = mainRL.findViewById(R.id.thumbnailRL);
            // Small-thumbnail rows get their thumbnail height later, in bind, from the measured
            // text.
            if (layout != R.layout.item_video_small_thumbnail) {
                if (heightImage != 0) {
                    thumbnailRL.setMinimumHeight(heightImage);
                } else {
                    thumbnailRL.setMinimumHeight(LVATabUtilities.dpToPx(100));
                }
            }
            labelRL = mainRL.findViewById(R.id.labelRL);
            symbolRL = mainRL.findViewById(R.id.symbolRL);
            symbolImage = mainRL.findViewById(R.id.symbolImage);
            textView = view.findViewById(R.id.labelTextView);
            labelRunningTime = view.findViewById(R.id.labelRunningTime);
            labelSubTitle = view.findViewById(R.id.labelSubTitle);
            thumbnailImage = view.findViewById(R.id.thumbnailImage);
            symbolLock = view.findViewById(R.id.symbolLock);
            loadingIcon = view.findViewById(R.id.loadingIcon);
            progressBar = view.findViewById(R.id.progressBar);

            // Layouts without a progress bar skip the tinting.
            if (progressBar != null) {
                int colorProgress = GetPropertiesApp.getHighlightHEX();
                // The indeterminate drawable gets the highlight color at alpha 0x80, about half
                // opacity, by putting 80 in front of the hex string. parseColor accepts this only
                // when HighlightHEX is six hex digits. The determinate drawable gets the full
                // highlight color.
                progressBar.getIndeterminateDrawable()
                        .setColorFilter(
                                Color.parseColor("#80" + LVATabUtilities.getAppProperty("HighlightHEX")),
                                PorterDuff.Mode.SRC_IN
                        );
                progressBar.getProgressDrawable()
                        .setColorFilter(
                                colorProgress,
                                PorterDuff.Mode.SRC_IN
                        );
            }
        }

        @Override
        public View getImageView() {
            return thumbnailImage;
        }

        /**
         * Sets the title font and color and the preview badge, then takes either the
         * small-thumbnail path or the large path, and finally applies web-view and coming-soon
         * state. Basic Thumbnails and Large Thumbnails No Button color the title black or white by
         * scheme; every other template uses the highlight color.
         */
        @Override
        public void bind(final TabItem data, int position) {
            super.bind(data, position);
            int[] screenSize = LVATabUtilities.getScreenSize();
            if (screenSize[0] < screenSize[1]) {
                widthImage = screenSize[0] - LVATabUtilities.dpToPx(30);
            } else {
                widthImage = screenSize[0] / 2 - LVATabUtilities.dpToPx(30);
            }
            textView.setTypeface(LVATabUtilities.getCustomFont1());
            textView.setText(data.getItemNameOrTitle());
            labelRunningTime.setTypeface(LVATabUtilities.getCustomFont2());
            if (type.equals("Videos (Basic Thumbnails)") ||
                    type.equals("Videos (Large Thumbnails No Button)")) {
                int color = "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.WHITE : Color.BLACK;

                textView.setTextColor(color);
                // Only the No Button template also recolors the running time.
                if (type.equals("Videos (Large Thumbnails No Button)")) {
                    labelRunningTime.setTextColor(color);
                }
            } else {
                textView.setTextColor(textTitleColor);
            }

            // Computed now and captured by the pre-draw listener below for the small path.
            String imageURI = showSmallThumbnails() ? data.getThumbnailURI("small") : data.getThumbnailURI("medium");

            // The preview badge shows only when the row's child id is in the preview list and
            // nobody is logged in. Otherwise it is hidden, so a recycled row does not keep it.
            if (previewRL != null &&
                    LVATabUtilities.previewItems.size() > 0 &&
                    LVATabUtilities.previewItems.contains(data.childId) &&
                    !CheckoutApp.loggedIn()) {
                previewRL.setVisibility(View.VISIBLE);

                GradientDrawable drawable = new GradientDrawable();
                // Highlight color at alpha 0xCC, about 80 percent opacity, with a 15 pixel corner
                // radius.
                drawable.setColor(Color.parseColor("#CC" +
                        LVATabUtilities.appProperties.get("HighlightHEX")));
                drawable.setCornerRadius(15);

                previewRL.setBackground(drawable);
                previewRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With videos loaded, the preview video comes from the child tab when it
                        // has one, else from the video entry with the same id. With no videos
                        // loaded, the handler's error callback runs instead.
                        if (LVATabUtilities.vidAppVideos.size() > 0) {
                            Video video = null;

                            if (LVATabUtilities.vidAppTabs.get(data.childId) != null) {
                                video = LVATabUtilities.vidAppTabs.get(data.childId).getPreviewVideo();
                            }
                            if (video == null && LVATabUtilities.vidAppVideos.get(data.childId) != null) {
                                video = LVATabUtilities.vidAppVideos.get(data.childId).getPreviewVideo();
                            }
                            if (video != null) {
                                Log.e("VIDAPP", "Preview VideoId is " + video.getVideoId());

                                Utilities.playVideo(video, "0");
                            }
                        } else {
                            if (setUpTabItem != null) {
                                setUpTabItem.onErrorNullVideo();
                            }
                        }
                    }
                });
            } else {
                if (previewRL != null) {
                    previewRL.setVisibility(View.GONE);
                }
            }

            // Small-thumbnail path: everything that needs measured text heights waits for the next
            // pre-draw.
            if (layout == R.layout.item_video_small_thumbnail) {
                Log.e("BRIDENO", "VIDEO SMALL THUMBNAIL");
                symbolLock.setVisibility(View.GONE);
                labelSubTitle.setTypeface(LVATabUtilities.getCustomFont2());

                int color = "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.WHITE : Color.BLACK;

                labelSubTitle.setTextColor(color);

                mainRL.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // One-shot: removed before any work so that later frames do not
                                // repeat it.
                                mainRL.getViewTreeObserver().removeOnPreDrawListener(this);

                                Video video = data.getVideo();
                                int textHeight = textView.getMeasuredHeight();
                                int labelHeight = labelSubTitle.getMeasuredHeight();

                                // The same stop as in the other holders; returning true still lets
                                // the frame draw, but labels, sizing and the image load are
                                // skipped.
                                if (video == null && LVATabUtilities.vidAppVideos.size() == 0 && setUpTabItem != null) {
                                    setUpTabItem.onErrorNullVideo();
                                    return true;
                                }
                                if (video != null) {
                                    String subtitle = video.getSubtitle();

                                    if (!TextUtils.isEmpty(subtitle)) {
                                        labelSubTitle.setText(Html.fromHtml(subtitle));
                                        // Measured again after the subtitle text changes.
                                        labelHeight = labelSubTitle.getMeasuredHeight();
                                    }

                                    // A PDF row shows the PDF label instead of a duration.
                                    if (data.isPdfType()) {
                                        labelRunningTime.setVisibility(View.VISIBLE);
                                        labelRunningTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
                                    } else if (!TextUtils.isEmpty(video.getVideoEntryTimeText()) &&
                                            !video.getVideoEntryTimeText().equals("00:00")) {
                                        labelRunningTime.setVisibility(View.VISIBLE);
                                        labelRunningTime.setText(video.getVideoEntryTimeText());
                                    } else {
                                        labelRunningTime.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Rows without a video: tabs and collections get a count or
                                    // summary as in TabItemChildScrollViewHolder, and any other
                                    // row hides the running time.
                                    if (data.getType().equals("tab") || data.getType().equals("collection")) {
                                        if (labelRunningTime != null) {
                                            String runningTime = "";
                                            if (data.getDataSource().equals("Pivotshare")) {
                                                if (data.mediaCount > 1) {
                                                    runningTime = String.valueOf(data.mediaCount) + " ITEMS";
                                                } else {
                                                    runningTime = String.valueOf(data.mediaCount) + " ITEM";
                                                }
                                            } else {
                                                runningTime = data.getRunningTimeOrNumberOfItemsInSubTabs();
                                            }
                                            if (data.isPdfType()) {
                                                labelRunningTime.setVisibility(View.VISIBLE);
                                                labelRunningTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
                                            } else if (!TextUtils.isEmpty(runningTime)) {
                                                labelRunningTime.setText(runningTime.toLowerCase());
                                                labelRunningTime.setVisibility(View.VISIBLE);
                                            } else {
                                                labelRunningTime.setVisibility(View.GONE);
                                            }
                                        }
                                    } else {
                                        labelRunningTime.setVisibility(View.GONE);
                                    }
                                }

                                // Height needed for title, subtitle and round button. With a 60
                                // pixel title, 120 pixel subtitle and 54 pixel button the total is
                                // 234. If dpToPx(100) is 300, the row keeps 300, the subtitle gets
                                // a 54 pixel bottom margin, and a one-line title lets the subtitle
                                // use up to three lines. A total of 400 would instead set both
                                // thumbnail and label areas to 400.
                                int totalHeight = textHeight + labelHeight + roundButtonWidth;

                                if (totalHeight > LVATabUtilities.dpToPx(100)) {
                                    thumbnailRL.getLayoutParams().height = totalHeight;
                                    labelRL.getLayoutParams().height = totalHeight;
                                } else {
                                    labelRL.getLayoutParams().height = LVATabUtilities.dpToPx(100);
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)labelSubTitle.getLayoutParams();

                                    lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, roundButtonWidth);

                                    if (textView.getLineCount() == 1) {
                                        labelSubTitle.setMaxLines(3);
                                    }
                                }

                                // Runs inside the listener after the labels are set, so the
                                // handler sees their final text and visibility.
                                if (setUpTabItem != null) {
                                    setUpTabItem.setUpTabItem(data, mainRL, symbolImage, labelRunningTime, symbolLock);
                                }

                                // A null parent means the five-argument loader, which sizes from
                                // the shared widthImage.
                                showImageItem(itemView.getContext(), null, imageURI, thumbnailImage, loadingIcon);

                                return true;
                            }
                        }
                );

                // The progress bar is 4dp high and stops short on the right by the round button's
                // width plus 15dp.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();

                layoutParams.height = LVATabUtilities.dpToPx(4);
                layoutParams.setMargins(layoutParams.leftMargin,
                        layoutParams.topMargin,
                        roundButtonWidth + LVATabUtilities.dpToPx(15),
                        layoutParams.bottomMargin);

                progressBar.setLayoutParams(layoutParams);
            } else {
                Log.e("BRIDENO", "NOT VIDEO SMALL THUMBNAIL");
                // Title at labelFontSize dip and running time at half of it, truncated: 18 gives
                // 9.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelFontSize);
                labelRunningTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (labelFontSize * 0.5));

                String runningTime = "";

                if (data.getDataSource().equals("Pivotshare")) {
                    if (data.mediaCount > 1) {
                        runningTime = String.valueOf(data.mediaCount) + " ITEMS";
                    } else {
                        runningTime = String.valueOf(data.mediaCount) + " ITEM";
                    }
                } else {
                    runningTime = data.getRunningTimeOrNumberOfItemsInSubTabs();
                }
                if (data.isPdfType()) {
                    labelRunningTime.setVisibility(View.VISIBLE);
                    labelRunningTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
                } else if (!TextUtils.isEmpty(runningTime)) {
                    // Shown as returned, without the lowercasing the other holders apply.
                    labelRunningTime.setText(runningTime);
                    labelRunningTime.setVisibility(View.VISIBLE);
                } else {
                    labelRunningTime.setVisibility(View.GONE);
                }

                if (setUpTabItem != null) {
                    // The button templates pass the symbol container in this slot; all others pass
                    // the label container.
                    setUpTabItem.setUpTabItem(data, mainRL,
                            (type.equals("Videos (Basic Thumbnails With Button)") ||
                                    type.equals("Videos (Large Thumbnails With Button)") ||
                                    type.equals("Videos (Collection Details Large Thumbnail With Button)")) ?
                                    symbolRL : labelRL,
                            labelRunningTime, symbolLock);
                }

                // These four templates give the thumbnail the item background and color the title
                // by scheme.
                if (type.equals("Videos (Basic Thumbnails With Button)") ||
                        type.equals("Videos (Large Thumbnails With Button)") ||
                        type.equals("Videos (Collection Details Large Thumbnail With Button)") ||
                        type.equals("Videos (Collection Details Large Thumbnail No Button)")) {
                    thumbnailImage.setBackgroundColor(itemBackgroundColor);

                    int color = "Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")) ? Color.WHITE : Color.BLACK;

                    textView.setTextColor(color);
                    // Overwrites the adapter-wide roundButtonWidth, so later small-thumbnail binds
                    // in this adapter use this value. At density 3, 18 * 2 * 3 gives 108, and the
                    // bottom margin below becomes -54.
                    roundButtonWidth = (int) (labelFontSize * 2 * LVATabUtilities.getScreenDensity());
                    // Negative bottom margin of half the button width so the round button overlaps the edge.
                    RelativeLayout.LayoutParams symbolLV = (RelativeLayout.LayoutParams) symbolRL.getLayoutParams();
                    symbolLV.setMargins(symbolLV.leftMargin, symbolLV.topMargin, symbolLV.rightMargin, -(roundButtonWidth / 2));
                }

                // Six-argument loader at this holder's own width.
                showImageItem(itemView.getContext(), thumbnailRL, imageURI, thumbnailImage, loadingIcon, widthImage);
            }

            if (data.isWebViewCollection()) {
                labelRunningTime.setVisibility(View.GONE);
            }

            // Runs last and after setUpTabItem, so a coming-soon click listener replaces any
            // listener set on mainRL earlier in the bind.
            setupShowOrHideComingSoon(data);
        }

        @Override
        public void event() {
            super.event();
        }

        /**
         * Decides whether the coming-soon label shows; items that are not purchased never show it.
         * Once drip rules have arrived, a purchased item's label is left to
         * LVATabUtilities.showOrHideComingSoon. Before that, a purchased item shows the label only
         * when its child tab has a positive drip-day count, and a tap then opens a dialog. Every
         * other case hides the label.
         */
        protected void setupShowOrHideComingSoon(final TabItem item) {
            // Layouts without this view skip the whole check.
            final View comingSoonView = (View) itemView.findViewById(R.id.coming_soon);
            if (comingSoonView == null) {
                return;
            }

            if (DataProvider.dripRulesAPIReceived()) {
                if (item.isPurchased()) {
                    LVATabUtilities.showOrHideComingSoon(comingSoonView, item.getChildId(), mainRL);
                } else {
                    comingSoonView.setVisibility(View.GONE);
                }

                return;
            }

            if (item.isPurchased()) {
                // Drip days come from the child tab; a purchased row with no child tab hides the
                // label.
                Tab subtab = LVATabUtilities.vidAppTabs.get(item.childId);
                if (subtab != null) {
                    int days = subtab.getDripDays();

                    if (days > 0) {
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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

                        // The view is cast to TextView, so any layout that has coming_soon must
                        // make it a TextView.
                        comingSoonView.setVisibility(View.VISIBLE);
                        ((TextView)comingSoonView).setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.coming_soon)));

                        comingSoonView.setOnClickListener(listener);
                        // The whole row gets the same listener, replacing its earlier one, so a
                        // tap anywhere on it shows the dialog.
                        mainRL.setOnClickListener(listener);
                    } else {
                        comingSoonView.setVisibility(View.GONE);
                    }
                } else {
                    comingSoonView.setVisibility(View.GONE);
                }
            } else {
                comingSoonView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Large thumbnail with a styled title bar above it; the bar is styled once per holder from the
     * tab's CellTitle properties.
     */
    public class LargeThumbnailsTopTitleViewHolder extends BaseHolder<TabItem> {
        private TextView textTitle;
        private TextView textRunningTime;
        private ImageView imageThumbnail;
        private ProgressBar loadingIcon;
        private RelativeLayout layoutMain;
        private LinearLayout layoutTopTitle;
        private RelativeLayout layoutSymbolLock;
        private RelativeLayout layoutThumbnail;

        public LargeThumbnailsTopTitleViewHolder(View itemView) {
            super(itemView);
            layoutMain = itemView.findViewById(R.id.rl_main);
            layoutThumbnail = itemView.findViewById(R.id.fr_thumbnail);
            layoutSymbolLock = itemView.findViewById(R.id.layout_symbol_lock);
            layoutTopTitle = itemView.findViewById(R.id.ln_top_title);
            textTitle = itemView.findViewById(R.id.text_title);
            textRunningTime = itemView.findViewById(R.id.text_running_time);
            imageThumbnail = itemView.findViewById(R.id.img_thumbnail);
            loadingIcon = itemView.findViewById(R.id.progress_loading_icon);

            // The background falls back to the nav bar color and the text to black when the tab
            // does not set them.
            String backgroundHex = tab.getTabProperty("CellTitleBackgroundHEX", "#" + LVATabUtilities.getAppProperty("NavBarBackgroundHEX"));
            String textHex = tab.getTabProperty("CellTitleTextHEX", "#000000");
            // Font size, weight and alignment are read with no defaults, and equals and parseInt
            // are called on them. The tab must therefore define all three, with the size as a
            // whole number.
            String titleSize = (String)tab.getProperties().get("CellTitleFontSize");
            String fontWeight = (String)tab.getProperties().get("CellTitleFontWeight");
            String gravity = (String)tab.getProperties().get("CellTitleFontAlignment");
            String fontName = (String)tab.getProperties().get("CellTitleFont");
            int titleWeight = 0;

            // Alignment defaults to centered; only left and right change it. Only bold changes the
            // weight.
            int titleGravity = Gravity.CENTER;

            if (gravity.equals("left")) {
                titleGravity = Gravity.LEFT;
            } else if (gravity.equals("right")) {
                titleGravity = Gravity.RIGHT;
            }
            if (fontWeight.equals("bold")) {
                titleWeight = Typeface.BOLD;
            }

            layoutTopTitle.setBackgroundColor(Color.parseColor(backgroundHex));
            layoutMain.setBackgroundColor(GetPropertiesApp.getColorScheme());
            textTitle.setGravity(titleGravity);
            // setTextSize with no unit treats the number as sp.
            textTitle.setTextSize(Integer.parseInt(titleSize));
            textTitle.setTextColor(Color.parseColor(textHex));
            textTitle.setTypeface(LVATabUtilities.getCustomFont1(), titleWeight);
            textRunningTime.setTypeface(LVATabUtilities.getCustomFont2());
        }

        @Override
        public void bind(TabItem item, int position) {
            super.bind(item, position);
            Video video = item.getVideo();

            layoutTopTitle.setVisibility(View.VISIBLE);
            textTitle.setText(item.getItemNameOrTitle());
            // The running-time text is worked out as in the other holders. Unlike them, an empty
            // result leaves the label's previous text and visibility as they were.
            if (item.getType().equals("tab") || item.getType().equals("collection")) {
                if (textRunningTime != null) {
                    String runningTime = "";

                    if (item.getDataSource().equals("Pivotshare")) {
                        if (item.mediaCount > 1) {
                            runningTime = String.valueOf(item.mediaCount) + " ITEMS";
                        } else {
                            runningTime = String.valueOf(item.mediaCount) + " ITEM";
                        }
                    } else {
                        runningTime = item.getRunningTimeOrNumberOfItemsInSubTabs();
                    }
                    if (item.isPdfType()) {
                        textRunningTime.setVisibility(View.VISIBLE);
                        textRunningTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
                    } else if (!TextUtils.isEmpty(runningTime)) {
                        textRunningTime.setText(runningTime.toLowerCase());
                    }
                }
            } else if (video != null && textRunningTime != null) {
                if (item.isPdfType()) {
                    textRunningTime.setVisibility(View.VISIBLE);
                    textRunningTime.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
                } else if (!TextUtils.isEmpty(video.getVideoEntryTimeText()) &&
                        !video.getVideoEntryTimeText().equals("00:00")) {
                    textRunningTime.setText(video.getVideoEntryTimeText());
                    textRunningTime.setVisibility(View.VISIBLE);
                } else {
                    textRunningTime.setVisibility(View.GONE);
                }
            } else if (textRunningTime != null) {
                textRunningTime.setVisibility(View.GONE);
            }
            // Writes the adapter's widthImage, since this holder has no width field of its own.
            // The width is the full screen width when index 0 is below index 1 and half of it
            // otherwise; the five-argument loader reads the same field.
            int[] screenSize = LVATabUtilities.getScreenSize();
            if (screenSize[0] < screenSize[1]) {
                widthImage = screenSize[0];
            }else {
                widthImage = screenSize[0]/2;
            }

            String imageURI = showSmallThumbnails() ? item.getThumbnailURI("small") : item.getThumbnailURI("medium");

            showImageItem(itemView.getContext(),
                    layoutThumbnail,
                    imageURI,
                    imageThumbnail,
                    loadingIcon,
                    widthImage);

            if (setUpTabItem != null) {
                // The same view goes into both symbol slots.
                setUpTabItem.setUpTabItem(item, layoutMain, layoutSymbolLock, textRunningTime, layoutSymbolLock);
            }
            // Hidden after setUpTabItem has run, so this row ends every bind with the running time
            // hidden.
            textRunningTime.setVisibility(View.GONE);
        }

    }
    /**
     * Gives the shared handler a way to refresh this adapter.
     */
    class SetupTabItemHandlerImpl extends SetupTabItemHandler {

        public SetupTabItemHandlerImpl(int roundButtonWidth, Tab tab) {
            super(roundButtonWidth, tab);
        }

        /**
         * notifyDataSetChanged runs at once when the list is not attached, or when it is neither
         * laying out nor scrolling; RecyclerView throws IllegalStateException if notified during
         * layout. Otherwise waitRecyclerViewIsIdle defers the refresh.
         */
        @Override
        public void updateAdapter() {
            if (recyclerView != null) {
                if (!recyclerView.isComputingLayout() &&
                        recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    notifyDataSetChanged();
                } else {
                    waitRecyclerViewIsIdle();
                }
            } else {
                notifyDataSetChanged();
            }
        }

        /**
         * Polls on a new thread until the list reports idle, then posts notifyDataSetChanged back
         * to the UI thread, where adapter notifications belong. If mainActivity is null at that
         * point, no refresh happens.
         */
        private void waitRecyclerViewIsIdle() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Busy-wait until the RecyclerView is present, laid out and not scrolling.
                    while (true) {
                        // recyclerView may still be null when the thread starts; the loop keeps
                        // checking until it is set.
                        if (recyclerView != null) {
                            if (!recyclerView.isComputingLayout() &&
                                    recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                                break;
                            }
                        }
                    }

                    if (LVATabUtilities.mainActivity != null) {
                        LVATabUtilities.mainActivity.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                }
                        );
                    }
                }
            }).start();
        }
    }
    /**
     * Tile row with a medium thumbnail, a label holding PDF, an item count or a duration, and a
     * title that is hidden when empty.
     */
    class TabItemSquareViewHolder extends BaseHolder<TabItem> {
        private ImageView thumbnail;
        private ProgressBar loadingIndicator;
        private TextView labelItem;
        private TextView titleItem;
        private ImageView symbolLock;
        private ConstraintLayout mainConstraint;
        private String thumbnailUrl;

        public TabItemSquareViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            loadingIndicator = itemView.findViewById(R.id.loading_indicator);
            labelItem = itemView.findViewById(R.id.label_item);
            symbolLock = itemView.findViewById(R.id.symbol_lock);
            mainConstraint = itemView.findViewById(R.id.main_constraint);
            titleItem = itemView.findViewById(R.id.title_item);
            labelItem.setTypeface(LVATabUtilities.getCustomFont2());
            titleItem.setTypeface(LVATabUtilities.getCustomFont1());
            titleItem.setTextColor(GetPropertiesApp.getColorText());
        }
        @Override
        public void bind(TabItem item, int position){
            super.bind(item, position);
            // Read once and used only for the duration case below.
            Video video = item.getVideo();
            thumbnailUrl = item.getThumbnailURI("medium");
            // Always the medium URI and the five-argument loader, so tiles share the adapter's
            // widthImage.
            showImageItem(itemView.getContext(), null, thumbnailUrl, thumbnail, loadingIndicator);
            
            if (item.isPdfType()) {
                labelItem.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
            } else if (item.getType().equals("collection") || item.getType().equals("tab")) {
                Tab tabItem = LVATabUtilities.vidAppTabs.get(item.childId);
                if (tabItem != null && tabItem.getTabItems() != null) {
                    // Counts the child tab's tab items. Two or more read as N items and exactly
                    // one as 1 item, with localized words; zero hides the label.
                    int count = LVATabUtilities.vidAppTabs.get(item.childId).getTabItems().size();
                    String str = "";

                    if (count > 1) {
                        str = String.valueOf(count) + " " + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.items));
                    } else if (count > 0) {
                        str = String.valueOf(count) + " " + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.item));
                    }

                    if (str.equals("")) {
                        labelItem.setVisibility(View.GONE);
                    } else {
                        labelItem.setVisibility(View.VISIBLE);
                        labelItem.setText(str);
                    }
                } else {
                    labelItem.setVisibility(View.GONE);
                }
            } else if (video != null && !TextUtils.isEmpty(video.getVideoEntryTimeText()) &&
                    !video.getVideoEntryTimeText().equals("00:00")) {
                // The duration shows when it is present and not 00:00.
                labelItem.setVisibility(View.VISIBLE);
                labelItem.setText(video.getVideoEntryTimeText());
            } else {
                labelItem.setVisibility(View.GONE);
            }
            if (setUpTabItem != null) {
                setUpTabItem.setUpTabItem(item, mainConstraint, symbolLock);
            }
            // An empty title hides the title view, so the tile shows no blank line.
            if(item.getItemNameOrTitle().equals("")) {
                titleItem.setVisibility(View.GONE);
            } else {
                titleItem.setVisibility(View.VISIBLE);
                titleItem.setText(item.getItemNameOrTitle());
            }
        }

    }
}
