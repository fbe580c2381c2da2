/*
 * Feeds a list view with one row per LVAVideo, showing its title, running time and a thumbnail.
 * getView uses the view-holder pattern. A row is inflated only when no recycled view is offered,
 * and its views are then looked up and styled once. The holder is stored in the view's tag and
 * read back when the list hands the row in again. After that, only the text and thumbnail change
 * per position.
 */
package com.brideno.core.details_video;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.LVAVideo;
import com.brideno.core.R;

/**
 * Up next adapter.
 */

public class UpNextAdapter extends BaseAdapter {

    private LVAVideo videos[];
    private int textColor = 0;

    public UpNextAdapter(int textColor, LVAVideo[] videos) {
        this.textColor = textColor;
        this.videos = videos;
    }

    /**
     * The count and items come straight from the array given to the constructor, and each item's
     * id is its position.
     */
    public int getCount() {
        return videos.length;
    }

    public LVAVideo getItem(int position) {
        return videos[position];
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) LVATabUtilities.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_item_up_next, parent, false);

            holder = new ViewHolder();

            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.tvTitle.setTextColor(textColor);
            holder.tvTitle.setTypeface(LVATabUtilities.getCustomFont1());

            holder.tvDuration = convertView.findViewById(R.id.tvDuration);
            holder.tvDuration.setTextColor(Color.rgb(153, 153, 153));
            holder.tvDuration.setTypeface(LVATabUtilities.getCustomFont2());

            holder.ivThumb = convertView.findViewById(R.id.ivThumb);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Cancels any Glide load still aimed at this recycled image view, so an earlier
            // video's thumbnail cannot land after the new one is requested.
            Glide.with(convertView.getContext()).clear(holder.ivThumb);
        }

        LVAVideo video = getItem(position);
        holder.tvTitle.setText(video.getDisplayName());

        String runningTimeText = video.getRunningTimeText();
        // An empty running time clears the recycled row's previous duration text.
        if (!TextUtils.isEmpty(runningTimeText))
            holder.tvDuration.setText(runningTimeText);
        else
            holder.tvDuration.setText("");

        // Local thumbnails load from the video's own source through the app context, others from
        // the medium thumbnail; both are scaled to fit the view.
        if (video.thumbnailIsLocal()) {
            Glide.with(LVATabUtilities.context)
                    .load(video.getThumbnail(LVATabUtilities.context))
                    .fitCenter()
                    .into(holder.ivThumb);
        } else {
            Glide.with(LVATabUtilities.context)
                    .load(video.getThumbnailMedium())
                    .fitCenter()
                    .into(holder.ivThumb);
        }
        return convertView;
    }

    /**
     * Holds one row's looked-up views and is kept as that row view's tag.
     */
    private static class ViewHolder {

        public ImageView ivThumb;

        public TextView tvDuration;

        public TextView tvTitle;

    }
}
