/*
 * Grid adapter with one cell per entry in clips, each a YouTube thumbnail fetched by Glide from
 * img.youtube.com using the clip string as the video ID. Cell size comes from viewProperties: dp
 * values under the "iPhone" keys for small, normal and undefined size categories and the "iPad"
 * keys otherwise, converted to pixels on every getView. The label is blanked, so only the image
 * shows.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

public class LVAClipsViewArrayAdapter extends BaseAdapter {

    private final Context context;
    private final LVAVideo[] videos;
    List<String> clips;
    private final int screenWidth;
    private final int screenHeight;
    private Map<String, String> viewProperties;

    public LVAClipsViewArrayAdapter(Context context, LVAVideo[] videos, int screenWidth, int screenHeight, Map<String, String> viewProperties, List<String> allLinks) {
        this.context = context;
        this.videos = videos;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.viewProperties = viewProperties;
        this.clips = allLinks;
    }

    @Override
    public int getCount() {
        // Count follows clips, not videos; a null list throws here.
        return clips.size();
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
        int cellWidth;
        int cellHeight;
        // The "iPhone" keys apply only when getDeviceSizeCategory() gives "small", "normal" or
        // "undefined"; any other result uses the "iPad" keys.
        if(LVATabUtilities.getDeviceSizeCategory() == "small" || LVATabUtilities.getDeviceSizeCategory() == "normal" || LVATabUtilities.getDeviceSizeCategory() == "undefined") {
            // Convert DIPs to pixels
            cellWidth = (int) (Integer.parseInt(viewProperties.get("CellWidthiPhone")) * parent.getResources().getDisplayMetrics().density + 0.5f);
            // Adding 0.5 before the int cast rounds to the nearest pixel: "100" dp at density 2.0
            // gives 200.5, cast to 200. A missing key gives parseInt(null), which throws
            // NumberFormatException.
            cellHeight = (int)  (Integer.parseInt(viewProperties.get("CellHeightiPhone")) * parent.getResources().getDisplayMetrics().density + 0.5f);
        }
        else {
            // Convert DIPs to pixels
            cellWidth = (int) (Integer.parseInt(viewProperties.get("CellWidthiPad")) * parent.getResources().getDisplayMetrics().density + 0.5f);
            cellHeight = (int)  (Integer.parseInt(viewProperties.get("CellHeightiPad")) * parent.getResources().getDisplayMetrics().density + 0.5f);
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v =  inflater.inflate(R.layout.grid_item, parent, false);

        TextView label = (TextView) v.findViewById(R.id.label);
        // Cleared so a reused layout shows no caption, leaving the 2 px bottom margin as spacing.
        label.setText("");
        ((LinearLayout.LayoutParams) label.getLayoutParams()).setMargins(0, 0, 0, 2);

        ImageView imageView = (ImageView) v.findViewById(R.id.logo);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Fixed pixel size on the image, so FIT_CENTER letterboxes thumbnails whose aspect differs
        // from the cell.
        imageView.getLayoutParams().width = cellWidth;
        imageView.getLayoutParams().height = cellHeight;

        String vID = clips.get(position);
        // The clip string goes straight into the URL path, so it must be a bare YouTube video ID.
        Glide.with(LVATabUtilities.context).load("http://img.youtube.com/vi/" + vID + "/0.jpg").fitCenter().into(imageView);

        imageView.setPadding(1, 1, 1, 1);
        // The 1 px padding lets this grey background show as a thin border around the image.
        imageView.setBackgroundColor(Color.parseColor("#777777"));

        return v;
    }

}
