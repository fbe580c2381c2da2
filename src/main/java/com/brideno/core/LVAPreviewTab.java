/*
 * Shows a purchasable video as a tab. It loads the tab's video list and layout properties, asks
 * the in-app billing helper whether the current product is owned, and builds the unowned view: a
 * thumbnail that plays the preview, an HTML description and a purchase button. When the inventory
 * query or the purchase flow reports ownership, setUpViewWhenPurchased rewires the same views to
 * play, stream, download or delete. Downloads run in the inner DownloadTask and are tracked in a
 * static list. Static fields (the video index, the progress flag and the refresh flags) are shared
 * by every instance and every task.
 */
package com.brideno.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brideno.core.inappbilling.util.IabHelper;
import com.brideno.core.inappbilling.util.IabResult;
import com.brideno.core.inappbilling.util.Inventory;
import com.brideno.core.inappbilling.util.Purchase;
import com.brideno.refactor.navigator.FullScreenNavigator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LVAPreviewTab extends LVAFragment implements android.media.MediaPlayer.OnPreparedListener, View.OnTouchListener{

	/**
	 * Video used for the action bar title in onResume, for download state checks and for deletion;
	 * it must be set before this fragment resumes.
	 */
	public static LVAVideo videoToPlay;
	/**
	 * Receives the byte count that DownloadTask reads from the HTTP response.
	 */
	public static LVAVideosTabInterface videosTabInterface;
	
	/**
	 * Filled in onCreateView from either the small-device keys or the other key set, depending on
	 * the device size category.
	 */
	double paneLeftMargin, paneTopMargin, paneWidth, paneHeight,
	buttonsLeftMargin, buttonsTopMargin, buttonsWidth, buttonsHeight;
	
	MediaController controller;
	
	/**
	 * Selects the per-tab files: tab 3 reads "tab3data" and "properties_tab3_submenu0", so
	 * setTabPosition must run before onCreateView.
	 */
	int tabNumber;
	
	private LVAVideo[] videos;
	
	private final String videoBackground	= "";	

	/**
	 * Set only by onQueryInventoryFinishedHandler.
	 */
	Boolean purchased = false;
	/**
	 * Together these make onResume refresh the fragment once per visit: onResume sets both before
	 * refreshing, and onPause clears TAB_REFRESHED only when no refresh is underway.
	 */
	private static Boolean TAB_REFRESHED = false, TAB_IN_MIDDLE_OF_REFRESH		= false;
	/**
	 * Static, so setIndexOfVideoToShow changes the index for every instance and for running
	 * DownloadTasks comparing against it.
	 */
	static int indexOfVideoToShow										= 0;
	/**
	 * Every task created by downloadVideo is added here and none is removed, so cancelDownload
	 * reaches every task started in this process.
	 */
	static ArrayList<DownloadTask> downloadTasks						= new ArrayList<DownloadTask>();
	/**
	 * Gates progress bar updates: set true by onResume and downloadVideo, false by onStop and
	 * cancelDownload.
	 */
	static Boolean showDownloadProgress 								= false;
	
	public static Map<String, String> viewProperties					= new HashMap<String, String>();
	
	
	/**
	 * Order matters here: videos and viewProperties must be loaded before the view is built,
	 * because setUpViewWhenUnpurchased indexes videos and reads color keys from viewProperties. A
	 * missing layout key makes Double.parseDouble throw a NullPointerException.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Log.d("BRIDENO", "LVAPreviewTab onCreateView");
		
		videos = LVATabUtilities.readVideoVariables("tab" + tabNumber + "data");

		controller	= new MediaController(this.getActivity());

		viewProperties	= LVATabUtilities.readPropertiesFile("properties_tab" + tabNumber + "_submenu0");
		
		if (LVATabUtilities.getDeviceSizeCategory().equals("small")) {
			paneLeftMargin		= Double.parseDouble(viewProperties.get("ContentXiPhone"));
			paneTopMargin		= Double.parseDouble(viewProperties.get("ContentYiPhone"));
			paneWidth			= Double.parseDouble(viewProperties.get("ContentWidthiPhone"));
			paneHeight			= Double.parseDouble(viewProperties.get("ContentHeightiPhone"));
			buttonsLeftMargin	= Double.parseDouble(viewProperties.get("ButtonsXiPhone"));
			buttonsTopMargin	= Double.parseDouble(viewProperties.get("ButtonsYiPhone"));
			buttonsWidth		= Double.parseDouble(viewProperties.get("ButtonsWidthiPhone"));
			buttonsHeight		= Double.parseDouble(viewProperties.get("ButtonsHeightiPhone"));
		}
		else {
			paneLeftMargin		= Double.parseDouble(viewProperties.get("ContentXiPad"));
			paneTopMargin		= Double.parseDouble(viewProperties.get("ContentYiPad"));
			paneWidth			= Double.parseDouble(viewProperties.get("ContentWidthiPad"));
			paneHeight			= Double.parseDouble(viewProperties.get("ContentHeightiPad"));
			buttonsLeftMargin	= Double.parseDouble(viewProperties.get("ButtonsXiPad"));
			buttonsTopMargin	= Double.parseDouble(viewProperties.get("ButtonsYiPad"));
			buttonsWidth		= Double.parseDouble(viewProperties.get("ButtonsWidthiPad"));
			buttonsHeight		= Double.parseDouble(viewProperties.get("ButtonsHeightiPad"));			
		}
		
		LVATabUtilities.getAppProperty("GooglePlayPublicKey");

		// The inventory query completes asynchronously, so the unowned view is returned first and
		// may be switched to the owned view later through gotInventoryListener.
		queryInventory();
		
		
		return setUpViewWhenUnpurchased(inflater, container);
	}
	
	
	/**
	 * Restores the app name as the title. TAB_REFRESHED is cleared only when no refresh is in
	 * flight, so the next ordinary resume refreshes again.
	 */
	@Override
	public void onPause() {
		super.onPause();

		this.getActivity().getActionBar().setTitle(LVATabUtilities.getLocalizedString(getString(R.string.app_name)));

		if(!TAB_IN_MIDDLE_OF_REFRESH) {
			TAB_REFRESHED = false;
		}
		
	}
	
	/**
	 * Swaps the extension for "webm" with a plain substring replace, so "clip.mp4" becomes
	 * "clip.webm" and every other occurrence of "mp4" or "m4v" in the name is replaced too.
	 */
	public void playPreviewVideo() {

		
		Log.d("BRIDENO", "playPreviewVideo");
		
		Intent intent = new Intent(this.getActivity(), LVATabUtilities.WatchVideoClass);

		intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE", videos[indexOfVideoToShow].getPreviewVideo().replace("m4v", "webm").replace("mp4", "webm"));
		intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", "0");
		startActivity(intent);
		
	}
	
	/**
	 * Streams from a signed URL built from the video's filename with the same webm substitution,
	 * starting at time "0".
	 */
	public void streamVideo() {

		Log.d("BRIDENO", "streamVideo()");
		
		Intent intent = new Intent(this.getActivity(), LVATabUtilities.WatchVideoClass);

		intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE", LVATabUtilities.generateSignedUrl(videos[indexOfVideoToShow].getFilename().replace("m4v", "webm").replace("mp4", "webm")));
		intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", "0");

		
		startActivity(intent);
		
		Log.d("BRIDENO", "Index - " + indexOfVideoToShow);
		Log.d("BRIDENO", "Video Filename - " + videos[indexOfVideoToShow].getFilename());
		Log.d("BRIDENO", "streamVideo intent should have started");
	}
	
	/**
	 * Plays the local copy at filesDir plus the display name with all whitespace removed plus
	 * ".mp4"; "My Video" gives ".../MyVideo.mp4".
	 */
	public void playVideoFromFile() {
		
		Intent intent = new Intent(this.getActivity(), LVATabUtilities.WatchVideoClass);

		intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE", this.getActivity().getFilesDir() + "/" + videos[indexOfVideoToShow].getDisplayName().replaceAll("\\s+", "") + ".mp4");
		intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", "0");
		
		startActivity(intent);

	}
	
	/**
	 * If any tracked task is still running, a notice dialog is shown, but control falls through
	 * and the new task is started either way. AsyncTask.execute uses the default serial executor,
	 * so the new task waits until the running one finishes.
	 */
	public void downloadVideo() {

		Boolean downloadInProgress = false;
		for(int i=0; i<downloadTasks.size(); i++) {
			if(downloadTasks.get(i).getStatus() == AsyncTask.Status.RUNNING){
				downloadInProgress = true;
			}
		}
		
		if(downloadInProgress) {
			new AlertDialog.Builder(this.getActivity())
			.setTitle(LVATabUtilities.getLocalizedString(getString(R.string.another_download_in_progress)))
			.setMessage(LVATabUtilities.getLocalizedString(getString(R.string.download_will_start_when_other_download_complete)))
			.setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					// do nothing
				}
			})
			.show();				
		}
		
		// The task is appended before it executes, so cancelDownload can reach it from the moment
		// it starts.
		DownloadTask thisDownloadTask = new DownloadTask(this.getActivity());
		downloadTasks.add(thisDownloadTask);
		
		downloadTasks.get(downloadTasks.size()-1).execute(LVATabUtilities.generateSignedUrl(videos[indexOfVideoToShow].getFilename().replace("m4v", "webm").replace("mp4", "webm")));
		showDownloadProgress = true;
	}
	
	/**
	 * Toggles the media controller on each touch. Returning false leaves the event unconsumed, so
	 * other handlers still receive it.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent ) {
		if (controller.getVisibility() == View.VISIBLE) {
			controller.setVisibility(View.GONE);
		} else {
			controller.setVisibility(View.VISIBLE);
		}
		return false;
	}


	/**
	 * Downloads the current video into app storage, reports progress to the tab's progress bar,
	 * and turns the purchase button into a Delete button when it finishes.
	 */
	public class DownloadTask extends AsyncTask<String, Integer, String> {

		/**
		 * Captured from indexOfVideoToShow once the server answers 200, so progress is drawn only
		 * while the user still views that same video.
		 */
		private int index;
		private int progress = 0;

		/**
		 * Initialised from the fragment's view when the task is built; onResume replaces it on
		 * every tracked task so that UI updates reach the current view.
		 */
		private View tab = getView();

		public DownloadTask(Context context) {
		}

		/**
		 * Returns null on success or cancellation and a message string on failure. onPostExecute
		 * shows that message in a toast.
		 */
		@Override
		protected String doInBackground(String... sUrl) {
			PowerManager pm = (PowerManager) tab.getContext().getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen is off. The finally block
			// releases it on every exit path, including the early returns.
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wl.acquire();

			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// A non-200 status ends the download with text such as "Server returned HTTP 403
				// Forbidden", and no file is opened.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP " + connection.getResponseCode()
							+ " " + connection.getResponseMessage();
				}

				index = indexOfVideoToShow;

				// getContentLength returns -1 when the server sends no length. In that case the
				// file size is still stored as -1, and the fileLength > 0 check below suppresses
				// progress updates.
				int fileLength = connection.getContentLength();
				videos[index].setFileSize(fileLength);
				videosTabInterface.updateFileSize(sUrl[0], fileLength);

				input = connection.getInputStream();
				// The target name is the S3 filename with all whitespace removed, and it is
				// written under filesDir.
				output = new FileOutputStream(tab.getContext().getFilesDir() + "/" + videos[index].getS3Filename().replaceAll("\\s+", ""));
				Log.d("BRIDENO", "Writing file to - " + tab.getContext().getFilesDir() + "/" + videos[index].getS3Filename().replaceAll("\\s+", ""));

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					
					// Cancellation is checked once per 4096-byte chunk. When a task is cancelled,
					// AsyncTask calls onCancelled instead of onPostExecute, so no toast is shown.
					if (isCancelled()) {
						return null;
					}
					total += count;
					// publishing the progress....
					if (fileLength > 0) {
						// The percentage is computed in float: 2,048,000 of 8,192,000 bytes gives
						// 25.
						publishProgress((int) ((float) total / fileLength * 100.0F));
					}
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any exception, including a malformed URL or an I/O failure, becomes its
				// toString() as the task result.
				return e.toString();
			} finally {
				// Output is closed before input, and close failures are ignored so that the
				// disconnect and the wake lock release still run.
				try {
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException ignored) {
				}

				if (connection != null) {
					connection.disconnect();
				}
				wl.release();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			((ViewGroup) tab.findViewById(R.id.tabProgressViewLayout)).setVisibility(View.VISIBLE);

			final Button cancelDownloadButton = ((Button) tab.findViewById(R.id.tabCancelButton));
			cancelDownloadButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancelDownload();
				}
			});
		}
		
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            try {
            	if (progress[0] > this.progress) {
            		Log.d("BRIDENO", "Progress - " + progress[0]);
            		this.progress = progress[0];
            	}
            	
				if (showDownloadProgress == true && index == indexOfVideoToShow) {
					((ViewGroup) tab.findViewById(R.id.tabProgressViewLayout)).setVisibility(View.VISIBLE);
					((ProgressBar) tab.findViewById(R.id.tabProgressBar)).setProgress(progress[0]);

					// The cancel listener is rebound on each update because onResume may have
					// swapped in a new view whose button has no listener yet.
					final Button cancelDownloadButton = ((Button) tab.findViewById(R.id.tabCancelButton));
					cancelDownloadButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							cancelDownload();
						}
					});
				}
            } catch (Exception e) {
            	e.printStackTrace();
            }

        }

		@Override
		protected void onPostExecute(String result) {
			
			
			try {
				if (result != null) {
					Toast.makeText(tab.getContext(), LVATabUtilities.getLocalizedString(getString(R.string.download_error)) +":"+ result, Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(tab.getContext(), LVATabUtilities.getLocalizedString(getString(R.string.download_complete)), Toast.LENGTH_LONG).show();
				}

				((ViewGroup) tab.findViewById(R.id.tabProgressViewLayout)).setVisibility(View.GONE);


				Button purchaseButton = (Button) tab.findViewById(R.id.purchaseButton);
				purchaseButton.setText(LVATabUtilities.getLocalizedString("Delete"));
				purchaseButton.setTextColor(Color.parseColor("#FFFFFF"));
				purchaseButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog is built only while the activity exists and is not finishing,
						// because AlertDialog needs a live activity window.
						if (getActivity() != null && !getActivity().isFinishing()) {
							new AlertDialog.Builder(getActivity())
							.setTitle(LVATabUtilities.getLocalizedString(getString(R.string.are_you_sure)))
							.setMessage(LVATabUtilities.getLocalizedString(getString(R.string.this_video_will_be_deleted)))
							.setNegativeButton(LVATabUtilities.getLocalizedString(getString(R.string.yes_delete)), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) { 
									// Deletes through the static videoToPlay, then turns the
									// button back into a Download button that calls downloadVideo.
									videoToPlay.deleteVideo(getActivity());

									Button downloadButton = (Button) getView().findViewById(R.id.purchaseButton);
									downloadButton.setText(LVATabUtilities.getLocalizedString(getString(R.string.download)));
									downloadButton.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											downloadVideo();
										}
									});
									
								}
							})
							.setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.cancel)), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {  
									// do nothing
								}
							})
							.show();				
						}
					}
				});
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Cancels every tracked task with interruption, not only this one. It then hides the
		 * progress layout and stops further progress drawing until onResume or downloadVideo sets
		 * the flag again.
		 */
		public void cancelDownload() {
			for(int i=0; i<downloadTasks.size(); i++){
				downloadTasks.get(i).cancel(true);
			}
			
			showDownloadProgress = false;
			((ViewGroup) tab.findViewById(R.id.tabProgressViewLayout)).setVisibility(View.GONE);
		}
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
	}

	/**
	 * Sets the title from videoToPlay and points all tasks at the new view. On the first resume
	 * both refresh flags are false, so they are set and the fragment is refreshed. If that refresh
	 * resumes this fragment again, TAB_REFRESHED is already true, so only the in-progress flag is
	 * cleared and no second refresh happens.
	 */
	@Override
	public void onResume() {
		
		Log.d("BRIDENO", "LVAPreviewTab onResume()");
		super.onResume();
		showDownloadProgress = true;

		this.getActivity().getActionBar().setTitle(videoToPlay.getDisplayName());

		for(int i=0; i<downloadTasks.size(); i++){
			downloadTasks.get(i).tab = this.getView();
		}


		if (TAB_REFRESHED || TAB_IN_MIDDLE_OF_REFRESH) {
			TAB_IN_MIDDLE_OF_REFRESH = false;
		}
		else {

			TAB_REFRESHED = true;
			TAB_IN_MIDDLE_OF_REFRESH = true;

			FullScreenNavigator.refreshFragment(this);
		} 
	}
	
	/**
	 * Ignores failed purchases. On success it confirms the purchase and rebuilds the view only
	 * when the SKU equals the current video's product id in lower case.
	 */
	IabHelper.OnIabPurchaseFinishedListener				purchaseFinishedListener	= new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("BRIDENO", "purchaseFinishedListener");
			if (result.isFailure()) {
				return;
			}

			if(purchase.getSku().equals(videos[indexOfVideoToShow].getProductId().toLowerCase()) && result.isSuccess()) {
				new AlertDialog.Builder(getActivity())
				.setTitle(LVATabUtilities.getLocalizedString(getString(R.string.purchase_successful)))
				.setMessage(LVATabUtilities.getLocalizedString(getString(R.string.press_download_for_offline_viewing)))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
						// do nothing
					}
				})
				.show();

				setUpViewWhenPurchased();
			}
		}
	};
	
	/**
	 * Forwards the inventory result to onQueryInventoryFinishedHandler.
	 */
	IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			onQueryInventoryFinishedHandler(result, inventory);
		}
	};
	
	/**
	 * On a failed query the view stays in its unowned state. On success, the view is switched only
	 * when the current product has a purchase that passes verifyDeveloperPayload.
	 */
	public void onQueryInventoryFinishedHandler(IabResult result, Inventory inventory) {
		Log.d("BRIDENO", "Query inventory finished.");

		if (result.isFailure()) {
			Log.d("BRIDENO", "Failed to query inventory: " + result);
			return;
		}

		Log.d("BRIDENO", "Query inventory was successful.");
		// The lookup uses the lowercased product id, which matches the lowercased SKU list sent by
		// queryInventory.
		Purchase purchase = inventory.getPurchase(videos[indexOfVideoToShow].getProductId().toLowerCase());
		purchased = (purchase != null && verifyDeveloperPayload(purchase));
		Log.d("BRIDENO", "Video has " + (purchased ? "been purchased" : "NOT been purchased"));

		if (purchased) {
			setUpViewWhenPurchased();
    	}
    }
	
    /**
     * Reads the payload but returns true for any purchase, so ownership depends only on the
     * inventory containing the SKU.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        return true;
    }
    
    public static void setIndexOfVideoToShow(int ndx) {
    	indexOfVideoToShow = ndx;
    }
    
    public int getIndexOfVideoToShow() {
    	return indexOfVideoToShow;
    }
    
	/**
	 * Stops progress drawing and hides the media controller whenever the fragment is no longer
	 * visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		showDownloadProgress = false;
		controller.setVisibility(View.GONE);
	}
	
	/**
	 * Inflates the preview layout and sizes it from screen dimensions. The title and thumbnail use
	 * LVATabUtilities.indexOfVideoToPlay, while the description and the purchase use
	 * indexOfVideoToShow.
	 */
	public View setUpViewWhenUnpurchased(LayoutInflater inflater, ViewGroup container) {
		Log.d("BRIDENO", "setUpViewWhenUnpurchased");
		
		int[] screenSize = LVAButtonGroup.getScreenSize(this.getActivity());
  		int displayWidth = screenSize[0];
  		int displayHeight = screenSize[1];
  		
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_preview_small, container, false);
		
		
		
		this.getActivity().getActionBar().setTitle("" + videos[LVATabUtilities.indexOfVideoToPlay].getDisplayName());
		
		LVATabUtilities.setUpTabBackground(rootView, viewProperties);	
				
		int leftOffset = 0;
		int topOffset = 0;
		int bottomOffset = 0;

		
		// In landscape on a 1920x1080 screen this gives left 48, top 54, bottom 108 and an outer
		// vertical margin of 27. In portrait on 1080x1920 it gives left 108, top 192 and bottom 0.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			leftOffset 		= (int) (displayWidth * 0.025);
			topOffset 		= (int) (displayHeight * 0.05);
			bottomOffset 	= (int) (displayHeight * 0.1);
			
			LinearLayout outerContentLayout = (LinearLayout) rootView.findViewById(R.id.previewTabLinearLayout);
			int outerContentMargin = (int) (displayHeight * 0.025);
			RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) outerContentLayout.getLayoutParams();
			relativeParams.setMargins(0, outerContentMargin, 0, outerContentMargin);
		}
		else {
			leftOffset 		= (int) (displayWidth * 0.1);
			topOffset 		= (int) (displayHeight * 0.1);

			
		}

		((RelativeLayout) rootView.findViewById(R.id.thumbnailRelativeLayout)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playPreviewVideo();
			}
		});
		
		ImageView thumbnailImageView = (ImageView) rootView.findViewById(R.id.thumbnail);

		Glide.with(LVATabUtilities.context).load(videos[LVATabUtilities.indexOfVideoToPlay].getThumbnail(this.getActivity())).fitCenter().into(thumbnailImageView);		

		RelativeLayout.LayoutParams thumbnailImageViewLayoutParams = (RelativeLayout.LayoutParams) thumbnailImageView.getLayoutParams();
		thumbnailImageViewLayoutParams.setMargins(leftOffset, topOffset, leftOffset, 0);
		
		RelativeLayout detailsPane = (RelativeLayout) rootView.findViewById(R.id.detailsPane);

		LinearLayout.LayoutParams detailsPaneLayoutParams = (LinearLayout.LayoutParams) detailsPane.getLayoutParams();
		detailsPaneLayoutParams.setMargins(leftOffset, bottomOffset, leftOffset, bottomOffset);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape the details pane is kept at least three quarters of the screen height
			// tall.
			detailsPane.setMinimumHeight((int) (displayHeight * 0.75));
		}
		
		int buttonContentHex	= Color.parseColor(viewProperties.get("ButtonContentHEX"));

		WebView webView = new WebView(this.getActivity());

		String contentHTML = videos[this.getIndexOfVideoToShow()].getDescription();

		// Fill the text size placeholders in the description HTML
		if (displayWidth < 1000) {
			contentHTML = contentHTML.replace("htmlTitleTextSize", "" + (int) Math.round(displayHeight * 0.07));
			contentHTML = contentHTML.replace("htmlBodyTextSize", "" + (int) Math.round(displayHeight * 0.037));
		}
		else {
			contentHTML = contentHTML.replace("htmlTitleTextSize", "" + (int) Math.round(displayHeight * 0.125));
			contentHTML = contentHTML.replace("htmlBodyTextSize", "" + (int) Math.round(displayHeight * 0.065));
		}
		// Passing null as the encoding leaves the WebView to use its default.
		webView.loadData(contentHTML, "text/html", null);
		RelativeLayout.LayoutParams webViewParams =	 new RelativeLayout.LayoutParams(
				   RelativeLayout.LayoutParams.MATCH_PARENT,
				   RelativeLayout.LayoutParams.WRAP_CONTENT);

		webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		webView.setLayoutParams(webViewParams);
		webView.setBackgroundColor(buttonContentHex);
		// Gives the WebView a fixed id so that other code can find it inside the details pane.
		webView.setId(LVAConstants.PANE_ID);
		detailsPane.addView(webView);
		
		Button purchaseButton = (Button) rootView.findViewById(R.id.purchaseButton);
		purchaseButton.setTextColor(Color.parseColor("#FFFFFF"));
		purchaseButton.setBackgroundColor(Color.parseColor(viewProperties.get("ButtonHEX")));
		
		// Clears any pending asynchronous billing operation, then starts the purchase with request
		// code 10001 and an empty payload. The result arrives in purchaseFinishedListener.
		purchaseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        		if (LVATabUtilities.iabHelper != null) LVATabUtilities.iabHelper.flagEndAsync();
    			LVATabUtilities.iabHelper.launchPurchaseFlow(getActivity(), videos[indexOfVideoToShow].getProductId().toLowerCase(), 10001, purchaseFinishedListener, "");
			}
		});
		
		return rootView;
	}
	
	/**
	 * Must be called before onCreateView, because tabNumber chooses the data and properties files.
	 */
	public void setTabPosition(int position) {
		tabNumber = position;
	}
	
	public int getTabPosition() {
		return tabNumber;
	}

	/**
	 * Rewires the existing views in place, so it needs getView() to be non-null, which holds only
	 * after onCreateView has returned.
	 */
	public void setUpViewWhenPurchased() {


		Log.d("BRIDENO", "setUpViewWhenPurchased");
		
		int[] screenSize = LVAButtonGroup.getScreenSize(this.getActivity());
  		int displayWidth = screenSize[0];
  		int displayHeight = screenSize[1];
		
		TextView playLabel = (TextView) getView().findViewById(R.id.previewLabel);		
		playLabel.setText(LVATabUtilities.getLocalizedString(getString(R.string.play)));
		
		((RelativeLayout) getView().findViewById(R.id.thumbnailRelativeLayout)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A video that is still downloading is streamed, a completed download plays from
				// file, and any other state streams.
				int videoDownloaded = videoToPlay.isDownloaded(getActivity());
					
				// 4: still downloading, 2: downloaded
				if (videoDownloaded == LVAConstants.VIDEO_DOWNLOADING) {
					Log.d("BRIDENO", "Streaming video because video is still downloading");
					streamVideo();
				}
				else if (videoDownloaded == LVAConstants.VIDEO_DOWNLOADED) {
					Log.d("BRIDENO", "Playing video from file");
					playVideoFromFile();
				}
				else {
					Log.d("BRIDENO", "Streaming video because video has never been downloaded");
					streamVideo();
				}
			}
		});


		final Button purchaseButton = (Button) getView().findViewById(R.id.purchaseButton);
		// The literal 2 is the downloaded state named in the comment above. Any other state,
		// including one still downloading, offers Download; a finished file offers Delete.
		if(videoToPlay.isDownloaded(getActivity()) != 2) {
			purchaseButton.setText(LVATabUtilities.getLocalizedString(getString(R.string.download)));
			purchaseButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					downloadVideo();
				}
			});
		}
		else {
			purchaseButton.setText(LVATabUtilities.getLocalizedString(getString(R.string.delete)));
			purchaseButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						new AlertDialog.Builder(getActivity())
						.setTitle(LVATabUtilities.getLocalizedString(getString(R.string.are_you_sure)))
						.setMessage(LVATabUtilities.getLocalizedString(getString(R.string.this_video_will_be_deleted)))
						.setNegativeButton(LVATabUtilities.getLocalizedString(getString(R.string.yes_delete)), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 
								videoToPlay.deleteVideo(getActivity());

								final Button downloadButton = (Button) getView().findViewById(R.id.purchaseButton);
								downloadButton.setText(LVATabUtilities.getLocalizedString(getString(R.string.download)));
								downloadButton.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										downloadVideo();
									}
								});
							}
						})
						.setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.cancel)), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {  
								// do nothing
							}
						})
						.show();				
				}
			});
		}
		
	}

    /**
     * Titles are matched case-insensitively against three labels; any other title does nothing.
     */
    public void processButtonTouch(String title) {
    	Log.d("BRIDENO", "LVAPreviewTab processButtonTouch() - " + title);
    	
    	if (title.equalsIgnoreCase("Play preview")) {
    		playPreviewVideo();
    	}
    	
    	else if (title.equalsIgnoreCase("Purchase")) {
    		if (LVATabUtilities.iabHelper != null) LVATabUtilities.iabHelper.flagEndAsync();
			LVATabUtilities.iabHelper.launchPurchaseFlow(this.getActivity(), videos[indexOfVideoToShow].getProductId().toLowerCase(), 10001, purchaseFinishedListener, "");			
    	}
    	
    	else if (title.equalsIgnoreCase("Play video")) {
    		Log.d("BRIDENO", "Playing video...");
    		int videoDownloaded = videoToPlay.isDownloaded(getActivity());
	    	if (videoDownloaded == LVAConstants.VIDEO_DOWNLOADING) {
				Log.d("BRIDENO", "Streaming video because video is still downloading");
	    		streamVideo();
	    	}
	    	else if (videoDownloaded == LVAConstants.VIDEO_DOWNLOADED) {
				Log.d("BRIDENO", "Playing video from file");
	    		playVideoFromFile();
	    	}
	    	else {
				Log.d("BRIDENO", "Streaming video because video has never been downloaded");
	    		streamVideo();
	    	}
    	}
    }

    /**
     * Requests item details for every in-app product id, lowercased. flagEndAsync clears the
     * helper's busy state first so the new asynchronous query can start.
     */
    public void queryInventory() {
    	Log.d("BRIDENO", "LVAPreviewTab queryInventory");
		List<String> additionalSkuList = new ArrayList<String>();
		for (int i=0; i<LVATabUtilities.inAppPurchases.length; i++) {
			additionalSkuList.add(LVATabUtilities.inAppPurchases[i].getProductId().toLowerCase());
		}
		LVATabUtilities.iabHelper.flagEndAsync();
		LVATabUtilities.iabHelper.queryInventoryAsync(true, additionalSkuList, gotInventoryListener);
    	Log.d("BRIDENO", "LVAPreviewTab queryInventory");
    }

}
