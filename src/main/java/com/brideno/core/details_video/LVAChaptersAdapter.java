/*
 * Builds list rows for an array of LVAVideo objects, using the same layout and button styling as
 * the chapter grid. The ArrayAdapter is given an empty String array only to fix the row count at
 * videos.length. getView ignores those strings and reads videos[position] instead. Whether the
 * array counts as a single full video is decided once in the constructor. Together with the
 * purchase flag, that decision selects each button's icon and its position|action tag.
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
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.LVAVideo;
import com.brideno.core.R;

public class LVAChaptersAdapter extends ArrayAdapter<String> {

    private int textColor;
    private int highlightHEX;
    private final Context context;
    private final LVAVideo[] videos;
    private int screenWidth;
    private int screenHeight;
    private Boolean purchased;
    private Boolean singleFullVideo;

    public LVAChaptersAdapter(Context context, LVAVideo[] videos, int screenWidth, int screenHeight, int highlightHEX, int textColor, Boolean purchased) {
        // The array's null entries are never displayed; only its length matters.
        super(context, R.layout.list_item_no_image, new String[videos.length]);
        this.context = context;
        this.videos = videos;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.purchased = purchased;
        this.highlightHEX = highlightHEX;
        this.textColor = textColor;
        this.singleFullVideo = LVATabUtilities.singleFullVideo(videos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused, so no state from an
        // earlier row carries over.
        View rowView = inflater.inflate(R.layout.grid_chapters_item_no_image2, parent, false);

        final RelativeLayout innerRelativeLayout = rowView.findViewById(R.id.innerRelativeLayout);

        final TextView textView = rowView.findViewById(R.id.label);
        textView.setTextColor(textColor);
        textView.setText(videos[position].getDisplayName());

        final TextView durationVideo = rowView.findViewById(R.id.durationVideo);
        durationVideo.setVisibility(View.VISIBLE);
        durationVideo.setTextColor(Color.rgb(153, 153, 153));
        durationVideo.setTypeface(LVATabUtilities.getCustomFont2());
        String runningTimeText = videos[position].getRunningTimeText();
        // When the running time is empty, the duration keeps whatever text the freshly inflated
        // layout gives it.
        if (!TextUtils.isEmpty(runningTimeText))
            durationVideo.setText(runningTimeText);

        // Same sizing as the chapter grid: one percent of the screen height, doubled, becomes the
        // title's left padding.
        int marginInner = (int) Math.round(screenHeight * 0.01);
        textView.setPadding(marginInner * 2, 2, 0, 2);

        textView.setTypeface(LVATabUtilities.getCustomFont1());
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ImageButton playSymbol = rowView.findViewById(R.id.playSymbol);
        playSymbol.setVisibility(View.VISIBLE);

        ShapeDrawable sd = new ShapeDrawable(new OvalShape());
        sd.setIntrinsicWidth(LVATabUtilities.dpToPx(25));
        sd.setIntrinsicHeight(LVATabUtilities.dpToPx(25));
        sd.getPaint().setColor(highlightHEX);

        playSymbol.setBackground(sd);
        Glide.with(LVATabUtilities.context).load(R.drawable.ic_play).into(playSymbol);
        playSymbol.setFocusable(false);
        playSymbol.setFocusableInTouchMode(false);

        // A single full video keeps the play icon and gets either a play or a purchase tag; its
        // download status is not checked.
        if (singleFullVideo) {
            if (purchased) {
                playSymbol.setTag(position + "|play");
            } else {
                playSymbol.setTag(position + "|purchase");
            }
        } else {
            if (purchased) {
                // 4: offer download, 2: already downloaded, play from file
                final int status = videos[position].isDownloaded(context);
                // Every status except VIDEO_DOWNLOADED gets the download icon, a download tag and
                // the narrow (10, 0, 0, 0) padding. A downloaded row 0 is instead tagged
                // "0|playfromfile".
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
                Glide.with(LVATabUtilities.context).load(R.drawable.ic_play).into(playSymbol);
                playSymbol.setTag(position + "|purchase");
            }
        }

        return rowView;
    }

}
