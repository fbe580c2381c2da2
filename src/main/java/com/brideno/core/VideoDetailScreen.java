/*
 * Builds the detail screen for one video: thumbnail, title, running time, an About pane rendered
 * in a WebView and a chapter list, plus round buttons for play, purchase, download or delete.
 * onCreateView looks the video up by videoId, picks the starting pane and hands off to
 * setUpDetailScreen, which inflates the layout and wires every listener. The About and Chapters
 * tabs share one string field that updateAboutAndChaptersButton reads to toggle which pane is
 * visible. Purchase state decides which buttons appear and what a play tap does, while downloads
 * run as background tasks kept in a static list shared by every instance.
 */
package com.brideno.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Fragment whose caller must set videoId, and either tab or tabPosition, before the view is
 * created, because onCreateView reads them immediately.
 */
public class VideoDetailScreen extends LVAFragment {

	/**
	 * Read only when tabPosition is still -1, to derive the position from the tab's string
	 * position.
	 */
	public Tab tab;
	public String videoId;
	/**
	 * -1 means not yet known, so onCreateView derives it from tab; the delete dialog later passes
	 * it to detachAndAttachFragment.
	 */
	public int tabPosition = -1;
	/**
	 * Static, so every instance shares it; listeners read it when clicked and therefore see
	 * whichever video the most recent onCreateView stored.
	 */
	public static Video video;

	/**
	 * Static, so it holds tasks started from any detail screen; finished tasks stay in the list
	 * and downloadVideo ignores them because it only counts RUNNING ones.
	 */
	static ArrayList<VideoDownloadTask> videoDownloadTasks = new ArrayList<VideoDownloadTask>();
	/**
	 * Holds "About" or "Chapters"; updateAboutAndChaptersButton shows the description for "About"
	 * and the chapter list for any other value.
	 */
	private String chaptersOrDescriptionBeingDisplayed;
	/**
	 * Also read by the chapter click listener to find the tapped chapter's entry time, so it must
	 * match the list given to the adapter.
	 */
	private ArrayList<Chapter> chapters;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.d("BRIDENO", "VideoDetailScreen onCreateView");

		// Throws a NullPointerException on the next line if videoId is not a key in vidAppVideos.
		this.video = LVATabUtilities.vidAppVideos.get(videoId);
		this.chapters = video.getChapterList();

		// Tab positions are read as one-based strings, so a tab reporting "3" gives tabPosition 2;
		// a value set through setTabPosition skips this.
		if (tabPosition == -1)
			tabPosition = Integer.parseInt(this.tab.getPosition()) - 1;

