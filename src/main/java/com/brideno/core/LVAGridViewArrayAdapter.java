/*
 * Builds grid cells of video thumbnails. Each image is sized from cell dimensions in view
 * properties, chosen by device size category. The title can optionally be shown under the image,
 * and a lock icon is overlaid on videos that are neither free nor purchased. The count is the
 * number of videos; getItem and getItemId return fixed values. Every cell is inflated fresh from
 * grid_item, and thumbnails load through Glide.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Map;

public class LVAGridViewArrayAdapter extends BaseAdapter {
    private final Context context;
    private final LVAVideo[] videos;
    private final int screenHeight;
    private final int screenWidth;
    private Map<String, String> viewProperties;


    public LVAGridViewArrayAdapter(Context context, LVAVideo[] values, int screenWidth, int screenHeight, Map<String, String> viewProperties) {
        this.context = context;
        this.videos = values;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.viewProperties = viewProperties;
    }

    @Override
    public int getCount() {
        return this.videos.length;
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
        int cellWidth;
        int cellHeight;

        // Any category other than small, normal or undefined takes the larger sizes from
        // CellWidthiPad and CellHeightiPad. Integer.parseInt throws NumberFormatException if such
        // a property is missing or is not an integer.
        if ((LVATabUtilities.getDeviceSizeCategory() != "small") && (LVATabUtilities.getDeviceSizeCategory() != "normal") && (LVATabUtilities.getDeviceSizeCategory() != "undefined")){
            labelSize = 16;
            // Converts dp to px with rounding; for example, a width of 150 at density 2.0 gives
            // 300.5, which is cast to 300.
            cellWidth = (int) (Integer.parseInt(viewProperties.get("CellWidthiPad")) * parent.getResources().getDisplayMetrics().density + 0.5f);
            cellHeight = (int) (Integer.parseInt(viewProperties.get("CellHeightiPad")) * parent.getResources().getDisplayMetrics().density + 0.5f);

        } else {
            labelSize = 14;
            // Only the smaller-screen branch applies ImageViewScaleFactor, and only to the height.
            double imageHeightScaleFactor = 1;
            try {
                String value = viewProperties.get("ImageViewScaleFactor");

                // Double.parseDouble(null) throws NullPointerException, which the catch turns into
                // the default of 1. A non-numeric value throws NumberFormatException, which this
                // catch does not handle.
                imageHeightScaleFactor = Double.parseDouble(value);
            }
            catch (NullPointerException e)
            {
                // No scale factor set, keep 1

            }

            cellWidth = (int) (Integer.parseInt(viewProperties.get("CellWidthiPhone")) * parent.getResources().getDisplayMetrics().density + 0.5f);
            // For example, CellHeightiPhone 100 at density 3.0 with a scale factor of 0.8 gives
            // 240.5, which is cast to 240 px.
            cellHeight = (int) (Integer.parseInt(viewProperties.get("CellHeightiPhone")) * parent.getResources().getDisplayMetrics().density * imageHeightScaleFactor + 0.5);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(R.layout.grid_item, parent, false);

        TextView label = (TextView) gridView.findViewById(R.id.label);


        // Labels show when ShowCellLabels is absent or exactly "True". Any other value, including
        // lower-case "true", leaves the label blank.
        if ((viewProperties.get("ShowCellLabels") == null) || (viewProperties.get("ShowCellLabels").equals("True"))){
            label.setText(videos[position].getDisplayName());
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelSize);

            final float scale = parent.getResources().getDisplayMetrics().density;
            // The label gets a fixed height of 40 dp, converted to pixels.
            label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * scale + 0.5f)));
            label.setGravity(Gravity.CENTER|Gravity.TOP);
            label.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            label.setText("");
        }

        ImageView imageView = (ImageView) gridView.findViewById(R.id.logo);

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The inflated layout's params are changed in place, so the image takes the computed cell
        // size.
        imageView.getLayoutParams().width = cellWidth;
        imageView.getLayoutParams().height = cellHeight;

        Glide.with(LVATabUtilities.context)
                .load(videos[position].getThumbnail(parent.getContext()))
                .fitCenter()

                .into(imageView);
        imageView.setPadding(1, 1, 1, 1);
        imageView.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout progressViewLayout = (RelativeLayout) gridView.findViewById(R.id.progressViewLayout);

        // The progress overlay is made 2% taller than the image; for example, a 240 px image gives
        // 244.8, which is truncated to 244.
        progressViewLayout.getLayoutParams().height = (int) (imageView.getLayoutParams().height *1.02);


        TextView downloadingLabel = (TextView) gridView.findViewById(R.id.downloadingLabel);
        downloadingLabel.setPadding(0,15,0,0);
        downloadingLabel.setGravity(Gravity.CENTER|Gravity.TOP);
        downloadingLabel.setTextColor(Color.parseColor("#EEEEEE"));
        // Because equals is called on the product id, getProductId must not return null, and the
        // Boolean from getPurchased is unboxed below. The product id "free" marks a free video.
        Boolean free = videos[position].getProductId().equals("free");
        Boolean purchased = videos[position].getPurchased();
        if (!(free || purchased)) {
            Log.d("BRIDENO", "Adding lock!");

            RelativeLayout innerRelativeLayout = (RelativeLayout) gridView.findViewById(R.id.gridItemRL);
            RelativeLayout lockCustomRelativeLayout = new RelativeLayout(context);

            int lockSize;
            // The lock size is 15% of cell width, clamped to 25 to 50 px. For example, a width of
            // 300 gives 45, a width of 120 gives 18 which is raised to 25, and a width of 400
            // gives 60 which is cut to 50.
            lockSize = (int) (cellWidth * 0.15);
              lockSize = Math.max(lockSize, 25);

            lockSize = Math.min(lockSize, 50);

            lockCustomRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // A full-size layer with bottom-right gravity pins the lock to the cell's lower right
            // corner, inset on each side by half the lock size.
            lockCustomRelativeLayout.setGravity(Gravity.BOTTOM|Gravity.RIGHT);

            int padding = (int) (lockSize * 0.5);

            lockCustomRelativeLayout.setPadding(padding,padding,padding,padding);

            ImageView lockIcon = new ImageView(context);

            // The lock drawable is looked up at runtime by the name lock_white.
            lockIcon.setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("lock_white", "drawable", context.getPackageName())));
            lockIcon.setLayoutParams(new RelativeLayout.LayoutParams(lockSize,lockSize));

            lockCustomRelativeLayout.addView(lockIcon);

            // The lock layer is added last to gridItemRL, so it draws over that layout's earlier
            // children.
            innerRelativeLayout.addView(lockCustomRelativeLayout);


        }
        return gridView;

    }


}
