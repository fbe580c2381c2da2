/*
 * Builds sub-chapter grid cells whose thumbnail height is a fixed share of screen height, chosen
 * by device size category, with a centred white title. The thumbnail bitmap is decoded in the call
 * through LVATabUtilities.decodeSampledBitmapFromResource and set directly on the image view. Each
 * cell is inflated fresh from grid_item. The count is the number of videos, and getItem and
 * getItemId return fixed values.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LVAGridViewSubChapterTabArrayAdapter extends BaseAdapter {
    private final Context context;
    private final LVAVideo[] videos;
    private final int screenHeight;
    private final int screenWidth;


    public LVAGridViewSubChapterTabArrayAdapter(Context context, LVAVideo[] values, int screenWidth, int screenHeight) {
        this.context = context;
        this.videos = values;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getCount() {
        return videos.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int labelSize;
        double imageHeightScaleFactor;

        // Larger categories get 18 sp labels and images at 35% of screen height. Small, normal and
        // undefined get 16 sp labels and images at 44%.
        if ((LVATabUtilities.getDeviceSizeCategory() != "small") && (LVATabUtilities.getDeviceSizeCategory() != "normal") && (LVATabUtilities.getDeviceSizeCategory() != "undefined")){
            labelSize = 18;
            imageHeightScaleFactor = 0.35;
        } else {
            labelSize = 16;
            imageHeightScaleFactor = 0.44;

        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(R.layout.grid_item, parent, false);

        TextView label = (TextView) gridView.findViewById(R.id.label);



        label.setText(videos[position].getDisplayName());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelSize);

        label.setPadding(0,0,0,60);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.parseColor("#FFFFFF"));


        ImageView imageView = (ImageView) gridView.findViewById(R.id.logo);
        // For example, a screen height of 1920 px at 0.44 gives 844.8, which is rounded to 845.
        imageView.getLayoutParams().height = (int) Math.round(screenHeight * imageHeightScaleFactor);

        // The decode target for both width and height is 1.5 times the height share; for example,
        // 1920 × 0.66 gives 1267 px at the smaller-screen factor.
        imageView.setImageBitmap(
                LVATabUtilities.decodeSampledBitmapFromResource(parent.getResources(),
                        videos[position].getThumbnail(parent.getContext()), (int) (screenHeight * (imageHeightScaleFactor*1.5)), (int) (screenHeight * (imageHeightScaleFactor*1.5))));

        RelativeLayout progressViewLayout = (RelativeLayout) gridView.findViewById(R.id.progressViewLayout);

        // The progress overlay is 30% of screen height in every device category, so it does not
        // follow the image height.
        progressViewLayout.getLayoutParams().height = (int) Math.round(screenHeight*0.3);

        TextView downloadingLabel = (TextView) gridView.findViewById(R.id.downloadingLabel);

        // The text size is given in pixels as 4% of screen height, rounded; for example, 1920
        // gives 77 px.
        downloadingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(Math.round(screenHeight * 0.04)));

        downloadingLabel.setPadding(0,25,0,0);
        downloadingLabel.setGravity(Gravity.CENTER|Gravity.TOP);
        downloadingLabel.setTextColor(Color.parseColor("#EEEEEE"));

        return gridView;

    }

}