		// Buyers open on the chapter list and everyone else on the description; the choice only
		// takes effect when setUpDetailScreen ends by calling updateAboutAndChaptersButton.
		if (video.getProduct().getPurchased()) {
			this.chaptersOrDescriptionBeingDisplayed = "Chapters";
		} else {
			this.chaptersOrDescriptionBeingDisplayed = "About";
		}
		return setUpDetailScreen(inflater, container);
	}

	public ViewGroup setUpDetailScreen(LayoutInflater inflater, ViewGroup container) {

		// Get the size of the device.
		int[] deviceSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
		final int deviceWidth = deviceSize[0];
		final int deviceHeight = deviceSize[1];
		int deviceLongestDimension = Math.max(deviceHeight, deviceWidth);
		int deviceShortestDimension = Math.min(deviceHeight, deviceWidth);

		final ViewGroup fullScreenPreview = (ViewGroup) inflater.inflate(R.layout.fragment_full_screen_preview3, container, false);

		// Set video thumbnail.
		ImageView videoThumbnail = (ImageView) fullScreenPreview.findViewById(R.id.thumbnail);
		String thumbnailURL;
		// A source containing "http" is taken as already remote and the "medium" entry of the
		// thumbnails map is used; otherwise the source is a file name joined onto a path built
		// from the app id.
		if (video.getThumbnailSource().contains("http")) {
			thumbnailURL = video.getThumbnails().get("medium");
		} else {
			thumbnailURL = "http://media-cdn.example/" + video.getAppId() + "/images/" + video.getThumbnailSource();
		}
		Glide.with(LVATabUtilities.context)
		.load(thumbnailURL)
		.fitCenter()
		.into(videoThumbnail);

		// Set video title.
		TextView previewVideoTitle = (TextView) fullScreenPreview.findViewById(R.id.fullScreenPreviewVideoTitle);
		previewVideoTitle.setText(video.getTitle());
		previewVideoTitle.setTextColor(Color.rgb(85, 85, 85));
		previewVideoTitle.setTypeface(LVATabUtilities.getCustomFont1());		

		// Set video running time.
		TextView previewVideoRunningTime = (TextView) fullScreenPreview.findViewById(R.id.fullScreenPreviewRunningTime);
		previewVideoRunningTime.setText("Running Time: " + video.getRunningTime());
		previewVideoRunningTime.setTextColor(Color.rgb(153, 153, 153));
		previewVideoRunningTime.setTypeface(LVATabUtilities.getCustomFont2());

		final TextView aboutButton = (TextView) fullScreenPreview.findViewById(R.id.aboutButton);
		aboutButton.setBackgroundColor(Color.TRANSPARENT);
		// The property holds hex digits without '#'; Color.parseColor throws
		// IllegalArgumentException if it is missing or malformed.
		aboutButton.setTextColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("NavBarBackgroundHEX")));
		aboutButton.setTypeface(LVATabUtilities.getCustomFont1());
		aboutButton.setOnClickListener(new View.OnClickListener() { 
			@Override public void onClick(View v) {
				chaptersOrDescriptionBeingDisplayed = "About";
				updateAboutAndChaptersButton(fullScreenPreview);
			} 
		});

		final TextView chaptersButton = (TextView) fullScreenPreview.findViewById(R.id.chaptersButton);
		// With no chapters the button is hidden and gets no listener, so the Chapters pane can
		// only be reached through the initial state.
		if (video.getChapters().size() == 0) {
			chaptersButton.setVisibility(View.GONE);
		}
		else {
			chaptersButton.setBackgroundColor(Color.TRANSPARENT);	
			chaptersButton.setTextColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("NavBarBackgroundHEX")));
			chaptersButton.setTypeface(LVATabUtilities.getCustomFont1());
			chaptersButton.setOnClickListener(new View.OnClickListener() { 
				@Override public void onClick(View v) {
					chaptersOrDescriptionBeingDisplayed = "Chapters";
					updateAboutAndChaptersButton(fullScreenPreview);
				} 
			});
		}

		// Get the RelativeLayout.
		RelativeLayout detailsPaneRelativeLayout = (RelativeLayout) fullScreenPreview.findViewById(R.id.detailsPaneRL);

		// Calculate some sizes that will be used.
		int buttonSize = (int) (deviceLongestDimension * 0.04);
		// Scales with the screen but is capped at 40dp; for a 1920 px longest side at density 3,
		// 76 becomes 114, which is under the 120 cap, and the play button becomes 171.
		buttonSize = Math.min((int) (buttonSize * 1.5), (int) (LVATabUtilities.getScreenDensity() * 40));
		int playButtonSize = (int) (buttonSize * 1.5);
		int padding = LVATabUtilities.getTabBarHeight();

		// Set the description.
		WebView descriptionWebView = (WebView)fullScreenPreview.findViewById(R.id.detailsPane);

		RelativeLayout.LayoutParams webViewLayoutParams = (RelativeLayout.LayoutParams) descriptionWebView.getLayoutParams();
		// Reserves bottom space equal to the tab bar height; the chapter list gets the same height
		// plus 20 as padding further down.
		webViewLayoutParams.setMargins(0, 0, 0, LVATabUtilities.getTabBarHeight());
		descriptionWebView.setPadding(0, 0, 0, 0);

		LVADetailsViewWebClient mWebViewClient = new LVADetailsViewWebClient(); 
		mWebViewClient.setActivity(LVATabUtilities.mainActivity);
		descriptionWebView.setWebViewClient(mWebViewClient);
		String descriptionContent;
		// Falls back to the subtitle when the description is empty; if both are empty the
		// placeholder text is rendered instead.
		if (!video.getDescription().equals("")) {
			descriptionContent = video.getDescription();	
		} else {
			descriptionContent = video.getSubtitle();
		}
		SpannableString descriptionContentSpannableString = new SpannableString(descriptionContent);
		// Linkify.ALL wraps web addresses, email addresses, phone numbers and map addresses in URL
		// spans, which Html.toHtml then writes out as anchor tags.
		Linkify.addLinks(descriptionContentSpannableString, Linkify.ALL);

		if (descriptionContent.equals(""))
			descriptionContent = Html.toHtml(new SpannableString("No description."));
		else
			descriptionContent = Html.toHtml(descriptionContentSpannableString);

		// The android_res base URL lets relative image references in the HTML resolve to the app's
		// drawable resources.
		descriptionWebView.loadDataWithBaseURL("file:///android_res/drawable/", "<body>"+descriptionContent+"</body>", "text/html", "UTF-8", null);
		descriptionWebView.setBackgroundColor(Color.parseColor("#F5F5F5"));
		descriptionWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		descriptionWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		descriptionWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		descriptionWebView.setVerticalScrollBarEnabled(false);

		ListView chapterList = (ListView) fullScreenPreview.findViewById(R.id.chapterList);
		chapterList.setAdapter(new ChaptersArrayAdapter(LVATabUtilities.mainActivity, chapters, deviceWidth, deviceHeight, Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")), false));
		chapterList.setPadding(0,0,0,padding+20);
		chapterList.setDivider(getResources().getDrawable(R.drawable.list_divide));
		chapterList.setDividerHeight(2);
		chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

				// An unpurchased product sends any chapter tap to the purchase flow; a purchased
				// one starts playback at that chapter's entry time.
				if(Utilities.isIAPPurchased(video.getProductId()) == false) {
					purchaseButtonClicked();
				}
				else {

					Log.d("BRIDENO", "videoStatus - " + video.isDownloaded());
					Utilities.playVideo(video, chapters.get(position).getVideoEntryTime());
				}
			}
		});

		// Get the title, runningTime layout that displays the video title, running time, price, and round buttons.
		RelativeLayout titleRunningTimeAndButtonsLayout = (RelativeLayout) fullScreenPreview.findViewById(R.id.titleRunningTimeAndButtonsRL);

		TextView priceTextView = (TextView) fullScreenPreview.findViewById(R.id.fullScreenPreviewPrice);
		// Buyers see no price and get one round button: delete when the video is downloaded,
		// download when online, and none when offline.
		if(Utilities.isIAPPurchased(video.getProductId())) {

			priceTextView.setVisibility(View.GONE);
			ImageButton addButton = null;
			Log.e("BRIDENO", "isDownloaded - " + video.isDownloaded());
			Log.e("BRIDENO", "VIDEO_DOWNLOADED - " + 2);
			if (video.isDownloaded() == LVAConstants.VIDEO_DOWNLOADED) {
				// Keeps the highlight RGB and forces alpha to 0xbb, about 73% opaque, so highlight
				// 3366CC becomes 0xBB3366CC.
				addButton = LVATabUtilities.createRoundButton("close", buttonSize*1, (Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")) & 0xffffff) | 0xbb000000 , Color.WHITE);
				addButton.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) {
						Log.e("BRIDENO", "Delete video!");
						new AlertDialog.Builder(LVATabUtilities.mainActivity, 5)
						.setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.are_you_sure_delete_video)))
						.setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.yes)), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Runs under the button labelled yes; afterwards the fragment at
								// tabPosition is detached and reattached, which is why tabPosition
								// has to be valid.
								video.deleteVideo(LVATabUtilities.context);
								LVATabUtilities.detachAndAttachFragment(tabPosition);
							}
						})
						.setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.cancel)), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// do nothing
							}
						})
						.show();
					}
				});
			} else {
				if (LVATabUtilities.isConnected() == true) {
					addButton = LVATabUtilities.createRoundButton("download", buttonSize*1, (Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")) & 0xffffff) | 0xbb000000 , Color.WHITE);
					addButton.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							Log.e("BRIDENO", "Download video!");
							downloadVideo();
						}
					});
				} else {
					// Shown straight away during view setup, not on a tap, whenever a bought but
					// undownloaded video is opened offline.
					new AlertDialog.Builder(LVATabUtilities.mainActivity, 5)
					.setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_internet_connection)))
					.setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.internet_collection_required_to_purchase_video)))
					.setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					})
					.show();
				}
			}

			// No button is created when offline and the video isn't downloaded.
			if (addButton != null) {
				// The download and delete buttons sit vertically centred at the right of the title
				// row, with a 20dp right margin.
				addButton.setTag("RoundButton");
				((RelativeLayout.LayoutParams)addButton.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				((RelativeLayout.LayoutParams)addButton.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
				((RelativeLayout.LayoutParams)addButton.getLayoutParams()).setMargins(0, 0, (int) (LVATabUtilities.getScreenDensity() * 20), 0);
				titleRunningTimeAndButtonsLayout.addView(addButton);
			}
		}
		else {
			// Product ids "0" and "NULL" are treated as having no price, so the text is cleared
			// and its padding removed.
			if(video.getProductId().equals("0") || video.getProductId().equals("NULL"))  {
				priceTextView.setText("");
				priceTextView.setPadding(0, 0, 0, 0);
			} else {

				// Set price.
				try {

					// Any failure looking up the product or its price is printed and swallowed,
					// leaving the layout's default text.
					priceTextView.setText(LVATabUtilities.getProduct(video.getProductId()).getPrice());
					priceTextView.setTextColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			View.OnClickListener purchaseButtonOnClickListener = new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					purchaseButtonClicked();
				}
			};
			priceTextView.setOnClickListener(purchaseButtonOnClickListener);
			// Sits left of the price and, like the price text, starts the purchase flow on tap.
			ImageButton lockButton = LVATabUtilities.createRoundButton("lock", buttonSize*1, (Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")) & 0xffffff) | 0xbb000000 , Color.WHITE);
			lockButton.setTag("RoundButton");
			((RelativeLayout.LayoutParams)lockButton.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			((RelativeLayout.LayoutParams)lockButton.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((RelativeLayout.LayoutParams)lockButton.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
			((RelativeLayout.LayoutParams)lockButton.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.fullScreenPreviewPrice);
			titleRunningTimeAndButtonsLayout.addView(lockButton);
			lockButton.setOnClickListener(purchaseButtonOnClickListener);
		}

		// Set up Play button.
		Log.d("VIDAPP", "VideoDetailScreen - Preview video is available.");

		// Round Play button.
		ImageButton playButton2 = LVATabUtilities.createRoundButton("play", playButtonSize, (Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")) & 0xffffff) | 0xbb000000 , Color.WHITE);
		View.OnClickListener playPreviewPurchaseButtonListener; 
		// One listener is chosen here: buyers play the full video, others play the preview if
		// there is one, otherwise the tap goes to purchase.
		if (video.isPurchased()) {
			playPreviewPurchaseButtonListener = new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					Log.d("BRIDENO", "playButton Main Video Clicked!");
					// "0" passes a start time of zero, so the full video plays from the beginning
					// rather than from a chapter.
					Utilities.playVideo(video, "0");
				}
			};
		}
		else if (video.hasPreviewVideo()) {
			playPreviewPurchaseButtonListener = new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					Log.d("BRIDENO", "playButton Preview Clicked!");
					Utilities.playVideo(video.getPreviewVideo(), "0");
				}
			};
		} else {
			playPreviewPurchaseButtonListener = new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					purchaseButtonClicked();
				}
			};
		}
		playButton2.setOnClickListener(playPreviewPurchaseButtonListener);
		((RelativeLayout.LayoutParams)playButton2.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		((RelativeLayout.LayoutParams)playButton2.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		((RelativeLayout.LayoutParams)playButton2.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout previewLayout = (RelativeLayout) fullScreenPreview.findViewById(R.id.thumbnailLayout);
		previewLayout.addView(playButton2);
		// The whole thumbnail area shares the play button's listener, so tapping anywhere on it
		// behaves like the button.
		previewLayout.setOnClickListener(playPreviewPurchaseButtonListener);

		// Must run after both panes exist; it applies the pane chosen in onCreateView.
		updateAboutAndChaptersButton(fullScreenPreview);

		return fullScreenPreview;
	}

	/**
	 * Looks views up by id on each call, so it works on any inflated detail layout passed in; it
	 * highlights the active tab in the highlight colour and greys the other.
	 */
	public void updateAboutAndChaptersButton(ViewGroup fullScreenPreview) {
		TextView chaptersTextView = (TextView) fullScreenPreview.findViewById(R.id.chaptersButton);
		TextView aboutTextView = (TextView) fullScreenPreview.findViewById(R.id.aboutButton);

		WebView detailsPane = (WebView) fullScreenPreview.findViewById(R.id.detailsPane);
		ListView chapterList = (ListView) fullScreenPreview.findViewById(R.id.chapterList);

		if (this.chaptersOrDescriptionBeingDisplayed.equals("About")) {
			chaptersTextView.setTextColor(Color.rgb(153, 153, 153));
			aboutTextView.setTextColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));
			detailsPane.setVisibility(View.VISIBLE);
			chapterList.setVisibility(View.GONE);	
		} else {
			chaptersTextView.setTextColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));
			aboutTextView.setTextColor(Color.rgb(153, 153, 153));
			detailsPane.setVisibility(View.GONE);
			chapterList.setVisibility(View.VISIBLE);
		}
	}

	public void purchaseButtonClicked() {
		Log.d("BRIDENO", "purchaseButton Clicked!");
		Log.d("BRIDENO", "Product ID " + video.getProductId());
		// When the purchase screen is already loaded, a back press is sent instead of opening a
		// second copy.
		if(LVATabUtilities.purchaseScreenAlreadyLoaded() == true) {
			LVATabUtilities.mainActivity.onBackPressed();
		} else {
			// Create the ItemToPurchase object.
			ItemToPurchase itemToPurchase = new ItemToPurchase("video", video.getVideoId());		
			Utilities.purchaseVideo(itemToPurchase);
		}		
	}

	public void downloadVideo() {

		// Only reports whether any task is RUNNING; the dialog below is informational and does not
		// stop this download.
		Boolean downloadTaskBeingRun = false;
		for (int x=0; x<videoDownloadTasks.size(); x++) {
			if (videoDownloadTasks.get(x).getStatus() == AsyncTask.Status.RUNNING) {
				downloadTaskBeingRun = true;
			}
		}
		// The new task is still created and executed; since AsyncTask.execute uses a serial
		// executor on current platforms, it waits behind the running download, as the dialog's
		// message says.
		if (downloadTaskBeingRun) {

			new AlertDialog.Builder(LVATabUtilities.mainActivity, 5)
			.setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.another_download_in_progress)))
			.setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.download_will_start_when_other_download_complete)))
			.setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					// do nothing
				}
			})
			.show();
		}
		VideoDownloadTask videoDownloadTask = new VideoDownloadTask(LVATabUtilities.mainActivity);				
		videoDownloadTasks.add(videoDownloadTask);

		// Assumes the URL already has a query string; a URL ending in ?id=7 becomes
		// ?id=7&download=1.
		String videoDownloadURL2 = video.getDownloadFileUrl() + "&download=1";
		// String.replace swaps every "http:" occurrence, not just the scheme.
		videoDownloadURL2 = videoDownloadURL2.replace("http:", "https:");
		videoDownloadTask.execute(videoDownloadURL2);		
	}

	public Tab getTab() {
		return tab;
	}

	/**
	 * Needed only when tabPosition is left at -1, since onCreateView then reads this tab's
	 * position.
	 */
	public void setTab(Tab tab) {
		this.tab = tab;
	}

	public String getVideoId() {
		return videoId;
	}

	/**
	 * The key used to look the video up in vidAppVideos; it must be set before the view is
	 * created.
	 */
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public int getTabPosition() {
		return tabPosition;
	}

	/**
	 * Setting this before the view is created skips deriving the position from the tab.
	 */
	public void setTabPosition(int tabPosition) {
		this.tabPosition = tabPosition;
	}
}
