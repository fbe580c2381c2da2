/*
 * Binds a list of Chapter items into rows inflated from grid_chapters_item_no_image2, one
 * ViewHolder per row. The colours, screen height, purchase flag and click listener are fixed in
 * the constructor and read by every bind call. Each bind styles the title and duration and draws a
 * tinted round button. It picks the button's icon and tag from the purchase flag and from the
 * chapter video's download status. A tap anywhere on the row reports the chapter and its position
 * to the listener.
 */
package com.brideno.core.details_video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVAConstants;
import com.brideno.core.Chapter;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;

public class ChaptersArrayAdapter2 extends BaseAdapter<Chapter, BaseHolder> {

    private int textColor;
    private int highlightHEX;
    private final Context context;
    private int screenHeight;
    /**
     * Unboxed in bind, so it must be non-null by the time rows are bound.
     */
    private Boolean purchased;
    private OnItemClickListener listener;


    public ChaptersArrayAdapter2(LayoutInflater inflater, Context context, int screenHeight, int highlightHEX, int textColor, Boolean purchased, OnItemClickListener listener) {
        super(inflater);
        this.context = context;
        this.screenHeight = screenHeight;
        this.purchased = purchased;
        this.highlightHEX = highlightHEX;
        this.textColor = textColor;
        this.listener = listener;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.grid_chapters_item_no_image2, parent, false));
    }

    /**
     * Receives the tapped row's chapter and adapter position; bind skips the call when no listener
     * was given.
     */
    public interface OnItemClickListener {
        void onItemClick(Chapter item, int itemPosition);
    }

    class ViewHolder extends BaseHolder<Chapter> {

        TextView textView;
        TextView durationVideo;
        ImageButton playSymbol;
        /**
         * The button's padding as inflated, saved so each bind can restore it on a recycled row
         * after a download branch replaced it with (10, 0, 0, 0).
         */
        int playPadLeft, playPadTop, playPadRight, playPadBottom;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.label);
            durationVideo = itemView.findViewById(R.id.durationVideo);
            playSymbol = itemView.findViewById(R.id.playSymbol);
            playPadLeft = playSymbol.getPaddingLeft();
            playPadTop = playSymbol.getPaddingTop();
            playPadRight = playSymbol.getPaddingRight();
            playPadBottom = playSymbol.getPaddingBottom();
        }

        @Override
        public void bind(Chapter data, int position) {
            super.bind(data, position);
            textView.setTextColor(textColor);
            textView.setText(data.getTitle());
            durationVideo.setVisibility(View.VISIBLE);
            durationVideo.setTextColor(Color.rgb(153, 153, 153));
            durationVideo.setTypeface(LVATabUtilities.getCustomFont2());
            String runningTimeText = data.getVideoEntryTimeText();
            // When the text is empty, the duration text is cleared.
            if (!TextUtils.isEmpty(runningTimeText))
                durationVideo.setText(runningTimeText);
            else
                durationVideo.setText("");

            // One percent of the screen height, rounded. With a height of 1920 this is round(19.2)
            // = 19, so the title gets a left padding of 38.
            int marginInner = (int) Math.round(screenHeight * 0.01);
            textView.setPadding(marginInner * 2, 2, 0, 2);

            textView.setTypeface(LVATabUtilities.getCustomFont1());
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            playSymbol.setVisibility(View.VISIBLE);

            // A new oval, 25 dp square and filled with the highlight colour, becomes the button's
            // background on each bind.
            ShapeDrawable sd = new ShapeDrawable(new OvalShape());
            sd.setIntrinsicWidth(LVATabUtilities.dpToPx(25));
            sd.setIntrinsicHeight(LVATabUtilities.dpToPx(25));
            sd.getPaint().setColor(highlightHEX);

            playSymbol.setBackground(sd);
            Glide.with(LVATabUtilities.context).load(R.drawable.ic_play).into(playSymbol);
            // Keeps the button from taking focus, which leaves focus with the row.
            playSymbol.setFocusable(false);
            playSymbol.setFocusableInTouchMode(false);
            // Restores the inflated padding before the branches below, which may narrow it again.
            playSymbol.setPadding(playPadLeft, playPadTop, playPadRight, playPadBottom);

            if (purchased) {
                // 4: offer download, 2: already downloaded, play from file
                final int status = data.getVideo().isDownloaded(context);
                // Every status except VIDEO_DOWNLOADED shows the download icon and gets a download
                // tag. Tags join position and action, so row 3 is tagged "3|download".
                if (status == LVAConstants.VIDEO_DOWNLOADING) {
                    Glide.with(LVATabUtilities.context).load(R.drawable.ic_action_download_no_transparency).into(playSymbol);
                    playSymbol.setTag(position + "|download");
                    playSymbol.setPadding(10, 0, 0, 0);
                } else if (status == LVAConstants.VIDEO_DOWNLOADED) {
                    Glide.with(LVATabUtilities.context).load(R.drawable.ic_play).into(playSymbol);
                    playSymbol.setTag(position + "|playfromfile");
                } else {
                    Glide.with(LVATabUtilities.context).load(R.drawable.ic_action_download_no_transparency).into(playSymbol);
                    playSymbol.setTag(position + "|download");
                    playSymbol.setPadding(10, 0, 0, 0);
                }
            } else {
                // Unpurchased chapters keep the play icon but are tagged for purchase.
                Glide.with(LVATabUtilities.context).load(R.drawable.ic_play).into(playSymbol);
                playSymbol.setTag(position + "|purchase");
            }
            // A new listener is set on every bind, so the captured chapter and position match the
            // current data and not an earlier item shown by this recycled view.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(data, position);
                    }
                }
            });
        }
    }
}
