/*
 * Builds plain text rows for a sub-chapter list, each showing a padded 16 sp title on a rounded,
 * flat-colour background. The colour is read from the static viewProperties map on
 * LVAListViewSubChapterTab, so that map must hold ButtonContentHEX before the first row is built.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class LVAListViewSubChapterArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final LVAVideo[] videos;
    private int screenHeight;
    private int screenWidth;


    public LVAListViewSubChapterArrayAdapter(Context context, LVAVideo[] values, int screenWidth, int screenHeight) {
        // The blank string array only sets the item count to the number of videos.
        super(context, R.layout.list_item_no_image, new String[values.length]);
        this.context = context;
        this.videos = values;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.list_item_no_image, parent, false);

        TextView label = (TextView) rowView.findViewById(R.id.label);
        label.setText(videos[position].getDisplayName());
        label.setTextSize(16);

        // Padding is 1.5% of screen height, rounded, on all sides; for example, 1920 gives 28.8,
        // which is rounded to 29 px.
        int padding = (int) Math.round(screenHeight * 0.015);
        label.setPadding(padding, padding, padding, padding);

        int colors[] = new int[]{Color.parseColor(LVAListViewSubChapterTab.viewProperties.get("ButtonContentHEX")), Color.parseColor(LVAListViewSubChapterTab.viewProperties.get("ButtonContentHEX"))};

        GradientDrawable sd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                colors);
        // The corner radius is 0.5% of screen width, truncated; for example, 1080 gives 5 px.
        sd.setCornerRadius((int) (screenWidth * 0.005));
        label.setBackgroundDrawable(sd);

        return rowView;

    }
}
