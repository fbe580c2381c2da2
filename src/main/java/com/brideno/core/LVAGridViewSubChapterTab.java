/*
 * Shows a two-column grid of videos read from a tab data file, capped at the first 25 entries,
 * with a side panel of buttons that follows the purchase and download state of the selected video.
 * Tapping a cell stores the chosen index and video in static fields, then either starts the in-app
 * purchase flow or plays the video from a local file or a signed stream URL. Billing setup starts
 * in onCreateView, and its inventory callback decides whether preview buttons or play buttons go
 * into the container found by the LVAConstants.FRAGMENT_CONTAINER id. Downloads run in the inner
 * DownloadTask and are tracked in a static list shared by every instance; each task writes into
 * the app files directory, drives a shared progress overlay and rebuilds the play buttons when it
 * ends. Button presses arrive through processButtonTouch, which maps button labels to preview,
 * purchase, download, details, delete and cancel actions.
 */
package com.brideno.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brideno.core.inappbilling.util.IabHelper;
import com.brideno.core.inappbilling.util.IabResult;
import com.brideno.core.inappbilling.util.Inventory;
import com.brideno.core.inappbilling.util.Purchase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LVAGridViewSubChapterTab extends LVAFragment implements LVAButtonTouchHandlerInterface {
	/**
	 * Set in onAttach and static, so download tasks, dialogs and billing listeners reach the
	 * activity through it even after this fragment's view is rebuilt.
	 */
	public static Activity mainActivity;
	/**
	 * Holds the single button group on screen; removeButtons reads element 0 to find the layout to
	 * clear, so each add...Buttons call replaces the array with a new one-element group.
	 */
	private static LVAButtonGroup[] buttonGroups;
	GridView gridView;
	public static LVAVideosTabInterface videosTabInterface;
	/**
	 * Shared selection written by the grid click handler and setVideoToPlay, and read by the
	 * billing listeners, play methods and download tasks at the moment each one runs.
	 */
	private static LVAVideo videoToPlay;
	private static final String videoBackground = "";
	private String packageName;
	/**
	 * Assigned each time createProgressViewLayout runs; static so a reused overlay can have its
	 * bar reset to 0 without another lookup.
	 */
	private static ProgressBar progressBar;
	LVAButtonGroup cancelButton;
	/**
	 * Path passed to LVATabUtilities.readVideoVariables in onCreateView; it must be set before the
	 * fragment creates its view.
	 */
	public static String tabDataFile;
	/**
	 * Read into viewProperties at the start of onCreateView; the keys used here are BorderHEX,
	 * PreviewButtons, PlayButtons and ShowThumbnail.
	 */
	public static String propertiesFile = "";
	public static int selectedTab;
	/**
	 * Grid position of the last tapped cell, used to index videos for the entry time; it is a
	 * separate value from LVATabUtilities.indexOfVideoToPlay.
	 */
	public static int indexOfVideoToPlay;
	/**
	 * Static billing helper; it becomes null when setup throws and in onDestroy, and the listeners
	 * return early when it is null.
	 */
	public static IabHelper iabHelper;
	int requestId = 10001;
	/**
	 * Ownership flags, recomputed by the inventory listener and set to true when the user presses
	 * OK in a purchase-success dialog; while both of the first two are false, a grid tap starts a
	 * purchase.
	 */
	Boolean purchasedThisProduct = false;
	Boolean purchasedParentProduct = false;
	/**
	 * Only ever set to true here; when true, addPreviewButtons drops the "Purchase All" entry.
	 */
	Boolean purchasedOtherIndividualProducts = false;
	/**
	 * Static, so it outlives a single fragment instance; onCreateView reloads it from tabDataFile
	 * on every call.
	 */
	private static LVAVideo[] videos;
	private boolean videosAlreadyLoaded = false;
	/**
	 * Maps the ".webm" path being downloaded to the server-reported content length, which is -1
	 * when the server sent none.
	 */
	static Map<String, Integer> fileLengths = new HashMap<String, Integer>();
	/**
	 * Tasks are added before execute and removed in onPostExecute or onCancelled; the in-progress
	 * checks look only at tasks whose status is RUNNING.
	 */
	static ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
	static Map<String, String> viewProperties = new HashMap<String, String>();
	public static int counterOfVideosBeingDownloaded;

	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		Log.d("BRIDENO", "LVAListViewSubChapterTab onCreateView()");

		// The properties must be loaded before gridView() runs, because the border colour of the
		// grid is read from them.
		viewProperties = LVATabUtilities.readPropertiesFile(propertiesFile);
		RelativeLayout relativeLayoutContainer = new RelativeLayout(getActivity());
		// This id lets later code find the container through the activity's findViewById to add
		// button groups and the progress overlay.
		relativeLayoutContainer.setId(LVAConstants.FRAGMENT_CONTAINER);
		relativeLayoutContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		relativeLayoutContainer.addView(gridView());

		try {
			// Any exception while building the helper or starting setup is caught below, leaving
			// iabHelper null so later code skips billing.
			iabHelper = new IabHelper(mainActivity, LVATabUtilities.getAppProperty("GooglePlayPublicKey"));
			iabHelper.startSetup(new
				   IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) 
					{
						if (!result.isSuccess()) {
							Log.d("BRIDENO", "In-app Billing setup failed: " + result);
						} else {
							Log.d("BRIDENO", "In-app Billing is set up OK");
						}
						// Guards against the helper being disposed by onDestroy while setup was
						// still running.
						if (iabHelper == null) return;
						
						// The inventory query runs even after a failed setup; gotInventoryListener
						// receives the failure result and returns without changing the buttons.
						iabHelper.queryInventoryAsync(gotInventoryListener);
						
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
			iabHelper = null;
		}

		Log.d("BRIDENO", "");		
		try {
			// Probes the static array left by an earlier instance: a null or empty array throws,
			// is caught, and leaves videosAlreadyLoaded false.
			Log.d("BRIDENO", "getDisplayName - " + videos[0].getDisplayName());
			videosAlreadyLoaded = true;
		} catch (Exception e) {
			Log.d("BRIDENO", "getDisplayName - NULL");
		}

		Log.d("BRIDENO", "");

		// Loaded after the view is built but before onActivityCreated, which reads videos.length
		// to fill the adapter.
		videos = LVATabUtilities.readVideoVariables(tabDataFile);

		return relativeLayoutContainer;

	}
	
	/**
	 * Running download tasks keep references to the screen they report to, so on each attach they
	 * are pointed at the new activity, its fragment container and this fragment's view.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("BRIDENO", "onAttach()");
		mainActivity = activity;
		
		// Get the relative layout that IS the activity (NOT any views)
		RelativeLayout relativeLayoutContainer = (RelativeLayout) activity.findViewById(LVAConstants.FRAGMENT_CONTAINER);
	
		// Assign that layout to view variables used for downloading
		// so it doesn't ever have to be searched for...
		for (int i = 0; i < downloadTasks.size(); i++) {
			downloadTasks.get(i).relativeLayoutContainer = relativeLayoutContainer;
			downloadTasks.get(i).view = this.getView();
			downloadTasks.get(i).activity = activity;
		}
		
	}
	
    /**
     * The adapter receives at most 25 videos: with 40 videos the first 25 are copied, with 10 all
     * of them are used. It is given a width of 0 and the full screen height.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		int screenSize[] = LVAButtonGroup.getScreenSize(mainActivity);
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];

		LVAGridViewSubChapterTabArrayAdapter adapter;
		if (videos.length > 25) {
			LVAVideo[] videosToGrid = new LVAVideo[25];
			for (int i = 0; i < 25; i++) {
				videosToGrid[i] = videos[i];
			}
			adapter = new LVAGridViewSubChapterTabArrayAdapter(mainActivity, videosToGrid, screenWidth * 0, screenHeight);
			gridView.setAdapter(adapter);
		} else {
			adapter = new LVAGridViewSubChapterTabArrayAdapter(mainActivity, videos, screenWidth * 0, screenHeight);
			gridView.setAdapter(adapter);
		}

		// Grid positions index straight into videos; since only the first 25 are shown, a position
		// never goes past the array.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				indexOfVideoToPlay = position;
				videoToPlay = videos[position];
				
				// Without ownership of this product or its parent, a tap starts the purchase flow
				// for the lower-cased product id, and purchaseFinishedListener handles the result.
				if (!purchasedThisProduct && !purchasedParentProduct) {
					if (iabHelper != null)
						iabHelper.flagEndAsync();
					iabHelper.launchPurchaseFlow (mainActivity,
							videoToPlay.getProductId().toLowerCase(), 10001,
							purchaseFinishedListener, "");
				} else {
					// Only a status of VIDEO_DOWNLOADED plays the local file; a download in
					// progress or any other status streams instead.
					int videoStatus = videosTabInterface.isVideoDownloaded(position);
					Log.d("BRIDENO", "videoStatus - " + videoStatus);
					if (videoStatus == LVAConstants.VIDEO_DOWNLOADING)
						streamVideo();
					else if (videoStatus == LVAConstants.VIDEO_DOWNLOADED)
						playVideoFromFile();
					else
						streamVideo();
				}
			}
		});

		// Kept for the play intents, which pass it as EXTRA_PACKAGE.
		packageName = getActivity().getPackageName();

		gridView.getContext().getResources().getDisplayMetrics();
    }

	/**
	 * Clears the adapter and the shared selection, then disposes the helper and nulls it so
	 * billing callbacks still in flight stop at their null checks.
	 */
	@Override
	public void onDestroy() {
	    super.onDestroy();
		
		// Release references to prevent memory leaks
		gridView.setAdapter(null);
		videoToPlay = null;
		
		// Get rid of the billing helper to prevent crashes on screen orientation
		// and other possible leaks
        if (iabHelper != null) iabHelper.dispose();
        iabHelper = null;
	}
	
	/**
	 * Rebuilds the adapter on every resume with the same 25-item cap, e.g. 30 videos become a
	 * 25-element copy through Arrays.copyOf.
	 */
	@Override
	public void onResume() {
		super.onResume();
		int screenSize[] = LVAButtonGroup.getScreenSize(mainActivity);
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];

		LVAVideo[] videosToGrid = videos.length > 25 ? Arrays.copyOf(videos, 25) : videos;
		gridView.setAdapter(new LVAGridViewSubChapterTabArrayAdapter(mainActivity, videosToGrid, screenWidth * 0, screenHeight));
	}
	
	@Override
	public void onStop() {
	    super.onStop();  // Always call the superclass method first
	}	

	/**
	 * Wraps the grid in a padded layout and stores the grid in the field. On a 1000x600 screen the
	 * padding is left 50, top 90, right 400 and bottom 50 (the bottom is taken from the width);
	 * the 40% right padding leaves room for the button groups placed from about 62% of the width.
	 */
	public RelativeLayout gridView() {
		RelativeLayout gridViewLayout = null;

		// Get screen size	
		int screenSize[] = LVAButtonGroup.getScreenSize(mainActivity);
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];

		gridViewLayout = new RelativeLayout(this.getActivity());
		gridViewLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		gridView = new GridView(this.getActivity());
		// Two columns; cell views come from the adapter set in onActivityCreated and onResume.
		gridView.setNumColumns(2);
		
		// Create a gradient
		GradientDrawable cellGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] {Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF")});
		// Alpha 150 of 255 makes the white fill partly see-through.
		cellGradient.setAlpha(150);
		
		// Set transparency level and select border color
		cellGradient.setStroke((int) (0.0025 * screenWidth), Color.parseColor(viewProperties.get("BorderHEX")));

		gridView.setBackgroundDrawable(cellGradient);
		
		// Left, top, right, bottom
		int topPadding = (int) Math.round(screenHeight* 0.15);
		gridViewLayout.setPadding((int) Math.round(screenWidth * 0.05) , topPadding, (int) Math.round(screenWidth * 0.4), (int) Math.round(screenWidth * 0.05));
		gridViewLayout.addView(gridView);
		// Clear the default cacheColorHint
		gridView.setCacheColorHint(Color.TRANSPARENT);
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);  
		return gridViewLayout;
	}

	/**
	 * Builds the purchase-side button group from the comma-separated PreviewButtons property,
	 * always removing "estore" and also removing "Purchase All" once another single video in the
	 * module is owned. Pressing a button reaches processButtonTouch by its label.
	 */
	public void addPreviewButtons(RelativeLayout addTo) {
		int screenSize[] = LVAButtonGroup.getScreenSize(mainActivity);
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];
		String previewButtonsStringArray[] = viewProperties.get("PreviewButtons").split("\\,");
		previewButtonsStringArray = LVATabUtilities.removeString("estore", previewButtonsStringArray);
		if (purchasedOtherIndividualProducts)
			previewButtonsStringArray = LVATabUtilities.removeString("Purchase All", previewButtonsStringArray);
		
		// The device size category picks one of two geometries: a narrower group (20% by 8%
		// buttons at left 67.5%, top 45%) or a larger one (30% by 12% at left 62.5%, top 35%).
		if (LVATabUtilities.getDeviceSizeCategory() != "small" 
			&& LVATabUtilities.getDeviceSizeCategory() != "normal"
			&& LVATabUtilities.getDeviceSizeCategory() != "undefined")
		{
			buttonGroups = new LVAButtonGroup[1];
			buttonGroups[0] = new LVAButtonGroup(mainActivity);
			buttonGroups[0].setId(0);
			buttonGroups[0].setGroupType(2);
			buttonGroups[0].setNumberOfButtons(previewButtonsStringArray.length);
			buttonGroups[0].setButtonColor(Color.parseColor(LVATabUtilities.getAppProperty("NavBarColourHEX")));
			buttonGroups[0].setButtonTextColor(Color.parseColor(LVATabUtilities.getAppProperty("NavBarColourHEX")));
			buttonGroups[0].setButtonText(previewButtonsStringArray);
			// Padding is 0.3% of screen width, e.g. 3 px at 1000 px.
			buttonGroups[0].setPadding((int) (screenWidth * 0.003));
			buttonGroups[0].setLeftMargin(0.675);
			buttonGroups[0].setTopMargin(0.45);
			buttonGroups[0].setButtonWidth(0.20);
			buttonGroups[0].setButtonHeight(0.08);
			buttonGroups[0].setButtonTextSize(0.035);
			buttonGroups[0].setUpButtonGroup(addTo);
		} else {
			buttonGroups = new LVAButtonGroup[1];
			buttonGroups[0] = new LVAButtonGroup(mainActivity);
			buttonGroups[0].setId(0);
			buttonGroups[0].setGroupType(2);
			buttonGroups[0].setNumberOfButtons(previewButtonsStringArray.length);
			buttonGroups[0].setButtonColor(Color.parseColor(LVATabUtilities.getAppProperty("NavBarColourHEX")));
			buttonGroups[0].setButtonTextColor(Color.parseColor(LVATabUtilities.getAppProperty("NavBarColourHEX")));
			buttonGroups[0].setButtonText(previewButtonsStringArray);
			buttonGroups[0].setPadding((int) (screenWidth * 0.003));
			buttonGroups[0].setLeftMargin(0.625);
			buttonGroups[0].setTopMargin(0.35);
			buttonGroups[0].setButtonWidth(0.30);
			buttonGroups[0].setButtonHeight(0.12);
			buttonGroups[0].setButtonTextSize(0.05);
			buttonGroups[0].setUpButtonGroup(addTo);
		}	
		
		// The thumbnail is added only when ShowThumbnail is exactly "true" and the size category
		// is large or xlarge; it needs videoToPlay to be set, and is sized 18% by 32% of the
		// screen at left 68.7%, top 10%.
		if ("true".equals(viewProperties.get("ShowThumbnail")) &&
				(LVATabUtilities.getDeviceSizeCategory() == "large"
				|| LVATabUtilities.getDeviceSizeCategory() == "xlarge"))
		{
			Log.d("BRIDENO", "Adding thumbnail - " + videoToPlay.getThumbnail(getActivity()));
			ImageView thumbnail = new ImageView(getActivity());
			// Glide loads the image asynchronously into the view added below.
			Glide.with(LVATabUtilities.context).load(videoToPlay.getThumbnail(getActivity())).into(thumbnail);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (0.18 * screenWidth), (int) (0.32 * screenHeight));
			params.setMargins((int) (0.687 * screenWidth), (int) (0.10 * screenHeight), 0, 0);
			thumbnail.setLayoutParams(params);
			thumbnail.setId(LVAConstants.PREVIEW_IMAGE);
			addTo.addView(thumbnail);
		}
	}
	
	// Add a common button group for play/refresh/delete options
	public void addPlayButtons(RelativeLayout addTo) {
		int screenSize[] = LVAButtonGroup.getScreenSize(mainActivity);
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];
		try {
			// A missing PlayButtons key or a null tab interface throws NullPointerException, which
			// the catch below logs; the thumbnail step after the catch still runs.
			String playButtonsStringArray[] = viewProperties.get("PlayButtons").split("\\,");
			
			Log.d("BRIDENO", "addPlayButtons()");
			Log.d("BRIDENO", "indexOfVideoToPlay - " + LVATabUtilities.indexOfVideoToPlay);

			// Remove buttons that won't make sense anymore after the download completes
			int videoDownloadStatus = videosTabInterface.isVideoDownloaded(LVATabUtilities.indexOfVideoToPlay);
			// A downloaded video loses its first label containing "ownload", which matches both
			// "Download" and "Refresh download". Otherwise the first label containing "elete" is
			// dropped, since there is no file to delete.
			if (videoDownloadStatus == LVAConstants.VIDEO_DOWNLOADED) {
				Log.d("BRIDENO", "Downloaded! Remove download button");
				for (int i = 0; i < playButtonsStringArray.length; i++)
				{
					if (playButtonsStringArray[i].contains("ownload"))
					{
				 		int index = i;
				 		String newStringArray[];
				 		
				 		// Create a new string array one smaller
				 		newStringArray = new String[playButtonsStringArray.length - 1];
				 		
				 		boolean isDownload = false;
				 		// Copies every entry except the one at index, shifting later entries down
				 		// by one. For ["Play","Download","Delete"] with index 1: k=0 copies
				 		// "Play", k=1 sets the flag, k=2 writes "Delete" to slot 1, giving
				 		// ["Play","Delete"].
				 		for (int k = 0; k < playButtonsStringArray.length; k++)
				 		{
				 			if (isDownload == false)
				 			{
					 			if (k != index)
					 				newStringArray[k] = playButtonsStringArray[k];
					 			else
					 				isDownload = true;
				 			}
				 			else
				 			{
				 				newStringArray[k-1] = playButtonsStringArray[k];
				 			}
				 		}
				 		
				 		// Reassign
				 		playButtonsStringArray = newStringArray;
				 		
				 		// Stops after the first match, so at most one label is removed; it also
				 		// leaves the loop before it would run over the shorter replacement array.
				 		break;
					}			
				}
			} else {
				Log.d("BRIDENO", "Not downloaded, remove delete button");
				for (int i = 0; i < playButtonsStringArray.length; i++)
				{
					// Same one-entry removal as the download branch, keyed on the substring
					// "elete".
					if (playButtonsStringArray[i].contains("elete"))
					{
				 		int index = i;
				 		String newStringArray[];
				 		
				 		// Create a new string array one smaller
				 		newStringArray = new String[playButtonsStringArray.length - 1];
				 		
				 		boolean isDelete = false;
				 		for (int k = 0; k < playButtonsStringArray.length; k++)
				 		{
				 			if (isDelete == false)
				 			{
					 			if (k != index)
					 				newStringArray[k] = playButtonsStringArray[k];
					 			else
					 				isDelete = true;
				 			}
				 			else
				 			{
				 				newStringArray[k-1] = playButtonsStringArray[k];
				 			}
				 		}
				 		
				 		// Reassign
				 		playButtonsStringArray = newStringArray;
				 		
				 		break;
					}			
				}
			}
			
			// Same two geometries as the preview group, except the larger layout starts lower, at
			// 42% instead of 35%.
			if (LVATabUtilities.getDeviceSizeCategory() != "small" 
				&& LVATabUtilities.getDeviceSizeCategory() != "normal"
				&& LVATabUtilities.getDeviceSizeCategory() != "undefined")
			{
				buttonGroups = new LVAButtonGroup[1];
				buttonGroups[0] = new LVAButtonGroup(mainActivity);
				buttonGroups[0].setId(0);
				buttonGroups[0].setGroupType(2);
				buttonGroups[0].setNumberOfButtons(playButtonsStringArray.length);
				buttonGroups[0].setButtonColor(Color.parseColor(LVATabUtilities.getAppProperty("NavBarColourHEX")));
				buttonGroups[0].setButtonTextColor(Color.parseColor(LVATabUtilities.getAppProperty("NavBarColourHEX")));
				buttonGroups[0].setButtonText(playButtonsStringArray);
				buttonGroups[0].setPadding((int) (screenWidth * 0.003));
				buttonGroups[0].setLeftMargin(0.675);
				buttonGroups[0].setTopMargin(0.45);
				buttonGroups[0].setButtonWidth(0.20);
				buttonGroups[0].setButtonHeight(0.08);
				buttonGroups[0].setButtonTextSize(0.035);
				buttonGroups[0].setUpButtonGroup(addTo);
			} else {
				buttonGroups = new LVAButtonGroup[1];
				buttonGroups[0] = new LVAButtonGroup(mainActivity);
				buttonGroups[0].setId(0);
				buttonGroups[0].setGroupType(2);
				buttonGroups[0].setNumberOfButtons(playButtonsStringArray.length);
				buttonGroups[0].setButtonColor(Color.parseColor(LVATabUtilities.getAppProperty("NavBarColourHEX")));
				buttonGroups[0].setButtonTextColor(Color.parseColor(LVATabUtilities.getAppProperty("NavBarColourHEX")));
				buttonGroups[0].setButtonText(playButtonsStringArray);
				buttonGroups[0].setPadding((int) (screenWidth * 0.003));
				buttonGroups[0].setLeftMargin(0.625);
				buttonGroups[0].setTopMargin(0.42);
				buttonGroups[0].setButtonWidth(0.30);
				buttonGroups[0].setButtonHeight(0.12);
				buttonGroups[0].setButtonTextSize(0.05);
				buttonGroups[0].setUpButtonGroup(addTo);
			}	

			
		} catch (NullPointerException e) {
			Log.d("BRIDENO", "addPlayButtons() NullPointerException");
			e.printStackTrace();
		}
		
		// Same thumbnail rule and placement as in addPreviewButtons.
		if ("true".equals(viewProperties.get("ShowThumbnail")) &&
				(LVATabUtilities.getDeviceSizeCategory() == "large"
				|| LVATabUtilities.getDeviceSizeCategory() == "xlarge"))
		{
			Log.d("BRIDENO", "Adding thumbnail - " + videoToPlay.getThumbnail(getActivity()));
			ImageView thumbnail = new ImageView(getActivity());
			Glide.with(LVATabUtilities.context).load(videoToPlay.getThumbnail(getActivity()))
				.into(thumbnail);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (0.18 * screenWidth), (int) (0.32 * screenHeight));
			params.setMargins((int) (0.687 * screenWidth), (int) (0.10 * screenHeight), 0, 0);
			thumbnail.setLayoutParams(params);
			thumbnail.setId(LVAConstants.PREVIEW_IMAGE);
			addTo.addView(thumbnail);
		}
	}
	
	/**
	 * Builds a one-button "Cancel" group with the CANCEL_BUTTON id, so removeCancelButton and
	 * onProgressUpdate can find it by id; it is placed inside whatever layout is passed, which is
	 * the progress overlay here.
	 */
	public void addCancelDownloadButton(RelativeLayout addTo) {
		int screenSize[] = LVAButtonGroup.getScreenSize(mainActivity);
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];
		
		try {
			if (LVATabUtilities.getDeviceSizeCategory() != "small" 
				&& LVATabUtilities.getDeviceSizeCategory() != "normal"
				&& LVATabUtilities.getDeviceSizeCategory() != "undefined")
			{
				cancelButton = new LVAButtonGroup(mainActivity);
				cancelButton.setId(LVAConstants.CANCEL_BUTTON);
				cancelButton.setGroupType(2);
				cancelButton.setNumberOfButtons(1);
				cancelButton.setButtonColor(Color.parseColor(LVATabUtilities.getAppProperty("NavBarColourHEX")));
				cancelButton.setButtonTextColor(Color.parseColor(LVATabUtilities.getAppProperty("NavBarColourHEX")));
				String cancel[] = {"Cancel"};
				cancelButton.setButtonText(cancel);
				cancelButton.setPadding((int) (screenWidth * 0.003));
				// Two geometries again: 10% by 5% at left 45%, or 15% by 12.5% at left 42.5%, both
				// 17% from the top.
				cancelButton.setLeftMargin(0.45);
				cancelButton.setTopMargin(0.17);
				cancelButton.setButtonWidth(0.10);
				cancelButton.setButtonHeight(0.05);
				cancelButton.setButtonTextSize(0.025);
				cancelButton.setUpButtonGroup(addTo);
			} else {
				cancelButton = new LVAButtonGroup(mainActivity);
				cancelButton.setId(LVAConstants.CANCEL_BUTTON);
				cancelButton.setGroupType(2);
				cancelButton.setNumberOfButtons(1);
				cancelButton.setButtonColor(Color.parseColor(LVATabUtilities.getAppProperty("NavBarColourHEX")));
				cancelButton.setButtonTextColor(Color.parseColor(LVATabUtilities.getAppProperty("NavBarColourHEX")));
				String cancel[] = {"Cancel"};
				cancelButton.setButtonText(cancel);
				cancelButton.setPadding((int) (screenWidth * 0.003));
				cancelButton.setLeftMargin(0.425);
				cancelButton.setTopMargin(0.17);
				cancelButton.setButtonWidth(0.15);
				cancelButton.setButtonHeight(0.125);
				cancelButton.setButtonTextSize(0.06);
				cancelButton.setUpButtonGroup(addTo);
			}	
			
		} catch (NullPointerException e) {
			Log.d("BRIDENO", "addCancelDownloadButton() NullPointerException");
			e.printStackTrace();
		}
	}
		
	@Override
	public void onPause() {
	    super.onPause();
	    Log.d("BRIDENO", "LVAListViewChapterTab onPause()");
	}	
	
	/**
	 * Clears the children of the layout reported by the current button group but keeps the layout
	 * itself; when no group or layout exists, the NullPointerException is caught and only logged.
	 */
	public void removeButtons() {
		try {
			LinearLayout linearLayout;

			// Remove the old content added, user may have purchased the resource
			linearLayout = (LinearLayout) mainActivity.findViewById(buttonGroups[0].getLinearLayoutId());
			linearLayout.removeAllViews();
		} catch (NullPointerException e) {
			Log.d("BRIDENO", "LVAListViewSubChapterTab removeButtons() buttonGroups[0] doesn't exist");
		}
		
	}
	
	/**
	 * Finds the cancel button by id and detaches it from its parent; when it is absent, the null
	 * result throws and is caught.
	 */
	public void removeCancelButton() {
		try {
			// Remove the cancel button
			Button cancelDownloadButton = (Button) mainActivity.findViewById(LVAConstants.CANCEL_BUTTON);
			ViewGroup parent = (ViewGroup) cancelDownloadButton.getParent();
			parent.removeView(cancelDownloadButton);
		} catch (NullPointerException e) {
			Log.d("BRIDENO", "LVAListViewSubChapterTab removeCancelButton() Cancel button doesn't exist");
			e.printStackTrace();
		}
	}
	
	/**
	 * Plays the preview clip from its start: the name before the first dot gets ".webm", e.g.
	 * "intro.mp4" becomes "intro.webm" and "a.b.mp4" becomes "a.webm".
	 */
	public void playFreePreviewVideo() {
		Intent intent = new Intent(mainActivity, LVATabUtilities.WatchVideoClass);
		intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE", videoToPlay.getPreviewVideo().split("\\.")[0]+".webm");
		intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", "0");
		intent.putExtra("com.brideno.EXTRA_PACKAGE", packageName);
		startActivity(intent);
	}	
	
	/**
	 * Cuts the last four characters off the file name and adds ".webm", e.g. "lesson1.mp4" becomes
	 * "lesson1.webm", then signs that path through generateSignedUrl. The file name comes from
	 * videoToPlay while the entry time comes from videos[indexOfVideoToPlay]; a grid tap sets both
	 * to the same video. A name shorter than four characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public void streamVideo() {
		Log.d("BRIDENO", "LVAGridViewSubChapterTab streamVideo()");
		Log.d("BRIDENO", "videoToPlay.getVideoEntryTime() - " + videos[indexOfVideoToPlay].getVideoEntryTime());
		Log.d("BRIDENO", "videoToPlay.getFilename() - " + videos[indexOfVideoToPlay].getDisplayName());
		Log.d("BRIDENO", "indexOfVideoToPlay - " + indexOfVideoToPlay);
		Intent intent = new Intent(mainActivity, LVATabUtilities.WatchVideoClass);
		String streamURL = LVATabUtilities.generateSignedUrl(videoToPlay.getFilename().substring(0, videoToPlay.getFilename().length()-4) + ".webm");
		intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE", streamURL);
		intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", videos[indexOfVideoToPlay].getVideoEntryTime());
		intent.putExtra("com.brideno.EXTRA_PACKAGE", packageName);
		startActivity(intent);		
	}
	
	public void playVideoFromFile() {
		// Pass in the complete package name, because when the app
		// is deployed as an app, the package name will be different
		Intent intent = new Intent(mainActivity, LVATabUtilities.WatchVideoClass);
		// App internal files
		String filePath = mainActivity.getFilesDir() + "/" + videoToPlay.getDisplayName().replaceAll("\\s+","") + ".mp4";
		intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE", filePath);
		intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", videos[indexOfVideoToPlay].getVideoEntryTime());
		intent.putExtra("com.brideno.EXTRA_PACKAGE", packageName);
		startActivity(intent);
	}
	
	/**
	 * Passes the stored file name as is and starts at time 0.
	 */
	public void playEmbeddedVideo() {
		// Pass in the complete package name, because when the app
		// is deployed as an app, the package name will be different
		Intent intent = new Intent(mainActivity, LVATabUtilities.WatchVideoClass);
		intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE", videos[indexOfVideoToPlay].getFilename());
		intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", "0");
		intent.putExtra("com.brideno.EXTRA_PACKAGE", packageName);
		startActivity(intent);
	}
	
	/**
	 * Compares each running task's path with the ".webm" path that downloadVideo builds for the
	 * selected video. A task sets urlBeingDownloaded only after the server answers 200, so a
	 * running task still connecting never matches.
	 */
	public boolean downloadInProgressForVideoToPlay() {
		// Check to see what video is being displayed and what video is being downloaded.
		// Is the video that is being downloaded the one that is being displayed?
		Boolean downloadInProgressForVideoToPlay = false;
		for (int i = 0; i < downloadTasks.size(); i++) {
			if (downloadTasks.get(i).getStatus() == AsyncTask.Status.RUNNING) {
				Log.d("BRIDENO", "Download task for " + downloadTasks.get(i).urlBeingDownloaded + " is running");
				if ((videoToPlay.getFilename().substring(0, videoToPlay.getFilename().length()-4) + ".webm").equals(downloadTasks.get(i).urlBeingDownloaded)) {
					Log.d("BRIDENO", "This matches! This video is currently downloading.");
					downloadInProgressForVideoToPlay = true;
				} else {
					Log.d("BRIDENO", "No match. The video being downloaded isn't the video being shown on screen.");
				}
			}
		}
		return downloadInProgressForVideoToPlay;
	}
	
	/**
	 * Any task whose status is RUNNING counts; tasks still PENDING or already finished do not.
	 */
	public boolean downloadInProgress() {
		// Anything else downloading?
		Boolean downloadInProgress = false;
		for (int i = 0; i < downloadTasks.size(); i++) {
			if (downloadTasks.get(i).getStatus() == AsyncTask.Status.RUNNING) {
				downloadInProgress = true;
			}
		}
		return downloadInProgress;
	}
	
	/**
	 * Cancels every task whose path contains the selected file name minus its extension, then
	 * swaps the panel back to play buttons, removes the cancel button and hides the overlay. Tasks
	 * that have not yet received a 200 response have no path and are not cancelled.
	 */
	public void cancelDownload() {
		// Cancel all download tasks for this video
		Log.d("BRIDENO", "Download canceled");
		
		for (int i = 0; i < downloadTasks.size(); i++) {
			// Match on the filename without its 4-character extension
			if (downloadTasks.get(i).urlBeingDownloaded != null && downloadTasks.get(i).urlBeingDownloaded.contains(videoToPlay.getFilename().substring(0,videoToPlay.getFilename().length()-4))) {
				// cancel(true) may interrupt the worker thread; the loop in doInBackground also
				// checks isCancelled after each read.
				downloadTasks.get(i).cancel(true);
			}
		}
		// The old group is cleared before the new one is added, so the two groups never sit on
		// screen together.
		removeButtons();
		addPlayButtons((RelativeLayout) mainActivity.findViewById(LVAConstants.FRAGMENT_CONTAINER));
		removeCancelButton();
		
		try {
			// Set visibility to gone
			RelativeLayout progressViewContainer = (RelativeLayout) getActivity().findViewById(LVAConstants.PROGRESS_VIEW);
			progressViewContainer.setVisibility(View.GONE);
		} catch (NullPointerException e) {
			// The progress view may not exist
		}
	}
	
	/**
	 * Allows one download at a time: a dialog explains when another task is running, a second
	 * dialog covers a missing connection, and otherwise a new task fetches the ".webm" path
	 * derived from the selected file name.
	 */
	public void downloadVideo() {
		Log.d("BRIDENO", "LVAGridViewSubChapterTab downloadVideo()");
		
		if (downloadInProgress())
		{
			// Another video is downloading
			Log.d("BRIDENO", "Another download is currently in progress!");
			new TextView(mainActivity);
			new AlertDialog.Builder(mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
			.setTitle(LVATabUtilities.getLocalizedString(getString(R.string.another_download_in_progress)))
			.setMessage(LVATabUtilities.getLocalizedString(getString(R.string.wait_download_in_progress_before_start_another)))
			.setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    }
			})
			.show();
		} else if (LVATabUtilities.isConnected()) {
			Log.d("BRIDENO", "Starting download task");

			// The constructor reads the fragment's activity and view, so this must run while the
			// fragment is attached.
			DownloadTask downloadTask = new DownloadTask(mainActivity);
			// Added before execute so that onPostExecute or onCancelled always finds the task in
			// the list to remove it.
			downloadTasks.add(downloadTask);
			
			Log.d("BRIDENO", "URL to download - " + videoToPlay.getFilename().substring(0, videoToPlay.getFilename().length()-4) + ".webm");
			
			downloadTask.execute(videoToPlay.getFilename().substring(0, videoToPlay.getFilename().length()-4) + ".webm");
		} else {
			Log.d("BRIDENO", "Not connected to the internet");
			new AlertDialog.Builder(mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
			.setTitle(LVATabUtilities.getLocalizedString(getString(R.string.no_internet_connection)))
			.setMessage(LVATabUtilities.getLocalizedString(getString(R.string.check_connection_and_try_again)))
			.setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    }
			})
			.show();
		}
	}

	/**
	 * Builds a full-screen dark overlay at 90% opacity with the PROGRESS_VIEW id, holding a 0–100
	 * bar with the PROGRESS_BAR id, a "downloading" label and the cancel button. The static
	 * progressBar is replaced on every call.
	 */
	public RelativeLayout createProgressViewLayout(Context context) {
		
		RelativeLayout progressViewLayout;
		TextView descriptionTextView;
	    RelativeLayout.LayoutParams params;
		
		// Get screen size	
		int screenSize[] = LVAButtonGroup.getScreenSize(mainActivity);
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];
		
		// Create and add UI components programmatically
		progressViewLayout = new RelativeLayout(mainActivity);
		progressViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		progressViewLayout.setAlpha((float) 0.9);
		progressViewLayout.setBackgroundColor(Color.parseColor("#303030"));
		progressViewLayout.setId(LVAConstants.PROGRESS_VIEW);
		progressViewLayout.setGravity(Gravity.CENTER);

	    descriptionTextView = new TextView(mainActivity);
	    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    descriptionTextView.setLayoutParams(params);
	    
	    descriptionTextView.setText(LVATabUtilities.getLocalizedString(getString(R.string.downloading_with_dot)));
		descriptionTextView.setTextColor(Color.parseColor("#FFFFFF"));
		descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		descriptionTextView.setGravity(Gravity.CENTER_HORIZONTAL);
	    
		progressBar = new ProgressBar(mainActivity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setId(LVAConstants.PROGRESS_BAR);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The top margin is a fraction of the screen width, not the height: on a 1000 px wide
		// screen it is 50 px for small, normal or undefined devices and 20 px otherwise.
		double buttonLeftMargin = 0.2;
		if (LVATabUtilities.getDeviceSizeCategory() == "small" 
			|| LVATabUtilities.getDeviceSizeCategory() == "normal"
			|| LVATabUtilities.getDeviceSizeCategory() == "undefined")
		{
			buttonLeftMargin = 0.05;
		} else {
			buttonLeftMargin = 0.02;		
		}	
		// Side margins of 20% each leave the bar 60% of the screen wide.
		params.setMargins((int) (screenWidth * 0.2), (int) (screenWidth * buttonLeftMargin), (int) (screenWidth * 0.2), 0);
		progressBar.setLayoutParams(params);
		// Matches the 0–100 percentages published by doInBackground.
		progressBar.setMax(100);
		
		progressViewLayout.addView(progressBar);
		progressViewLayout.addView(descriptionTextView);
		
		// Returning true consumes every touch, so the grid and buttons beneath cannot be used
		// while the overlay is shown.
		progressViewLayout.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	// Eat touch, nothing should be going on
				return true;
		    }
		});
		
		addCancelDownloadButton(progressViewLayout);
		
		return progressViewLayout;
	}

	/**
	 * Downloads one ".webm" path into the app files directory on a background thread, while the
	 * UI-thread callbacks show progress in the overlay and restore the buttons. activity, view and
	 * relativeLayoutContainer are refreshed by onAttach, so progress can reach a screen built
	 * after the task started.
	 */
	public class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private int currentProgress = 0;
        private int tab;
        private int index;
        private RelativeLayout relativeLayoutContainer;
        private String urlBeingDownloaded;
        LVAVideosTabInterface videosTab;
        private View view;
        private Activity activity;
        
        /**
         * Captures the fragment's activity, view, container and tab interface at construction;
         * getActivity must not be null at this point.
         */
        public DownloadTask(Context context) {
            this.context = context;        
            relativeLayoutContainer = (RelativeLayout) getActivity().findViewById(LVAConstants.FRAGMENT_CONTAINER);
            this.videosTab = videosTabInterface;
            this.view = getView();
            this.activity = getActivity();
        }

        /**
         * Returns null on success or when cancelled, and a message string on any error, which
         * onPostExecute logs. The partial wake lock keeps the CPU running for the whole transfer
         * and is released in the finally block on every exit path.
         */
        @Override
        protected String doInBackground(String... sUrl) {
            // Take CPU lock to prevent CPU from going off if the user 
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"sleeplock");
            wl.acquire();

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                Log.d("BRIDENO", "LVAListViewTab doInBackground(" + sUrl[0] + ")");
                // The server is asked for a signed form of the path; the unsigned path is what
                // gets stored in urlBeingDownloaded and fileLengths.
                URL url = new URL(LVATabUtilities.generateSignedUrl(sUrl[0]));
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                Log.d("BRIDENO", "LVAListViewSubChapterTab connection.getResponseCode() - " + connection.getResponseCode());
                
                // Expect HTTP 200 OK, so we don't mistakenly save error report 
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();

                // This will be useful to display download percentage might be -1: server did not report the length
                urlBeingDownloaded = sUrl[0];
                Log.d("BRIDENO", "urlBeingDownloaded - " + urlBeingDownloaded);
                int fileLength = connection.getContentLength();
                fileLengths.put(urlBeingDownloaded, fileLength);
                // The tab interface receives the size before any bytes arrive, keyed by the same
                // unsigned path.
                this.videosTab.updateFileSize(urlBeingDownloaded, fileLength);
 
                // Download the file
                input = connection.getInputStream();

				String filePath;				

				// App internal files
				filePath = context.getFilesDir() + "/" + videoToPlay.getDisplayName().replaceAll("\\s+","") + ".mp4";

				output = new FileOutputStream(filePath);
 
                // Data is copied in 4096-byte chunks until read returns -1 at end of stream.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Allow canceling with back button
                    if (isCancelled()) {
                        return null;
                    }
                    total += count;
                    // Publishing the progress...
                    if (fileLength > 0) // Only if total length is known
                        publishProgress((int) ((float) total / fileLength * 100.0F));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                // Close failures are ignored so that the disconnect and wake lock release below
                // still run.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
            wl.release();
            }
            return null;
        }
 
        /**
         * Runs on the UI thread before the transfer starts. An existing overlay is reset to 0,
         * made visible, then removed and re-added, because a RelativeLayout draws its last child
         * on top; otherwise a new overlay is added to this fragment's root view.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            RelativeLayout progressViewContainer = (RelativeLayout) getActivity().findViewById(LVAConstants.PROGRESS_VIEW);
            if (progressViewContainer != null) {
            	Log.d("BRIDENO", "Progress view already exists!");
            	progressBar.setProgress(0);
            	progressViewContainer.setVisibility(View.VISIBLE);
            	// Make sure that the progress view layout is on top!
            	// Remove and re-add, this is the "top"...
            	ViewGroup parent = (ViewGroup) progressViewContainer.getParent();
            	parent.removeView(progressViewContainer);
            	parent.addView(progressViewContainer);

            } else {
                Log.d("BRIDENO", "Creating new progress view");
                RelativeLayout progressViewLayout = createProgressViewLayout(mainActivity);
				((RelativeLayout) getView()).addView(progressViewLayout);
            }
        }
 
        /**
         * AsyncTask does not call onPostExecute after a cancel, so this is the only place a
         * cancelled task leaves the list.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            downloadTasks.remove(this);
        }

        /**
         * Updates the overlay only while the selected video's name stem is part of the path being
         * downloaded. If the stored activity has no overlay, as on a screen built after the task
         * began, a new overlay is created in that screen's container and set to the current
         * percentage.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // This placeholder stays when videoToPlay is null, so the containment check fails and
            // no overlay is touched.
            String videoBeingDisplayedFilename = "videoBeingDisplayedIsNull";
	        try {
	        	videoBeingDisplayedFilename = videoToPlay.getFilename().substring(0, videoToPlay.getFilename().length()-4);
	        } catch (NullPointerException e) {}
        	
            // currentProgress only suppresses repeated log lines for the same percentage.
            if (progress[0] != currentProgress) {
				Log.d("BRIDENO", "Progress - " + progress[0]);
				currentProgress = progress[0];
            }

			// Check to see that the video currently being displayed is the video being downloaded
            // If the activity (screen) hasn't changed, or the screen has changed and the video being displayed is also the video being downloaded
            if (videoBeingDisplayedFilename != null && urlBeingDownloaded.contains(videoBeingDisplayedFilename) && !isCancelled()) {
            	
            	// Check to see if the progressViewContainer exists. If it doesn't, then we're on another screen
            	// and the progressViewContainer WAS on the previous screen.
            	RelativeLayout progressViewContainer=null;
                try {
                	// A null activity throws here and is caught, leaving the container null.
                	progressViewContainer = (RelativeLayout) activity.findViewById(LVAConstants.PROGRESS_VIEW);
                } catch (NullPointerException e) {
        			// This view may not exist on this screen
        			Log.d("BRIDENO", "LVAListViewSubChapterTab progressViewContainer is null, do nothing");
                }
            	
            	if (progressViewContainer == null) {
            		Log.d("BRIDENO", "Setting up new progressViewContainer");
                    try {
						RelativeLayout relativeLayoutContainer = (RelativeLayout) activity.findViewById(LVAConstants.FRAGMENT_CONTAINER);
						progressViewContainer = createProgressViewLayout(relativeLayoutContainer.getContext());
	                	relativeLayoutContainer.addView(progressViewContainer);
	                	
	                	// Force progress bar update so it isn't empty
	                	progressBar.setIndeterminate(false);
	                	progressBar.setProgress(progress[0]);
                    } catch (NullPointerException e) {
                    	Log.d("BRIDENO", "Waiting and hoping getView stops returning null...");
                    	e.printStackTrace();
                    }
            	} else {
            		// Just show progress
                    ProgressBar progressBar = (ProgressBar) activity.findViewById(LVAConstants.PROGRESS_BAR);

                    progressBar.setProgress(progress[0]);
                    
                    if (activity.findViewById(LVAConstants.CANCEL_BUTTON) == null) {            
                        Log.d("BRIDENO", "Need to add cancel button");
                        RelativeLayout relativeLayoutContainer = (RelativeLayout) activity.findViewById(LVAConstants.FRAGMENT_CONTAINER);
                    }
            	}
            }
            
        }
 
        /**
         * Removes the task first, so downloadInProgress is false for anything the UI does next.
         * Play buttons are rebuilt and the cancel button removed only when the selected video's
         * stem matches the finished path; the overlay is hidden either way.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.d("BRIDENO", "onPostExecute");
            downloadTasks.remove(this);
            if (result == null)      
            {
                // A null result means the copy loop reached end of stream.
                Toast.makeText(context, LVATabUtilities.getLocalizedString(getString(R.string.download_complete)), Toast.LENGTH_LONG).show();
                Log.d("BRIDENO", "Download complete!");
            } else {           
                Log.d("BRIDENO", "Download error: " + result);
            }

			// Get the current video being displayed so that we don't cause a null pointer exception
            String videoBeingDisplayedFilename = "";
	        try {
	        	videoBeingDisplayedFilename = videoToPlay.getFilename();
		        Log.d("BRIDENO", "videoBeingDisplayedFilename - " + videoBeingDisplayedFilename);
	        } catch (NullPointerException e) {}
            
            // Check to see that the video currently being displayed is the video being downloaded
            // If the activity (screen) hasn't changed, or the screen has changed and the video being displayed is also the video being downloaded
            if (videoBeingDisplayedFilename != null && videoBeingDisplayedFilename.length() >= 4 && urlBeingDownloaded != null
            		&& urlBeingDownloaded.contains(videoBeingDisplayedFilename.substring(0, videoBeingDisplayedFilename.length()-4)) && !isCancelled()) {
            
            
        	RelativeLayout relativeLayoutContainer = (RelativeLayout) mainActivity.findViewById(LVAConstants.FRAGMENT_CONTAINER);
    		addPlayButtons(relativeLayoutContainer);
			removeCancelButton();
            }

			try {
				// Hide the progress view because we're reusing it
				RelativeLayout progressViewContainer = (RelativeLayout) mainActivity.findViewById(LVAConstants.PROGRESS_VIEW);
				progressViewContainer.setVisibility(View.GONE);
			} catch (NullPointerException e) {
				// The progress view may not exist
			}
            
           
        }
    }

	// Change which video is shown
	public static void setVideoToPlay(LVAVideo video) {
		videoToPlay = video;
	}
	
	// The onIabPurchaseFinished method is called when a purchase window is closed,
	// either due to cancellation or confirmed purchase
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener
		= new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, 
		   Purchase purchase) {
		   Log.d("BRIDENO", "purchaseFinishedListener");
		   Log.d("BRIDENO", "purchase.getSku() - " + purchase.getSku());
		   Log.d("BRIDENO", "videoToPlay.getProductId().toLowerCase() - " + videoToPlay.getProductId().toLowerCase());
		   
		   if (result.isFailure()) {
		      Log.d("BRIDENO", "Failure response " + result.getResponse()
					  + " with message - " + result.getMessage());
		      return;
		   }
		   else if (purchase.getSku().equalsIgnoreCase(videoToPlay.getProductId().toLowerCase())) {
		      // Purchased this product
			  Log.d("BRIDENO", "LVAListViewSubChapterTab Purchase Result");
			  Log.d("BRIDENO", "Response - " + result.getResponse());
			  Log.d("BRIDENO", "Message - " + result.getMessage());
		      
			  if (result.isSuccess()) 
			  {
				  new AlertDialog.Builder(mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				  .setTitle(LVATabUtilities.getLocalizedString(getString(R.string.purchase_successful)))
				  .setMessage(LVATabUtilities.getLocalizedString(getString(R.string.press_download_for_offline_viewing)))
				  .setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int which) {
				 			// The flag is set only on OK, so until then a grid tap still starts a
				 			// new purchase flow.
				 			purchasedThisProduct = true;
				 			
				 			// Get rid of existing content
				 			removeButtons();
				 			
				 			// Show new purchase buttons
       			        	RelativeLayout relativeLayoutContainer = (RelativeLayout) mainActivity.findViewById(LVAConstants.FRAGMENT_CONTAINER);
       			        	addPlayButtons(relativeLayoutContainer);
				         }
				  })
				  .show();	
			  }
		   }
		   else if (purchase.getSku().equalsIgnoreCase(videoToPlay.getParentProductId().toLowerCase())) {
		      // Purchased parent product
		      Log.d("BRIDENO", "LVAListViewSubChapterTab Parent Product Purchase Result");
			  Log.d("BRIDENO", "Response - " + result.getResponse());
			  Log.d("BRIDENO", "Message - " + result.getMessage());
		      
			  if (result.isSuccess()) 
			  {
				  new AlertDialog.Builder(mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				  .setTitle(LVATabUtilities.getLocalizedString(getString(R.string.purchase_successful)))
				  .setMessage(LVATabUtilities.getLocalizedString(getString(R.string.press_download_for_offline_viewing)))
				  .setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int which) {
				 			purchasedParentProduct = true;
				 			
				 			// Get rid of existing content
				 			removeButtons();
				 			
				 			// Show new purchase buttons
				 			RelativeLayout relativeLayoutContainer = (RelativeLayout) mainActivity.findViewById(LVAConstants.FRAGMENT_CONTAINER);
				 			addPlayButtons(relativeLayoutContainer);
				         }
				  })
				  .show();	
			  }	  
		   } else { 
				new AlertDialog.Builder(mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(LVATabUtilities.getLocalizedString(getString(R.string.purchase_not_successful)))
				.setMessage(LVATabUtilities.getLocalizedString(getString(R.string.please_try_again)))
				.setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int which) {
				         }
				})
				.show();
		   }
		}
	};
	
	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	   public void onQueryInventoryFinished(IabResult result,
	      Inventory inventory) {
		   Log.d("BRIDENO", "Query inventory finished.");
	      // This step may take a while. If the helper or the video is already gone, return.
		  if (iabHelper == null) return;
		  // With no selected video nothing happens, so a query that ends before any selection adds
		  // no buttons.
		  if (videoToPlay == null) return;

		  if (result.isFailure()) {
		     Log.d("BRIDENO", "Failed to query inventory: " + result);
		     return;
		  }
		  else {
			 Log.d("BRIDENO", "Query inventory was successful.");
			 Purchase individualProductPurchase = inventory.getPurchase(videoToPlay.getProductId().toLowerCase());
	
		     // Check the developer payload of the purchase
		     purchasedThisProduct = (individualProductPurchase != null && verifyDeveloperPayload(individualProductPurchase));			 		     
			 
			 Purchase parentProductPurchase = inventory.getPurchase(videoToPlay.getParentProductId().toLowerCase());

		     // Check the developer payload of the purchase
		     purchasedParentProduct = (parentProductPurchase != null && verifyDeveloperPayload(parentProductPurchase));
		     
		     Log.d("BRIDENO", "ProductId - " + videoToPlay.getProductId().toLowerCase());
		     Log.d("BRIDENO", "ParentProductId - " + videoToPlay.getParentProductId().toLowerCase());
			 Log.d("BRIDENO", "This video has " + (purchasedThisProduct ? "been purchased" : "NOT been purchased"));
			 Log.d("BRIDENO", "Parent video has " + (!purchasedParentProduct ? "NOT been purchased" : "been purchased")); 
			 
			 // If this player has NOT been purchased
		     if (!purchasedThisProduct && !purchasedParentProduct) {		 		    	 
		    	 // Check to see if they own other videos from the same module
		    	 for (int i = 0; i < videosTabInterface.videoCount(); i++) {
		    		 if (i != indexOfVideoToPlay) {
		    			 LVAVideo otherVideo = videosTabInterface.getVideo(i);
			 		     Purchase purchase = inventory.getPurchase(otherVideo.getProductId().toLowerCase());
						 if (purchase != null && verifyDeveloperPayload(purchase)) {
							purchasedOtherIndividualProducts = true;
						 }		    			 
		    		 }
		    	 }
		     }			 			     
	      }
		  
		  // Don't replace the buttons while this video is downloading
		  if (!downloadInProgressForVideoToPlay()) {
	           // Get the relative layout container where we'll add views
			   RelativeLayout relativeLayoutContainer = (RelativeLayout) mainActivity.findViewById(LVAConstants.FRAGMENT_CONTAINER);
		
			   // User hasn't purchased this video or its parent product,
			   // show purchase buttons
			   if (!purchasedThisProduct && !purchasedParentProduct) {
				  // Unowned videos get the purchase-side group; owned ones get play buttons built
				  // from their download status.
				  removeButtons();
	       		  addPreviewButtons(relativeLayoutContainer);
			   } else { // The user has purchased this video or its parent product
				  // Show play buttons
				  removeButtons();
				  addPlayButtons(relativeLayoutContainer);
				  
				  // When an overlay already exists, it is reset to 0, shown and moved to the top
				  // by removing and re-adding it.
				  RelativeLayout progressViewContainer = (RelativeLayout) mainActivity.findViewById(LVAConstants.PROGRESS_VIEW);
	               if (progressViewContainer != null) {
	            	   Log.d("BRIDENO", "Progress view already exists!");
	            	   progressBar.setProgress(0);
	            	   progressViewContainer.setVisibility(View.VISIBLE);
	            	   
	      	    	   // Move the view to the top.
	      	    	   ViewGroup parent = (ViewGroup) progressViewContainer.getParent();
	      	    	   parent.removeView(progressViewContainer);
	      	    	   parent.addView(progressViewContainer);

	               }
			   }
		   }
	   }
	};
	
	boolean verifyDeveloperPayload(Purchase p) {
	   p.getDeveloperPayload();
	   // The payload is not checked, every purchase is accepted
	   return true;
	}

	/**
	 * Labels are matched case-insensitively by equality for preview, purchase, download and
	 * details actions, while delete and cancel use case-sensitive substring checks for "elete" and
	 * "ancel"; the "Cancel" button made by addCancelDownloadButton reaches the last branch.
	 */
	@Override
	public void processButtonTouch(String buttonThatHasBeenTouched) {
		Log.d("BRIDENO", "LVAGridViewSubChapterTab buttonTouched() - " + buttonThatHasBeenTouched);
		if (buttonThatHasBeenTouched.equalsIgnoreCase("Free Preview") | buttonThatHasBeenTouched.equalsIgnoreCase("Intro Video")) {
			playFreePreviewVideo();
		} else if (buttonThatHasBeenTouched.equalsIgnoreCase("Purchase")) {
		    if (iabHelper != null)
		    	iabHelper.flagEndAsync();
		    // Buys the selected video alone; purchaseFinishedListener compares the returned SKU
		    // with this same lower-cased id.
		    iabHelper.launchPurchaseFlow (mainActivity,
		       		videoToPlay.getProductId().toLowerCase(), 10001,
		       		purchaseFinishedListener, "");
		} else if (buttonThatHasBeenTouched.equalsIgnoreCase("Purchase All")) {
			if (iabHelper != null)
				iabHelper.flagEndAsync();
			// Buys the parent product, which the inventory listener treats as owning every video
			// under it.
			iabHelper.launchPurchaseFlow (mainActivity,
					videoToPlay.getParentProductId().toLowerCase(), 10001,
					purchaseFinishedListener, "");
		} else if (buttonThatHasBeenTouched.equalsIgnoreCase("Refresh download") || buttonThatHasBeenTouched.equalsIgnoreCase("Download")) {
			downloadVideo();
		} else if (buttonThatHasBeenTouched.equalsIgnoreCase("Details")) {
			WebView webView = new WebView(getActivity());
			// A base URL in the app's drawable resources lets relative image references in the
			// HTML description load from those resources.
			webView.loadDataWithBaseURL("file:///android_res/drawable/", videoToPlay.getDescription(), "text/html", "UTF-8", null);
			webView.setBackgroundColor(Color.TRANSPARENT);
			new AlertDialog.Builder(mainActivity)
			.setTitle(LVATabUtilities.getLocalizedString(getString(R.string.details)))
			.setView(webView)
			.setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.close)), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    }
			})
			.show();
		} else if (buttonThatHasBeenTouched.contains("elete")) {    			 
	    	 new AlertDialog.Builder(mainActivity)
            .setTitle(LVATabUtilities.getLocalizedString(getString(R.string.are_you_sure_delete_video)))
            .setMessage(LVATabUtilities.getLocalizedString(getString(R.string.you_will_still_able_download_after_deleted)))
            .setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.yes_delete)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
        			// Get rid of existing content
        			videoToPlay.deleteVideo(getActivity());
        			// After deletion the status is no longer downloaded, so addPlayButtons drops
        			// the delete label and keeps the download one.
        			removeButtons();
        			
       				// Show new play buttons
       				RelativeLayout relativeLayoutContainer = (RelativeLayout) mainActivity.findViewById(LVAConstants.FRAGMENT_CONTAINER);
       				addPlayButtons(relativeLayoutContainer);
                }
            })
            .setNegativeButton(LVATabUtilities.getLocalizedString(getString(R.string.cancel)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Nothing
                }
            })
            .show();
		} else if (buttonThatHasBeenTouched.contains("ancel")) {
			cancelDownload();
		}
	}
}
