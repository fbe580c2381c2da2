package com.brideno.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for creating the list view that displays other apps in the app store. When a user clicks on 
 * a row, the app will go to the app store and open the listing.
 * 
 *
 */

public class LVAOtherAppsTab extends LVAFragment {

	public LVAVideo[] videos;
	public Map<String, String> viewProperties = new HashMap<String, String>();
	static int indexOfVideoToPlay;

	

	/**
	 * These flags are static, so every instance shares them. onPause clears TAB_REFRESHED unless a
	 * refresh is in progress.
	 */
	private static Boolean TAB_REFRESHED;
	private static Boolean TAB_IN_MIDDLE_OF_REFRESH = false;
	GridView gridView;

	/**
	 * -1 means no submenu: the tab then reads its top-level files, not the files of a submenu.
	 */
	private int tabNumber = -1;
	private int subTabNumber = -1;
	@SuppressWarnings("unused")
	private int subSubTabNumber = -1;
	
  	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("BRIDENO", "LVAOtherAppsTab onCreateView");
		
		// retrieve the set of video files associated with the Tab object
		if (subTabNumber == -1) {			
			// For tab 2 this reads "properties_tab2" and "tab2data".
			viewProperties = LVATabUtilities.readPropertiesFile("properties_tab" + tabNumber);
			videos= LVATabUtilities.readVideoVariables("tab" + tabNumber + "data");
		} else {
			try {
				// A submenu without its own properties resource falls back to the properties of
				// submenu 0. The video data read below has no such fallback.
				viewProperties = LVATabUtilities.readPropertiesFile("properties_tab" + tabNumber + "_submenu" + subTabNumber);
			} catch (Resources.NotFoundException ex) {
				viewProperties = LVATabUtilities.readPropertiesFile("properties_tab" + tabNumber + "_submenu" + "0");
			}
			videos= LVATabUtilities.readVideoVariables("tab" + tabNumber + "_submenu" + subTabNumber + "_data");
		}
		
		

		Log.d("BRIDENO", "Reading video file sizes from SharedPreferences");
		// The key has the form "LVAOtherAppsTab<tab>:<subtab>", e.g. "LVAOtherAppsTab2:-1". It
		// must match the key written in onPause, or the stored values are not found.
		videos = LVATabUtilities.updateVideosArrayFromSharedPreferences(videos, "LVAOtherAppsTab"+tabNumber+":"+subTabNumber);

		return setUpOtherAppsView(inflater, container);
	}
  	
  	
  	@Override
  	public void onPause() {
  		super.onPause();
  		// Saved under the same key that onCreateView reads, so the next view starts from these
  		// values.
  		LVATabUtilities.writeVideosArrayToSharedPreferences(videos, "LVAOtherAppsTab" + tabNumber + ":" + subTabNumber);
  		if (!TAB_IN_MIDDLE_OF_REFRESH) {
  			TAB_REFRESHED = false;
  		}
  	}
  	
  	@Override
  	public void onResume() {
  		super.onResume();

  	}
  	
  	public ViewGroup setUpOtherAppsView(LayoutInflater inflater, ViewGroup container) {
		
		
		// set up screen size
		int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];
		
		// set up the layout for the fragment, from the xml declaration in the res/layout folder
		RelativeLayout relativeLayout = new RelativeLayout(LVATabUtilities.mainActivity);
		relativeLayout.setId(LVAConstants.FRAGMENT_CONTAINER);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(layoutParams);
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_other_apps,container, false);

		
		// set up the grid view
		gridView = (GridView) view.findViewById(R.id.gridView);
	    // A single column makes the grid lay out like a list of full-width rows.
	    gridView.setNumColumns(1);
	    gridView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	    gridView.setVerticalSpacing(5);
	    
	    
	    gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);	   

	    // This line enables the hiding of the cache hint, which will make the transition between rows seamless.
	    gridView.setCacheColorHint(0);
	    // A transparent selector and cache hint keep a tapped row from being highlighted.
	    gridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));

	    
	    // set the adapter for the Grid View - basically, instantiate the adapter with the needed parameters
		gridView.setAdapter(new LVAOtherAppsTabArrayAdapter(LVATabUtilities.mainActivity, videos, screenWidth, screenHeight, viewProperties, tabNumber, subTabNumber));
		
		
		// set up the onClickListener
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Log.d("BRIDENO", "Clicked " + position);
				
				// A filename of "blank" marks an entry with no store listing, so it shows a notice
				// instead. Any other filename is passed on as the store identifier.
				if (videos[position].getFilename().equals("blank")) {
					AlertDialog dialog = new AlertDialog.Builder(LVATabUtilities.mainActivity, 5)
							.setMessage(LVATabUtilities.getLocalizedString(getString(R.string.app_not_available_on_android)))
							.setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {}

								
							}).show();
					 // The message view only exists once the dialog has been shown, so it is
					 // looked up after the builder's show().
					 TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
					 messageView.setGravity(Gravity.CENTER);
					 messageView.setPadding(0, 20, 0, 0);
					dialog.show();
				} else {
					LVATabUtilities.goToAppInAppStore(videos[position].getFilename());
				}
				
				
			}
			
		});

		
		Log.d("BRIDENO", "Setting up background for LVAOtherAppsTab");
		// The background comes from the same properties map as the row colours.
		LVATabUtilities.setUpTabBackground(view, viewProperties);
		
		return view;
  	}
  	
  	public LVAOtherAppsTab() {
		
	}

	public void setTabPosition(int tabPosition) {
		this.tabNumber = tabPosition;
	}
	
	public void setSubTabNumber(int subTabPosition) {
		this.subTabNumber = subTabPosition;
	}
	
      

}
