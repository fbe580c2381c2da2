/*
 * Shows videos as rows of the small-thumbnail layout and opens a video's detail screen when its
 * row is tapped. ViewHolder applies fonts and colours once, when a row is inflated.
 * onBindViewHolder fills each reused row with the title, running time, subtitle, thumbnail and
 * click handler of the video at that position, and setupData swaps the list and redraws every row.
 */
package com.brideno.watchlistAndFavorites;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.browse.BaseBrowseFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Video;
import com.brideno.helper.GetPropertiesApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The watchlist and favourites lists: one small-thumbnail row per video; a tap opens its details
 * as a screen opened from browse.
 */
public class BrowsAdapter extends RecyclerView.Adapter<BrowsAdapter.ViewHolder> {
    /**
     * Starts empty, so the list shows no rows until setupData is called.
     */
    private List<Video> videos = new ArrayList<>();

    public void setupData(List<Video> videos) {
        // The caller's list itself is kept, not copied, so later changes to it show only after
        // another notify call.
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_small_thumbnail, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Video video = videos.get(position);
        holder.title.setText(video.getTitle());
        holder.runningTime.setText(video.getVideoEntryTimeText());
        holder.subTitle.setText(video.getSubtitle());
        // The layout's loading icon is hidden in every row of these lists.
        holder.loadingIcon.setVisibility(View.GONE);
        // Glide fills the thumbnail with the video's medium image, cropped to the view, and shows
        // the no-image drawable when loading fails.
        Glide.with(LVATabUtilities.context).load(video.getThumbnailURI("medium")).centerCrop()
                .error(R.drawable.no_image_available).into(holder.thumbnail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video's tab id picks the tab from vidAppTabs that the detail screen opens
                // under.
                BaseBrowseFragment.goToDetailVideo(video.getVideoId(), LVATabUtilities.vidAppTabs.get(video.getTabId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, runningTime, subTitle;
        final ImageView thumbnail;
        final ProgressBar loadingIcon;

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(GetPropertiesApp.getBackGroundColorItemCollection());
            title = itemView.findViewById(R.id.labelTextView);
            title.setTypeface(LVATabUtilities.getCustomFont1());
            title.setTextColor(GetPropertiesApp.getHighlightHEX());
            runningTime = itemView.findViewById(R.id.labelRunningTime);
            runningTime.setTypeface(LVATabUtilities.getCustomFont2());
            runningTime.setTextColor(GetPropertiesApp.getColorText());
            subTitle = itemView.findViewById(R.id.labelSubTitle);
            subTitle.setTextColor(GetPropertiesApp.getColorText());
            thumbnail = itemView.findViewById(R.id.thumbnailImage);
            loadingIcon = itemView.findViewById(R.id.loadingIcon);
        }
    }
}
