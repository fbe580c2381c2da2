/*
 * Builds chapter list rows made of an optional section header, an optional thumbnail, a title and
 * an optional subtitle, over a flat background colour from view properties. Sizes derive from a
 * row width, which is the screen width capped at 800 dp. Most sizes differ between landscape and
 * portrait. The first and last rows get extra top and bottom margin. The backing ArrayAdapter
 * holds only a blank string array sized to the videos, so its count follows the video count while
 * content is read by position.
 */
package com.brideno.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Map;

public class LVAListViewChapterArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final LVAVideo[] videos;
    private final int screenHeight;
    private final int screenWidth;
    private final Map<String, String> viewProperties;


    private String lastSectionHeader;

    public LVAListViewChapterArrayAdapter(Context context, LVAVideo[] values, int screenWidth, int screenHeight, Map<String, String> viewProperties) {
        super(context, R.layout.list_titles_item, new String[values.length]);
        this.context = context;
        this.videos = values;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.viewProperties = viewProperties;


        this.lastSectionHeader = "";
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.list_titles_item, parent, false);


        Log.d("BRIDENO", "Screen width - " + screenWidth);
        Log.d("BRIDENO", "Screen width converted - " + (int) (800 * getContext().getResources().getDisplayMetrics().density + 0.5f));
        // The row width is capped at 800 dp converted to pixels; for example, a screenWidth of
        // 2560 at density 2.0 gives min(2560, 1600) = 1600.
        int rowWidth = Math.min(screenWidth, (int) (800 * getContext().getResources().getDisplayMetrics().density + 0.5f));
        Log.d("BRIDENO", "Row width - " + rowWidth);

        TextView sectionHeader = (TextView) rowView.findViewById(R.id.sectionHeader);
        // Only videos flagged to show a header display one. The others hide the header with GONE,
        // so it takes no space.
        if (videos[position].getDisplaySectionHeader()) {
            lastSectionHeader = videos[position].getSectionHeader();
            sectionHeader.setText(videos[position].getSectionHeader());
            sectionHeader.setTextColor(Color.parseColor("#FFFFFF"));
            sectionHeader.setBackgroundColor(Color.parseColor("#777777"));
            // Header text is 2.2% of row width divided by density, with a minimum of 14;
            // setTextSize without a unit takes sp. For example, 1600 × 0.022 / 2.0 = 17.6, which
            // is cast to 17.
            int headerTextSize = (int)(rowWidth * 0.022 / getContext().getResources().getDisplayMetrics().density);
            headerTextSize = Math.max(headerTextSize, 14);

            sectionHeader.setTextSize(headerTextSize);

            sectionHeader.setTypeface(Typeface.DEFAULT_BOLD);
            sectionHeader.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        } else {
            sectionHeader.setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);


        // A thumbnail name shorter than five characters counts as no thumbnail and hides the
        // image, so getThumbnailName must not return null.
        if (videos[position].getThumbnailName().length() < 5) {
            imageView.setVisibility(View.GONE);
        } else {

            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The landscape image is 22% of row width, with a height of 65% of that; a row
                // width of 1600 gives 352 by 228 px. The portrait image uses 35%, giving 560 by
                // 364 px.
                imageView.getLayoutParams().width = (int) (rowWidth * 0.22);
                imageView.getLayoutParams().height = (int) (rowWidth * 0.22*0.65);
            } else {
                imageView.getLayoutParams().width = (int) (rowWidth * 0.35);
                imageView.getLayoutParams().height = (int) (rowWidth * 0.35*0.65);
            }

            Glide.with(LVATabUtilities.context)
                    .load(videos[position].getThumbnail(parent.getContext()))
                    .fitCenter()

                    .into(imageView);

        }

        TextView label = (TextView) rowView.findViewById(R.id.label);
        label.setText(videos[position].getDisplayName());

        // The title size is 2.5% of row width in landscape or 3% in portrait, divided by density,
        // with a minimum of 12 dip. For example, a portrait row of 1080 px at density 3.0 gives
        // 10.8, which is cast to 10 and raised to 12.
        int titleFont;
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            label.setWidth((int) (rowWidth * 0.6));
            Log.d("BRIDENO", "Setting title width - " + (int) (rowWidth * 0.6));

            titleFont = (int) (rowWidth * 0.025 / getContext().getResources().getDisplayMetrics().density);
            titleFont = Math.max(titleFont, 12);
        } else {

            label.setWidth((int) (rowWidth * 0.55));
            Log.d("BRIDENO", "Setting title width - " + (int) (rowWidth * 0.54));

            titleFont = (int) (rowWidth * 0.03 / getContext().getResources().getDisplayMetrics().density);
            titleFont = Math.max(titleFont, 12);
        }

        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFont);
        // The padding unit is 0.5% of screen height, rounded; for example, 1920 gives 10, so the
        // title gets 20 px on each side, 30 px on top and 10 px at the bottom.
        int horizontalPadding = (int) Math.round(screenHeight * 0.005);

        label.setPadding(horizontalPadding * 2, horizontalPadding * 3, horizontalPadding * 2, horizontalPadding);
        label.setTextColor(Color.parseColor("#777777"));


        TextView description = (TextView) rowView.findViewById(R.id.description);

        // The literal subtitle "blank" means there is no subtitle and hides the description, so
        // getSubtitle must not return null.
        if (!(videos[position].getSubtitle().equals("blank"))) {

            description.setText(videos[position].getSubtitle());

            int descriptionFont;
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                description.setWidth((int) (rowWidth * 0.6));
                Log.d("BRIDENO", "Setting description width - " + (int) (rowWidth * 0.6));


                // Description sizes follow the title's rule at 2.2% in landscape or 2.6% in
                // portrait, with a minimum of 10 dip.
                descriptionFont  = (int) (rowWidth  * 0.022 / getContext().getResources().getDisplayMetrics().density);
                descriptionFont = Math.max(descriptionFont, 10);

           } else {

                description.setWidth((int) (rowWidth * 0.55));
                Log.d("BRIDENO", "Setting description width - " + (int) (rowWidth * 0.54));


                descriptionFont = (int) (rowWidth * 0.026 / getContext().getResources().getDisplayMetrics().density);
                descriptionFont = Math.max(descriptionFont, 10);
            }

            description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, descriptionFont);
            description.setPadding(horizontalPadding * 2, 0, horizontalPadding * 2, 0);
            description.setTextColor(Color.parseColor("#777777"));
        } else {
            description.setVisibility(View.GONE);
        }


        // CellColourHEX must be present and a valid colour string. Both stops use it, so the
        // background is a flat fill.
        int colors[] = new int[]{Color.parseColor(viewProperties.get("CellColourHEX")), Color.parseColor(viewProperties.get("CellColourHEX"))};

        GradientDrawable sd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                colors);
        // The radius evaluates to 0, so the corners stay square.
        sd.setCornerRadius(screenWidth * 0);
        LinearLayout itemLayout = (LinearLayout) rowView.findViewById(R.id.itemLayout);


        itemLayout.setBackgroundDrawable(sd);

        Log.d("BRIDENO", "position - " + position);
        Log.d("BRIDENO", "videos.length - " + videos.length);

        // Row 0 gets a top margin of 2% of screen height on its top spacer, and the last row gets
        // a bottom margin of 10% on its bottom spacer. Because of the else-if, a single video only
        // gets the top margin.
        if (position == 0) {
            Log.d("BRIDENO", "Adding top padding");
            RelativeLayout topPaddingRL = (RelativeLayout) rowView.findViewById(R.id.topPaddingLayout);

            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topPaddingRL.getLayoutParams();

            params.setMargins(0, (int) (screenHeight * 0.02), 0, 0);

        } else if (position == videos.length - 1) {
            Log.d("BRIDENO", "Adding bottom padding");
            RelativeLayout bottomPaddingRL = (RelativeLayout) rowView.findViewById(R.id.bottomPaddingLayout);


            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomPaddingRL.getLayoutParams();

            params.setMargins(0, 0, 0, (int) (screenHeight * 0.1));

        }



        return rowView;

    }
}
