/*
 * Turns each entry of an LVAVideo array into one row of a list-like grid, styled from a map of
 * color properties supplied by the owning tab. getCount reports the array length, so the grid
 * calls getView once for each visible entry, and getView inflates a fresh row every time without
 * reusing convertView. Each row gets a title and subtitle whose font sizes depend on the device
 * size category, a solid cell background with an optional border, and a 100dp thumbnail loaded
 * through Glide.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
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

/**
 * This class is responsible for determining how each row in the other apps tab is going to look.
 * 
 *
 */
public class LVAOtherAppsTabArrayAdapter extends BaseAdapter {
	
	private final Context context;
	private final LVAVideo[] videos; 
	private final int screenWidth;
	private final int screenHeight;
	private final int tabNumber;
	@SuppressWarnings("unused")
	private final int subTabNumber;
	/**
	 * Holds the tab's color settings, read here under the keys CellBackgroundHEX, CellBorderHEX
	 * and CellTextHEX as color strings.
	 */
	Map<String,String> viewProperties;
	

	
	public LVAOtherAppsTabArrayAdapter(Context context, LVAVideo[] videos, int screenWidth, int screenHeight, Map<String,String> viewProperties, int tabNumber, int subTabNumber) {
		this.context = context;
		this.videos = videos;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		this.viewProperties = viewProperties;
		this.tabNumber = tabNumber;
		this.subTabNumber = subTabNumber;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// initialize objects	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.other_apps_tab_item, parent, false);
		
		// TEXT RELATED SETTINGS
		int titleFontSize;
		int subtitleFontSize;
		
		
		/** CELL SETTINGS **/
		int cellBorderSize = 2;
		int textTopPadding = 10;
		
		/** IMAGE SETTINGS **/
		int thumbnailSize;
		
		if (LVATabUtilities.getDeviceSizeCategory() != "small" && LVATabUtilities.getDeviceSizeCategory() != "normal" && LVATabUtilities.getDeviceSizeCategory() != "undefined") {
			titleFontSize = 18;
			subtitleFontSize = 14;
		} else {
			titleFontSize = 16;
			subtitleFontSize = 12;
		}
		
		
		LinearLayout linearLayout = (LinearLayout) rowView.findViewById(R.id.mainLinearLayout);
		if (position == 0) {
			// Converts 20dp to pixels, rounding by adding 0.5 before truncating; at density 2.0
			// this gives 20*2+0.5 = 40.5, so 40 px. Only the first row gets top padding and only
			// the last gets bottom padding, and because of the else-if a single-entry list gets
			// just the top padding.
			int topPadding = (int) (20*parent.getResources().getDisplayMetrics().density + 0.5f);
			rowView.setPadding(0, topPadding, 0, 0);
		} else if (position == videos.length - 1) {
			 int botPadding = (int) (20*parent.getResources().getDisplayMetrics().density + 0.5f);
			 rowView.setPadding(0, 0, 0, botPadding);
		} 
		
		// add a background gradient to the cells
		RelativeLayout relativeView = (RelativeLayout) rowView.findViewById(R.id.innerRelativeLayout);
		

		GradientDrawable gradient;
		
		try {
			// Both gradient stops use the same color, so the result is a solid fill; any exception
			// while reading or parsing the value falls back to white.
			gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP , new int[] {android.graphics.Color.parseColor(viewProperties.get("CellBackgroundHEX")),android.graphics.Color.parseColor(viewProperties.get("CellBackgroundHEX"))});
		} catch(Exception e) {
			gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {android.graphics.Color.parseColor("#FFFFFF"),android.graphics.Color.parseColor("#FFFFFF")});
		}
		
		
		// The border is drawn only when the key is present, with a width of cellBorderSize (2 px).
		if (viewProperties.get("CellBorderHEX") != null) {
			gradient.setStroke(cellBorderSize, android.graphics.Color.parseColor(viewProperties.get("CellBorderHEX")));
		}
		
		relativeView.setBackgroundDrawable(gradient);
		
		/***********************************************
		 * ADD THE TEXT TO THE ROW
		 ************************************************/
		TextView textView = (TextView) rowView.findViewById(R.id.label);
		textView.setText(videos[position].getDisplayName());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,titleFontSize);
		textView.setPadding(0, textTopPadding, 0, 0);
		

		try {
			// The dark gray fallback applies only when a NullPointerException is caught, as when
			// the key is missing.
			textView.setTextColor(Color.parseColor(viewProperties.get("CellTextHEX")));
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			textView.setTextColor(Color.parseColor("#1e1e1e"));
		}
		
		/* ADD THE SUBTITLE TEXT TO THE ROW */
		textView = (TextView) rowView.findViewById(R.id.sublabel);

		// The string "blank" marks an entry with no subtitle, so the sublabel keeps whatever text
		// the layout gives it.
		if (!videos[position].getSubtitle().equals("blank")) {
			textView.setText(videos[position].getSubtitle());
		}
		
		textView.setPadding(0, 0, 0, 0);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,subtitleFontSize);
		

		try {
			textView.setTextColor(Color.parseColor(viewProperties.get("CellTextHEX")));
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			textView.setTextColor(Color.parseColor("#1e1e1e"));
		}
		
		
		/***********************************************
		 * ADD THE IMAGE TO THE ROW
		 ************************************************/
		ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);	
		
		Boolean isPortrait = LVATabUtilities.imageIsPortrait(videos[position].getThumbnail(context));

		// Portrait thumbnails are fitted whole inside the square, while other thumbnails are
		// cropped to fill it.
		if (isPortrait) {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
		thumbnailSize = 100;
		
		// size the thumbnail in density-independent pixels
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		// The thumbnail is 100dp square; at density 1.5 this gives 100*1.5+0.5 = 150.5, so 150 px
		// for both width and height.
		layoutParams.width = (int) (thumbnailSize*parent.getContext().getResources().getDisplayMetrics().density + 0.5f);
		imageView.getLayoutParams().height = (int) (thumbnailSize*parent.getContext().getResources().getDisplayMetrics().density + 0.5f);
		imageView.setPadding(0, 0, 0, 0);
		
		
		// Glide loads the thumbnail asynchronously with the application-wide context held by
		// LVATabUtilities, so the image may appear after the row is returned.
		Glide.with(LVATabUtilities.context)
		.load(videos[position].getThumbnail(parent.getContext()))
		.fitCenter()
		.into(imageView);	
		
		
		GradientDrawable border = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP , new int[] {android.graphics.Color.TRANSPARENT,android.graphics.Color.TRANSPARENT});
		border.setStroke(5, android.graphics.Color.parseColor("#999999"));
		
		
		return rowView;
	}


	@Override
	public int getCount() {
		// The row count is the array length, so positions passed to getView stay within the videos
		// array.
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


}
