package com.brideno.core;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * This is the adapter that acts as a bridge between the array of videos and the music tab, which is loaded as an
 * array list view.
 * 
 */

public class LVAMusicViewArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final LVAVideo[] videos; 
	private final int screenWidth;
	private final int screenHeight;
	
	public LVAMusicViewArrayAdapter(Context context, LVAVideo[] videos, int screenWidth, int screenHeight) {
		// The backing array holds only nulls. It sizes the adapter to videos.length, while each
		// row is built from videos by position.
		super(context, R.layout.list_item_music, new String[videos.length]);
		this.context = context;
		this.videos = videos;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// initialize objects
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// get the screen size, to size the rows and the playing icon
		int[] screenSize = LVATabUtilities.getScreenSize();
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];
		// A new row is inflated on every call and convertView is ignored, so the size, image,
		// label and icon are all set afresh each time.
		View rowView = inflater.inflate(R.layout.list_item_music, parent, false);
		RelativeLayout relativeLayout = (RelativeLayout) rowView.findViewById(R.id.musicItemRelativeLayout);
		
		
		// Set the height of each row of the list view as a fraction of the screen height.
		double rowHeight;
		// A landscape row takes 75% of the screen height and a portrait row 35%. On a 1000 px tall
		// screen that gives 750 px or 350 px.
		if (parent.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rowHeight = 0.75;
		} else {
			rowHeight = 0.35;
		}
		// set the size of the row
		android.widget.AbsListView.LayoutParams layoutParameters = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(screenHeight*rowHeight));
		relativeLayout.setLayoutParams(layoutParameters); 
		
		
		// add the image to the row		
		ImageView imageView = (ImageView) rowView.findViewById(R.id.musicImage);	
		Glide.with(LVATabUtilities.context)
			.load(videos[position].getThumbnail(context))
			.fitCenter()
			.into(imageView);	
		

		// add the text to the row
		TextView relativeTextView = (TextView) rowView.findViewById(R.id.musicLabel);
		relativeTextView.setText(videos[position].getDisplayName());
		relativeTextView.setAlpha(0.7f);
		
		// add the "playing" speaker. Make it a certain size depending on the size of the device's screen.
		ImageView playingIcon = (ImageView) rowView.findViewById(R.id.playingIcon);
		// The icon is a square 12% of the screen width, e.g. 1080 px wide gives a 129 px icon.
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams((int) (screenWidth*0.12),(int) (screenWidth*0.12));
		playingIcon.setLayoutParams(imageLayoutParams);
		
		// determine which of the images in the list of videos is the one that is being played currently
		if (videos[position].getFilename().equals(LVAMusicListTab.trackCurrentlyPlaying)) {
			// The icon is shown only for the row whose filename equals
			// LVAMusicListTab.trackCurrentlyPlaying. Other rows keep the visibility set in the
			// layout.
			playingIcon.setVisibility(View.VISIBLE);
		}
		

		return rowView;
	}
	
}
