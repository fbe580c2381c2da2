/*
 * Supplies carousel pages for a ViewPager, one page per Feature, showing its "large" background
 * image and its title, and then hands the page to the listener. The image width is measured from
 * the first ImageView that has a width, cached in widthImage, and reused for every later page.
 * heightImage is derived from that width and the width/height ratio given to the constructor. If
 * no width is known yet, the load waits for the next pre-draw pass and retries.
 */
package com.brideno.core.video_tab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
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
import com.brideno.core.Feature;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;

import java.util.List;

class FeatureViewPagerAdapter extends PagerAdapter {
    /**
     * These are 0 until the first measurement, and are then shared by all pages for the life of
     * the adapter.
     */
    private int heightImage, widthImage;
    private Context context;
    private List<Feature> data;
    private CollectionOrVideoListener listener;
    private Tab tab;
    /**
     * These set only the aspect ratio. width must be non-zero, because it is the divisor when
     * heightImage is computed.
     */
    private int width = 0;
    private int height = 0;

    public FeatureViewPagerAdapter(Context context, List<Feature> data, CollectionOrVideoListener listener, Tab tab, int width, int height) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.tab = tab;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page object is its inflated layout itself, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Feature feature = data.get(position);
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_child_feature_view_pager, container, false);

        final RelativeLayout rl_feature_thumb = layout.findViewById(R.id.rl_feature_thumb);
        final ImageView imageView = layout.findViewById(R.id.img_feature);
        final TextView txt_feature_title = layout.findViewById(R.id.txt_feature_title);

        // The "large" entry of the background map is expected to hold a String URL.
        String url = (String) feature.getBackground().get("large");
        // A null parent and a null spinner mean that the minimum-height and spinner steps are
        // skipped for these pages.
        showImageItem(context, null, url, imageView, null);
        txt_feature_title.setText(feature.getTitle());

        // The page is attached before the listener runs, so the listener receives views that are
        // already in the container.
        container.addView(layout);
        if (listener != null) {
            listener.onPivotShareCarouselItemClick(feature, rl_feature_thumb, tab);
        }
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page object is the layout added in instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public void showImageItem(final Context context, final View parent, final String imagelink, final ImageView imageView, final ProgressBar loadingIcon) {
        if (widthImage == 0 && imageView.getWidth() == 0) {
            // imageView width is not available yet or will be 0. So register for view to notify when width will be available.
            imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first so that it retries only once. Returning
                    // true lets the current frame draw.
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    showImageItem(context, parent, imagelink, imageView, loadingIcon);
                    return true;
                }
            });
        } else { // Width is available, make the request.
            if (widthImage == 0) {
                widthImage = imageView.getWidth();
                // For example, a measured width of 1080 with a 16:9 ratio gives 1080 * 9 / 16 =
                // 607, because integer division truncates 607.5.
                heightImage = widthImage * height / width;
            }
            // The image is decoded at the measured width with its original height. The request is
            // tied to the shared app context rather than to the page's context.
            Glide.with(LVATabUtilities.context)
                    .load(imagelink)
                    .fitCenter() // The image does not fill the view completely, but retains its aspect ratio.
                    .override(widthImage, Target.SIZE_ORIGINAL)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The spinner is null when the call comes from instantiateItem, so the
                            // check is required.
                            if (loadingIcon != null) {
                                loadingIcon.setVisibility(View.GONE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (loadingIcon != null) {
                                loadingIcon.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .into(imageView);
        }

        // Apply the computed height to the parent once it is known.
        if (heightImage != 0 && parent != null) {
            parent.setMinimumHeight(heightImage);
        }
    }
}
