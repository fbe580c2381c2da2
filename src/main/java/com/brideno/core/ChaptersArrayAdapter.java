/*
 * Adapts a list of chapters to list rows, each showing the chapter title and a small round button.
 * The button's icon and tag depend on whether the content is purchased and on the chapter video's
 * download state. The tag holds the row position and an action name separated by a bar.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ChaptersArrayAdapter  extends ArrayAdapter<String> {
    private final Context context;
    private int screenWidth;
    private int screenHeight;
    private Boolean purchased;
    private int highlightHEX;
    private ArrayList<Chapter> chapters;

    public ChaptersArrayAdapter(Context context, ArrayList<Chapter> chapters, int screenWidth, int screenHeight, int highlightHEX, Boolean purchased) {
        // The superclass only needs a count, so it gets an array of chapters.size() empty slots;
        // rows read their titles from chapters directly.
        super(context, R.layout.list_item_no_image, new String[chapters.size()]);
        this.context = context;
        this.chapters = chapters;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.purchased = purchased;
        this.highlightHEX = highlightHEX;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int imageWidth = 15;

        View videoItemGrid;

        videoItemGrid = inflater.inflate(R.layout.grid_chapters_item_no_image2, parent, false);

        RelativeLayout layout = (RelativeLayout) videoItemGrid.findViewById(R.id.innerRelativeLayout);
        TextView videoTitle = (TextView) videoItemGrid.findViewById(R.id.label);
        videoTitle.setText(chapters.get(position).getTitle());

        // Padding is 1% of screen height, doubled on the left; at height 1920 that is 19, so 38px
        // on the left.
        int leftRightPadding = (int) Math.round(0.01*screenHeight);

        videoTitle.setPadding(2*leftRightPadding, 2, 0, 2);
        videoTitle.setTextColor(Color.rgb(85,85, 85));
        videoTitle.setTypeface(LVATabUtilities.getCustomFont1());
        videoTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // The button is 15dp scaled by density, so 45px at density 3, in the colors given to the
        // constructor.
        ImageButton videoPlayButtonImageView = LVATabUtilities.createRoundButton("play", (int)(imageWidth* LVATabUtilities.getScreenDensity()), this.highlightHEX, Color.WHITE);
        videoPlayButtonImageView.setVisibility(View.VISIBLE);

        // Download state is checked only for purchased content. A downloading video and any status
        // other than downloaded both get the download icon and tag; row 3, for example, gets
        // 3|download.
        int downloadStatus = 0;
        if (purchased) {
            downloadStatus = chapters.get(position).getVideo().isDownloaded(context);
            if (downloadStatus == LVAConstants.VIDEO_DOWNLOADING) {
                Glide.with(LVATabUtilities.context).load(R.drawable.ic_action_download_no_transparency).into(videoPlayButtonImageView);
                videoPlayButtonImageView.setTag(position + "|download");
                videoPlayButtonImageView.setPadding(10, 0, 0, 0);
            } else if (downloadStatus == LVAConstants.VIDEO_DOWNLOADED) {
                Glide.with(LVATabUtilities.context).load(R.drawable.ic_action_play_no_transparency).into(videoPlayButtonImageView);
                videoPlayButtonImageView.setTag(position + "|playfromfile");
            }
            else{
                Glide.with(LVATabUtilities.context).load(R.drawable.ic_action_download_no_transparency).into(videoPlayButtonImageView);
                videoPlayButtonImageView.setTag(position + "|download");
                videoPlayButtonImageView.setPadding(10, 0, 0, 0);
            }
        } else {
            // Unpurchased rows show a play icon but carry the purchase action.
            Glide.with(LVATabUtilities.context).load(R.drawable.ic_action_play_no_transparency).into(videoPlayButtonImageView);
            videoPlayButtonImageView.setTag(position + "|purchase");
        }

        return videoItemGrid;
    }


}
