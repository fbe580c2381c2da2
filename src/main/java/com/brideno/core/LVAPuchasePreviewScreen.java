/*
 * Shows a purchase preview for one product ID. It gathers every video with that product ID from
 * the numbered tab data files and the extras data file, shows them in a grid with the product's
 * title and description, and styles the screen from the tab's properties file. The Download Videos
 * button starts an in-app purchase through the shared helper in LVATabUtilities, and
 * purchaseFinishedListener receives the outcome. On a successful matching purchase, and on every
 * pause, the collected video array is written back to SharedPreferences. Two static flags are
 * updated on each resume and pause.
 */
package com.brideno.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideno.core.inappbilling.util.IabHelper;
import com.brideno.core.inappbilling.util.IabResult;
import com.brideno.core.inappbilling.util.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LVAPuchasePreviewScreen extends FragmentActivity {
	
	/**
	 * Static, so the values carry over from one instance of this screen to the next; onResume and
	 * onPause are the only places in this class that read or change them.
	 */
	private static Boolean TAB_REFRESHED = false;
	private static Boolean TAB_IN_MIDDLE_OF_REFRESH = false;
	
	/**
	 * After onCreate this holds only the videos whose product ID matches, merged from all data
	 * files, and it is the array persisted in onPause and after a purchase.
	 */
	public LVAVideo[] videos;
	
	Activity activity;
	
	/**
	 * -1 means the screen was opened from the extras tab, or the tab extra was missing or not a
	 * number.
	 */
	int tabNumber;
	String productID;
	/**
	 * Used as the prefix of the SharedPreferences keys under which video data is read and written.
	 */
	String callingClass;
	public Map<String, String> viewProperties;
	public Map<String, String> appProperties;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_purchase_preview);
		
		activity = this;

		int[] screenSize = LVAButtonGroup.getScreenSize(this);
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];

		Intent intent = getIntent();

		try {
			// Integer.parseInt also throws NumberFormatException for a null string, so a missing
			// extra lands in the -1 branch as well.
			tabNumber = Integer.parseInt(intent.getStringExtra("com.brideno.EXTRA_TAB"));
		} catch (NumberFormatException e) {
			tabNumber = -1;
			e.printStackTrace();
		}
		productID = intent.getStringExtra("com.brideno.EXTRA_PRODUCT_ID");
		callingClass = intent.getStringExtra("com.brideno.EXTRA_CALLING_CLASS");

		appProperties = LVATabUtilities.readPropertiesFile("properties_app");
		
		if (tabNumber != -1) {
			
			Log.d("BRIDENO","tabNumber - "+tabNumber);
			// For example, tab 2 reads properties_tab2_submenu0.
			viewProperties = LVATabUtilities.readPropertiesFile("properties_tab"+tabNumber+"_submenu0");
			
		} else {
			
			// Viewed from 'Extras' tab
			Log.d("BRIDENO","tabNumber - "+"extrasTab");
			viewProperties = LVATabUtilities.readPropertiesFile("properties_tab_extras");
		}
		

		List<LVAVideo> matchingVideos = new ArrayList<LVAVideo>();

		/*
		 * In case multiple videos match ID, cycle through all videos in app,
		 * and find videos that match
		 */
		Log.d("BRIDENO","Cycling through all video tab data files to find videos match product ID - "+productID);
		// getIdentifier returns 0 when no raw resource has that name, so the loop stops at the
		// first gap. With tab0data and tab1data present and tab2data absent, it runs for i = 0 and
		// 1 only.
		for (int i = 0; getResources().getIdentifier("tab" + i + "data", "raw", getPackageName()) != 0; i++) {
			Log.d("BRIDENO","Reading video variables from file tab"+i+"data");
			videos = LVATabUtilities.readVideoVariables("tab"+i+"data");
			Log.d("BRIDENO","Reading video file sizes from SharedPreferences");
			// Each numbered tab's stored sizes are read under callingClass plus the tab index. The
			// extras file below uses callingClass alone.
			videos = LVATabUtilities.updateVideosArrayFromSharedPreferences(videos, callingClass+i);
			Log.d("BRIDENO","Picking out videos that match product ID - "+productID);
			for (int j = 0; j < videos.length; j++) {
				// The match is an exact, case-sensitive string comparison. A product ID found in
				// several files adds one entry per occurrence.
				if (videos[j].getProductId().equals(productID)) {
					Log.d("BRIDENO","Adding "+videos[j].getDisplayName());
					matchingVideos.add(videos[j]);
				}

			}
		}
		
		// Check extras tab as well
		Log.d("BRIDENO","Checking extras tab to find videos match product ID - "+productID);
		Log.d("BRIDENO","Reading video variables from file tab_data_extras");
		videos = LVATabUtilities.readVideoVariables("tab_data_extras");
		Log.d("BRIDENO","Reading video file sizes from SharedPreferences");
		videos = LVATabUtilities.updateVideosArrayFromSharedPreferences(videos,  callingClass);
		Log.d("BRIDENO","Picking out videos that match product ID - "+productID);
		for (int j = 0; j < videos.length; j++) {
			if (videos[j].getProductId().equals(productID)) {
				Log.d("BRIDENO","Adding "+videos[j].getDisplayName());
				matchingVideos.add(videos[j]);
			}

		}

		// Convert List to Array
		Log.d("BRIDENO","Converting video list into an array with "+matchingVideos.size()+" videos");
		videos = new LVAVideo[matchingVideos.size()];
		// toArray fills the presized array, so videos now has exactly matchingVideos.size()
		// entries and may be empty.
		videos = matchingVideos.toArray(videos);

		setUpActionBar();

		Log.d("BRIDENO","LVAPurchasePreviewScreen - onCreate - Setting up outer background");
		LinearLayout mainContainer = (LinearLayout)findViewById(R.id.mainContainer);
		// Both gradient stops use the same colour, which gives a solid fill with a 2-pixel white
		// border. The property must be a string that Color.parseColor accepts, or it throws.
		int[] colors2 = {Color.parseColor(viewProperties.get("BackgroundColourHEX2")), Color.parseColor(viewProperties.get("BackgroundColourHEX2"))};
		GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,colors2);
		gradient2.setStroke(2, Color.parseColor("#FFFFFF"));
		mainContainer.setBackgroundDrawable(gradient2);
		
		Log.d("BRIDENO","LVAPurchasePreviewScreen - onCreate - Setting up thumbnail and main label background");
		LinearLayout thumnailsMainLabelContainer = (LinearLayout)findViewById(R.id.thumbnailsAndMainLabelContainer);
		int[] colors = {Color.parseColor(viewProperties.get("BackgroundColourHEX")), Color.parseColor(viewProperties.get("BackgroundColourHEX"))};
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,colors);
		gradient.setStroke(2, Color.parseColor("#FFFFFF"));
		thumnailsMainLabelContainer.setBackgroundDrawable(gradient);

		Log.d("BRIDENO","LVAPurchasePreviewScreen - onCreate - Setting up thumbnails");
		GridView imagesGridView = (GridView) findViewById(R.id.imagesGridView);

		final float scale = LVATabUtilities.getScreenDensity();
		// Set before viewProperties is handed to the grid adapter below.
		viewProperties.put("ImageViewScaleFactor","1");
		// Columns that fit across the screen at the cell width converted by density. With
		// screenWidth 1080, CellWidthiPhone 100 and scale 3: 1080 / 300.5 = 3.59, truncated to 3.
		int maxColumns = (int) (screenWidth / ((Integer.parseInt(viewProperties.get("CellWidthiPhone")) * scale + 0.5f)));

		// Never more columns than videos and never more than 3. With no matching videos this gives
		// 0.
		maxColumns = Math.min(maxColumns,videos.length);
		maxColumns = Math.min(maxColumns, 3);
		imagesGridView.setNumColumns(maxColumns);

		// Get an ArrayAdapter
		LVAGridViewArrayAdapter aa = new LVAGridViewArrayAdapter(this, videos, screenWidth*2, screenHeight, viewProperties);

		// Set grid view adapter
		imagesGridView.setAdapter(aa);
		
		// The grid is made 1.2 times the width of its columns. For example, 1.2 × 3 × 300.5 =
		// 1081.8, truncated to 1081 pixels.
		imagesGridView.getLayoutParams().width = (int)(1.2*maxColumns*(Integer.parseInt(viewProperties.get("CellWidthiPhone")) * scale + 0.5f));
		
		
		Log.d("BRIDENO","LVAPurchasePreviewScreen - onCreate - Setting up main label");
		TextView mainLabel = (TextView) findViewById(R.id.mainLabel);
		mainLabel.setText(LVATabUtilities.getProductTitle(productID));

		Log.d("BRIDENO","LVAPurchasePreviewScreen - onCreate - Setting up description");
		TextView descriptionLabel = (TextView) findViewById(R.id.description);
		descriptionLabel.setText(LVATabUtilities.getProductDescription(productID));
		
		int[] description_colors = {Color.parseColor(viewProperties.get("BackgroundColourHEX")), Color.parseColor(viewProperties.get("BackgroundColourHEX"))};
		GradientDrawable description_gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,description_colors);
		description_gradient.setStroke(2, Color.parseColor("#FFFFFF"));
		descriptionLabel.setBackgroundDrawable(description_gradient);


		Log.d("BRIDENO","LVAPurchasePreviewScreen - onCreate - Setting up 'Download Videos' button");
		Button downloadVideosButton = (Button) findViewById(R.id.downloadVideosButton);
		downloadVideosButton.setBackgroundColor(Color.parseColor(viewProperties.get("ButtonHEX")));

		
		downloadVideosButton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				
		        if (LVATabUtilities.iabHelper != null) {
		            LVATabUtilities.iabHelper.flagEndAsync();
		        }
		        // The SKU is the lower-cased product ID, with an empty developer payload. Request
		        // code 10001 is the code the purchase activity's result returns to
		        // onActivityResult.
		        LVATabUtilities.iabHelper.launchPurchaseFlow(activity, productID.toLowerCase(), 10001,
		        		purchaseFinishedListener, "");
				
		        
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		
		Log.d("BRIDENO","LVAPurchasePreviewScreen onResume");
		
		try {
			
			// Starting with both flags false, the first resume sets both true. The pause that
			// follows leaves REFRESHED true, because MIDDLE is still true. The next resume clears
			// MIDDLE, and the pause after it clears REFRESHED. So the flags return to false every
			// second resume–pause cycle.
			if ((TAB_REFRESHED == true) || (TAB_IN_MIDDLE_OF_REFRESH == true)) {
				
				TAB_IN_MIDDLE_OF_REFRESH = false;
				
			} else {
			
				TAB_REFRESHED = true;
				TAB_IN_MIDDLE_OF_REFRESH = true;
				
				
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		}}
	
	@Override
	public void onPause() {
		// The save below writes the matching array under callingClass plus tabNumber, which is
		// callingClass followed by -1 when the screen came from the extras tab.
		super.onPause();
		// Save video data for each cell
		
		LVATabUtilities.writeVideosArrayToSharedPreferences(videos, callingClass+tabNumber);
		
		
		// REFRESHED is reset only on a pause that follows a resume which found a flag already set.
		if (!(TAB_IN_MIDDLE_OF_REFRESH)) {
			
			TAB_REFRESHED = false;
			
		}

		

	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		Log.d("BRIDENO","onStop");

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("BRIDENO","Config Changed!");
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Pass on the activity result to the helper for handling
		
	    try {
		
		    // The helper's boolean return alone decides whether the superclass also sees the
		    // result. Any exception is printed and swallowed.
		    if (LVATabUtilities.iabHelper.handleActivityResult(requestCode, resultCode, data)) {
		        super.onActivityResult(requestCode, resultCode, data);
		    }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }


	}
	
	/**
	 * Receives the purchase outcome. Every exception inside is printed and swallowed, so a failure
	 * here shows no dialog.
	 */
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	      
	      try {
	    	  
	    	Log.d("BRIDENO","purchaseFinishedListener");
	    	Log.d("BRIDENO","purchase.getSku() - "+purchase.getSku());
	    	Log.d("BRIDENO","productID.toLowerCase() - "+productID.toLowerCase());

	      	// A failed result only logs and returns, with no dialog shown.
	      	if (result.isFailure()) {
	      		Log.d("BRIDENO","Failure response "+result.getResponse()+" with message - "+result.getMessage());
	          return;
	      	} 
		  	  
		  	// The SKU is compared ignoring case against the lower-cased product ID, so any casing
		  	// of the same ID matches.
		  	if (purchase.getSku().equalsIgnoreCase(productID.toLowerCase())) {
	          
		  		Log.d("BRIDENO","LVAGridChaptersTab Purchase Result"); 
		  		Log.d("BRIDENO","Response - "+result.getResponse());
		  		Log.d("BRIDENO","Message - "+result.getMessage());
		  		
	            // you may verify the integrity of the purchase here
	            if (result.isSuccess() == true) {
	              
		  	            	
			            	// The success dialog has only a title. Its OK button saves the videos
			            	// under the same key onPause uses and then closes the screen.
			            	new AlertDialog.Builder(activity, 5).setTitle(LVATabUtilities.getLocalizedString(getString(R.string.purchase_successful))).setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int id) {
			                    	
			                    	int i = 0;
			                    	while (i < videos.length) {
			                    		
			                    		i++;
			                    		
			                    	}
		                    		LVATabUtilities.writeVideosArrayToSharedPreferences(videos, callingClass+tabNumber);

			                    	
			                        finish();
			                    }
			            }).show();
	              
	            }
		  	  
		  	} else {
	            // Reached when the returned SKU differs from this screen's product. OK only
	            // dismisses the dialog.
	            new AlertDialog.Builder(activity, 5).setTitle(LVATabUtilities.getLocalizedString(getString(R.string.purchase_not_successful))).setMessage(LVATabUtilities.getLocalizedString(getString(R.string.please_try_again))).setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                    }
	            }).show();
	            
	            
		  	}
	      
	      } catch (Exception e) {
	    	  e.printStackTrace();
	      }
	  
	  };
	  
	};
	

	
	/** Developer payload check; currently accepts every purchase. */
	
	boolean verifyDeveloperPayload(Purchase p) {
	    String payload = p.getDeveloperPayload();
	    
	    return true;
	}
	
	/**
	 * Upper-cases the localized app name, sets it in a serif face, and shrinks the characters at
	 * fixed ranges 1–5, 7–11 and 13–16 to 80%. Those fixed ranges need the title to be at least 16
	 * characters long, or setSpan throws IndexOutOfBoundsException. The action bar colour comes
	 * from NavBarColourHEX, and the home icon is hidden and given zero size so it takes no space.
	 */
	public void setUpActionBar() {		
		
		String appTitle = LVATabUtilities.getLocalizedString(getString(R.string.app_name));
		SpannableString s = new SpannableString(appTitle.toUpperCase());
		
		s.setSpan(new TypefaceSpan("serif"), 0, s.length(),
		        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
		// First word
		s.setSpan(new RelativeSizeSpan(0.8f), 1,5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Second word
		s.setSpan(new RelativeSizeSpan(0.8f), 7,11,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		

		// Third word
		s.setSpan(new RelativeSizeSpan(0.8f), 13,16,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(LVATabUtilities.getAppProperty("NavBarColourHEX"))));
		getActionBar().setTitle(s);
		
	    // hide the home icon
	    View homeIcon = findViewById(android.R.id.home);
	    homeIcon.setVisibility(View.GONE);
	    homeIcon.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
	    
	}
	
}
