/*
 * Supplies the rows of the tab bar's overflow list, one row for each tab past the bottom-bar
 * limit. The row count is fixed in the constructor from LVATabUtilities.mainTabs and LVAConstants,
 * and each position is shifted by that limit to find its tab index. A row's icon and label come
 * from the mainTabs entry when properties_app has no TabNName for that index. Otherwise they come
 * from app properties and a bundled drawable. Any exception while building a row produces a hidden
 * row instead.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class LVATabBarOverflowTabAdapter extends ArrayAdapter<String> {
	private int numberOfOverflowItems;
	private final Context context;

	public LVATabBarOverflowTabAdapter(Context context) {
		super(context, R.layout.overflow_item);
		this.context = context;

		// Computed once, so later changes to mainTabs don't change the count. With 7 tabs and a
		// limit of 5 this is 7 − 5 + 1 = 3.
		numberOfOverflowItems = LVATabUtilities.mainTabs.size() - LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() + 1;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Log.d("BRIDENO","LVATabBarOverflowTabAdapter getView "+position);
		
		try {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is not reused.
		View rowView = inflater.inflate(R.layout.overflow_item, parent, false);
		
		
		// Position 0 maps to tab index limit − 1. With a limit of 5, positions 0, 1 and 2 show
		// tabs 4, 5 and 6.
		int tab_data_number = position + LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() - 1;
		
		// Every build bundles properties_app; without the older per-tab entries in it, tab data comes from the CMS
		if (LVATabUtilities.getAppProperty("Tab" + tab_data_number + "Name") == null) {
	
			// CMS exists
			ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
			// Obtain icon from CMS
			String newLink = "http://cdn.example/images/icons/"+LVATabUtilities.mainTabs.get(tab_data_number).getIcon();
		   
			// The icon is loaded from a remote image path built from the tab's icon name, and
			// scaled with fitCenter.
			Glide.with(LVATabUtilities.context).load(newLink).fitCenter().into(imageView);

			// Tint icon
			imageView.setColorFilter(Color.parseColor("#" + LVATabUtilities.getAppProperty("TabBarTintHEX")));
			
			TextView textView = (TextView) rowView.findViewById(R.id.label);
			textView.setText(LVATabUtilities.mainTabs.get(tab_data_number).getName());
			textView.setVisibility(View.VISIBLE);
			
	
			return rowView;

		
		} else {
		
			// CMS does not exist
			ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
				
			String tabIconStringUrl = LVATabUtilities.getAppProperty("Tab" + tab_data_number + "Image");
			// The part before the first dot becomes the drawable name, so icon_home.png resolves
			// to drawable icon_home.
			String tabIconRoot = tabIconStringUrl.split("\\.")[0];
			Glide.with(LVATabUtilities.context).load(context.getResources().getIdentifier(tabIconRoot, "drawable",context.getPackageName())).fitCenter().into(imageView);
		
			// A '#' is prepended, so TabBarTintHEX holds only the hex digits.
			imageView.setColorFilter(Color.parseColor("#" + LVATabUtilities.getAppProperty("TabBarTintHEX")));
			
			TextView textView = (TextView) rowView.findViewById(R.id.label);
			textView.setText(LVATabUtilities.getAppProperty("Tab" + tab_data_number + "Name"));
			textView.setVisibility(View.VISIBLE);
	
			return rowView;
		
		}}  catch (Exception e) {
			e.printStackTrace();
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.overflow_item, parent, false);
			
			// Returning a hidden row keeps the list working when a tab's data can't be read.
			rowView.setVisibility(View.GONE);
			
			return rowView;
			
		}
		 
		
	}

	@Override
	public int getCount() {
		// Overridden because the superclass list is never filled. The row count comes only from
		// the constructor's calculation.
		return numberOfOverflowItems;
	}
}
