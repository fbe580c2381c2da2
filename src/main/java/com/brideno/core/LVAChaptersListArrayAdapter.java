/*
 * Builds one list row per video, showing the video's display name and a round button whose tag is
 * the row position joined by "|" to an action word ("play", "purchase", "download" or
 * "playfromfile"), so a listener can split the tag to get both. The row kind is fixed once at
 * construction from LVATabUtilities.singleFullVideo(videos). In that mode every row gets a centred
 * play button with an mm:ss entry time to its left. Otherwise the button's icon and tag follow the
 * purchase flag and each video's download state.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class LVAChaptersListArrayAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final LVAVideo[] videos;
    /**
     * Unboxed in getView, so it must not be null or the row build throws a NullPointerException.
     */
    private Boolean purchased;
    private int screenHeight;
    private int screenWidth;
    private int highlightHEX;
    private Boolean singleFullVideo;

    public LVAChaptersListArrayAdapter(Context context, LVAVideo[] videos, int screenWidth, int screenHeight, int highlightHEX, Boolean purchased) {
        // The array only sets the adapter's count to videos.length; its elements stay null and are
        // never read, because getView takes everything from videos.
        super(context, R.layout.list_item_no_image, new String[videos.length]);
        this.context = context;
        this.videos = videos;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.purchased = purchased;
        this.highlightHEX = highlightHEX;
        // Computed once, so rows keep the same mode even if the videos' contents change
        // afterwards.
        this.singleFullVideo  = LVATabUtilities.singleFullVideo(videos);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call inflates and styles a fresh row.
        View v =  inflater.inflate(R.layout.grid_chapters_item_no_image2, parent, false);

        RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.innerRelativeLayout);

        TextView label = (TextView) v.findViewById(R.id.label);
        label.setText(videos[position].getDisplayName());
        // One percent of the screen height, rounded; for example a height of 1920 gives 19, so the
        // label gets 38 px of left padding.
        int oneSide = (int) Math.round(screenHeight * 0.01);
        label.setPadding(2 * oneSide, 2, 0, 2);
        label.setTextColor(Color.rgb(85, 85, 85));
        label.setTypeface(LVATabUtilities.getCustomFont1());
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        if (singleFullVideo){
            // The size is 20 dp scaled by density, e.g. 60 px at density 3.0. The casts below
            // assume createRoundButton gave the button RelativeLayout.LayoutParams; they move it
            // from the bottom edge to vertical centre with a 15 dp right margin.
            ImageButton playButton = LVATabUtilities.createRoundButton("play", (int) (20*LVATabUtilities.getScreenDensity()), highlightHEX, Color.WHITE);
            ((RelativeLayout.LayoutParams) playButton.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams) playButton.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) playButton.getLayoutParams()).setMargins(0, 0, (int)(15*LVATabUtilities.getScreenDensity()), 0);
            playButton.setFocusable(false);
            playButton.setFocusableInTouchMode(false);
            rl.addView(playButton);
            // The generated id must be set before the duration label's LEFT_OF rule reads
            // playButton.getId(), or that rule would point at no view.
            playButton.setId(View.generateViewId());

            TextView durationLabel = new TextView(LVATabUtilities.context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            durationLabel.setLayoutParams(layoutParams);
            int minutes;
            int seconds;
            // "blank" marks a missing entry time and shows as 00:00; any other value that is not
            // an integer makes parseInt throw.
            if (videos[position].getVideoEntryTime().equals("blank")){
                minutes = 0;
                seconds = 0;
            }
            else {
                // entry time is in milliseconds; split into minutes and seconds
                minutes = (int) Integer.parseInt(videos[position].getVideoEntryTime())/1000/60;
                // Trace for 125000 ms: 125000/1000 = 125 s, so minutes = 2 and seconds = 125 % 60
                // = 5, shown as "02:05".
                seconds = ((int) Integer.parseInt(videos[position].getVideoEntryTime())/1000)%60;
            }

            // %02d pads only to two digits, so 100 minutes or more prints three digits.
            durationLabel.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            ((RelativeLayout.LayoutParams) durationLabel.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, playButton.getId());
            ((RelativeLayout.LayoutParams) durationLabel.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) durationLabel.getLayoutParams()).setMargins(0, 0, (int)(15*LVATabUtilities.getScreenDensity()), 0);
            durationLabel.setTextColor(Color.rgb(153, 153, 153));
            durationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            rl.addView(durationLabel);

            // The button keeps the play icon in both cases; only the tag tells a listener whether
            // to play or to start a purchase.
            if(purchased){
                playButton.setTag(position + "|play");
            }
            else{
                playButton.setTag(position + "|purchase");
            }
        }
        else{

            // The smaller 15 dp button here keeps the layout's default placement, since no layout
            // rules are changed.
            ImageButton button = LVATabUtilities.createRoundButton("play", (int) (15 * LVATabUtilities.getScreenDensity()), highlightHEX, Color.WHITE);
            button.setVisibility(View.VISIBLE);
            rl.addView(button);

            if(purchased){
                // Only VIDEO_DOWNLOADING and VIDEO_DOWNLOADED get their own branches; every other
                // state code falls through to the download branch.
                int videoDownloaded = videos[position].isDownloaded(context);
                // A video still downloading gets the same download icon and tag as the fallback
                // branch.
                if (videoDownloaded == LVAConstants.VIDEO_DOWNLOADING) {
                    Glide.with(LVATabUtilities.context).load(R.drawable.ic_action_download_no_transparency).into(button);
                    button.setTag(position + "|download");
                    // The 10 px left inset is applied only with the download icon.
                    button.setPadding(10, 0, 0, 0);
                } else if (videoDownloaded == LVAConstants.VIDEO_DOWNLOADED) {
                    Glide.with(LVATabUtilities.context).load(R.drawable.ic_action_play_no_transparency).into(button);
                    // "playfromfile" is the only tag that marks a locally stored copy.
                    button.setTag(position + "|playfromfile");
                } else {
                    Glide.with(LVATabUtilities.context).load(R.drawable.ic_action_download_no_transparency).into(button);
                    button.setTag(position + "|download");
                    button.setPadding(10, 0, 0, 0);
                }

            }
            else{
                // Without a purchase the row still shows a play icon, but the tag asks for a
                // purchase.
                Glide.with(LVATabUtilities.context).load(R.drawable.ic_action_play_no_transparency).into(button);
                button.setTag(position + "|purchase");
            }
        }
        return v;
    }
}
