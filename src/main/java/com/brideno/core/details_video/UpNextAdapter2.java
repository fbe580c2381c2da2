/*
 * Binds a list of Video items to "up next" rows showing a title, a duration or PDF badge, a
 * coming-soon label and a thumbnail loaded with Glide. The thumbnail width is measured once from
 * the first laid-out image view and cached in fields that every row then shares. Height is derived
 * from it at a 16:9 ratio. Each bind re-registers a click handler. The handler shows an
 * unavailable-content dialog for purchased items listed in DataProvider's set, and otherwise
 * passes the item and its position to the listener.
 */
package com.brideno.core.details_video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Video;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.DataProvider;

public class UpNextAdapter2 extends BaseAdapter<Video, BaseHolder> {
    /**
     * May be null, in which case clicks on available items do nothing.
     */
    private OnItemClickListener listener;

    /**
     * Applied to every title once, when its holder is created.
     */
    private int textColor = 0;

    /**
     * Cached thumbnail size shared by all rows and set from the first image view that reports a
     * width, so later rows reuse that measurement.
     */
    private int widthImage = 0, heightImage = 0;

    public interface OnItemClickListener {
        void onItemClick(Video item,int pos);
    }

    public UpNextAdapter2(LayoutInflater inflater, int textColor, OnItemClickListener listener) {
        super(inflater);
        this.textColor = textColor;
        this.listener = listener;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.layout_item_up_next, parent, false));
    }

    public void showImageItem(final String url, final ImageView imageView) {
        // Wait for the first layout pass when the thumbnail width is not known yet
        if(widthImage == 0 && imageView.getWidth() == 0) {
            // The listener removes itself before retrying, so each deferral retries once;
            // returning true lets the frame draw.
            imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    showImageItem(url, imageView);
                    return true;
                }
            });
        } else {
            // Height is width times 9/16 with integer division, e.g. a width of 360 gives 202.
            if(widthImage == 0){
                widthImage = imageView.getWidth();
                heightImage = widthImage * 9 / 16;
            }
            // The minimum height is applied only when the derived height exceeds 73 pixels.
            if(heightImage != 0 && heightImage > 73) {
                imageView.setMinimumHeight(heightImage);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The request is limited to the cached width while keeping the image's original
            // height.
            Glide.with(LVATabUtilities.context)
                    .load(url)
                    .fitCenter()
                    .override(widthImage, Target.SIZE_ORIGINAL)
                    .into(imageView);
        }
    }

    /**
     * Fonts, colours and the 9dp duration size are set here once, not on each bind.
     */
    class ViewHolder extends BaseHolder<Video> {
        public TextView tvTitle, tvDuration;
        public ImageView ivThumb;
        private TextView comingSoon;

        public ViewHolder(View itemview) {
            super(itemview);
            tvTitle = itemview.findViewById(R.id.tvTitle);

            tvTitle.setTextColor(textColor);

            tvTitle.setTypeface(LVATabUtilities.getCustomFont1());

            tvDuration = itemview.findViewById(R.id.tvDuration);

            tvDuration.setTextColor(Color.WHITE);
            tvDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);

            tvDuration.setTypeface(LVATabUtilities.getCustomFont2());

            ivThumb = (ImageView) itemview.findViewById(R.id.ivThumb);
            comingSoon = (TextView) itemview.findViewById(R.id.coming_soon);
        }

        @Override
        public void bind(final Video video, final int pos) {
            tvTitle.setText(video.getTitle());

            // Every branch sets visibility explicitly, because recycled holders keep whatever
            // state the previous item left.
            if (video.getOriginalFilename().toLowerCase().endsWith(".mp3") || video.getType().equals("post")) {
                tvDuration.setVisibility(View.GONE);
            }
            else if(video.getOriginalFilename().toLowerCase().endsWith(".pdf")){
                tvDuration.setVisibility(View.VISIBLE);
                tvDuration.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
            } else {
                String duration = video.getVideoEntryTimeText();
                if (!TextUtils.isEmpty(duration)) {
                    tvDuration.setText(duration);
                    tvDuration.setVisibility(View.VISIBLE);
                }else{
                    tvDuration.setVisibility(View.GONE);
                }
            }

            // The label shows only when the set is non-empty, the video is purchased and its id is
            // in the set; every other path hides it.
            if (!DataProvider.isEmptySet()) {
                if (video.isPurchased()) {
                    if (DataProvider.isSetContainItemId(video.getId())) {

                        comingSoon.setVisibility(View.VISIBLE);
                        comingSoon.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.coming_soon)));
                    } else {
                        comingSoon.setVisibility(View.GONE);
                    }
                }else{
                    comingSoon.setVisibility(View.GONE);
                }
            }else{
                comingSoon.setVisibility(View.GONE);
            }

            // The medium thumbnail is preferred; if it is empty, the large one is passed without
            // checking it.
            String url = video.getThumbnailURI("medium");
            if (!TextUtils.isEmpty(url)) {
                showImageItem(url, ivThumb);
            } else {
                url = video.getThumbnailURI("large");
                showImageItem(url, ivThumb);
            }
            // The listener is replaced on each bind so that it captures the current video and pos.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same test as the coming-soon label, except that the empty-set check is
                    // skipped.
                    if (video.isPurchased() && DataProvider.isSetContainItemId(video.getId())){
                        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.easy_tiger)))
                                .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.this_content_not_available)))
                                .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.cancel();
                                    }
                                }).show();
                    }else {
                        if (listener != null) {
                            listener.onItemClick(video, pos);
                        }
                    }

                }
            });
        }
    }
}
