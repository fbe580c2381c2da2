/*
 * Builds one rounded, colour-filled row per video for a chapter list. Each row shows the title and
 * an action icon whose tag tells a click handler which action the row stands for. The backing
 * ArrayAdapter holds only a blank string array sized to the videos, so its count follows the video
 * count, and all content is read from the videos array by position. Colours come from view
 * properties. Whether the icon means play, purchase or download depends on the purchased flag, on
 * whether the set counts as a single full video, and on each video's download state.
 */
package com.brideno.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Map;

public class LVAGridChaptersArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final LVAVideo[] videos;
    private Boolean purchased;
    private Boolean singleFullVideo;
    private int screenHeight;
    private int screenWidth;
    Map<String, String> viewProperties;

    public LVAGridChaptersArrayAdapter(Context context, LVAVideo[] values, int screenWidth, int screenHeight, Map<String, String> viewProperties, Boolean purchased) {
        // The superclass gets a blank String array of the same length only so that its item count
        // matches the number of videos; getView never reads those strings.
        super(context, R.layout.list_item_no_image, new String[values.length]);
        this.context = context;
        this.videos = values;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.viewProperties = viewProperties;
        this.purchased = purchased;
        // Computed once here, so the icon mode stays fixed for the adapter's lifetime.
        this.singleFullVideo = LVATabUtilities.singleFullVideo(values);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A new row is inflated on every call and convertView is not reused, so each row is built
        // from scratch.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.grid_chapters_item_no_image, parent, false);
        RelativeLayout rl = (RelativeLayout) rowView.findViewById(R.id.innerRelativeLayout);

        // In landscape only the first row gets a 20 dp top margin, converted to pixels by density
        // with +0.5 rounding; for example, density 2.0 gives 40.5, which is cast to 40 px.
        if ((position == 0) && (parent.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)){
            final float scale = parent.getResources().getDisplayMetrics().density;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
            params.setMargins(0, (int) (20 * scale + 0.5f), 0, 0);

        } else if ((position ==  (videos.length - 1)) && (parent.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ){
            // In landscape the last row gets bottom padding equal to the tab bar height plus 20
            // px. With a single video, position 0 matches the first branch, so this padding is not
            // applied.
            rowView.setPadding(0, 0, 0, LVATabUtilities.getTabBarHeight() + 20);
        }

        TextView label = (TextView) rowView.findViewById(R.id.label);
        label.setText(videos[position].getDisplayName());

        // The value is 1% of screen height, rounded; for example, 1920 px gives 19, so the label
        // gets 38 px of left padding.
        int horizontalPadding = (int) Math.round(screenHeight * 0.01);
        label.setPadding(horizontalPadding * 2, 2, 0, 2);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
        // ChapterViewCellTextHEX must hold a valid colour, since the default is empty.
        label.setTextColor(Color.parseColor(LVATabUtilities.getPropertyTabAppDefault("ChapterViewCellTextHEX", this.viewProperties, "")));


        String colour1 = LVATabUtilities.getPropertyTabAppDefault("ChapterViewCellHEX", this.viewProperties, "");

        // Both gradient stops use the same colour, so the drawable is a flat fill that only adds
        // the rounded corners.
        int colors[] = new int[]{Color.parseColor(colour1), Color.parseColor(colour1)};

        GradientDrawable sd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);

        final float scale = parent.getResources().getDisplayMetrics().density;
        // A corner radius of 27 dp, converted to pixels with the same rounding as above.
        sd.setCornerRadius((int) (27.0 * scale + 0.5));

        rl.setBackgroundDrawable(sd);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.downloadSymbol);

        // For a single full video the icon is always play. The tag is "index|play" when purchased
        // and "index|purchase" otherwise, always in the form position, pipe, action word.
        if (this.singleFullVideo) {
            Glide.with(LVATabUtilities.context)
                    .load(R.drawable.ic_action_play_no_transparency)
                    .into(imageView);
            if (this.purchased){
                imageView.setTag(position + "|play");
            } else {
                imageView.setTag(position + "|purchase");
            }
        } else {
            imageView.setVisibility(View.VISIBLE);

            if (this.purchased){
                // A video that is still downloading keeps the download icon and tag, just like one
                // not yet downloaded. A downloaded one switches to the play icon with the tag
                // playfromfile.
                int downloaded = videos[position].isDownloaded(this.context);
                if (downloaded == LVAConstants.VIDEO_DOWNLOADING){

                    Glide.with(LVATabUtilities.context)
                            .load(R.drawable.ic_action_download_no_transparency)
                            .into(imageView);
                    imageView.setTag(position + "|download");
                    imageView.setPadding(10,0,0,0);
                } else if (downloaded == LVAConstants.VIDEO_DOWNLOADED){
                    Glide.with(LVATabUtilities.context)
                            .load(R.drawable.ic_action_play_no_transparency)
                            .into(imageView);
                    imageView.setTag(position + "|playfromfile");
                } else {

                    Glide.with(LVATabUtilities.context)
                            .load(R.drawable.ic_action_download_no_transparency)
                            .into(imageView);
                    imageView.setTag(position + "|download");
                    imageView.setPadding(10,0,0,0);
                }

            } else {
                // Unpurchased videos in a multi-video set show the play icon but are tagged
                // purchase.
                Glide.with(LVATabUtilities.context)
                        .load(R.drawable.ic_action_play_no_transparency)
                        .into(imageView);
                imageView.setTag(position + "|purchase");
            }
        }

        return rowView;
    }

}
