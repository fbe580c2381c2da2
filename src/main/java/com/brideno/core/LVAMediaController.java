/*
 * Extends the stock media controller with a cast button and, when more than one quality version of
 * the current video exists, a button that toggles between SD and HD. Callers supply the video
 * view, progress bar, route list, router callback and per-quality filenames through setters. These
 * must be set before setAnchorView runs, because that method reads the filename map and route list
 * once to decide which buttons to show. Switching quality stores the playback position and the
 * chosen definition in the default shared preferences, points the video view at the matching file
 * and restarts playback. After the buttons are added, the controller's own child views are
 * restyled recursively.
 */
package com.brideno.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.brideno.chromecast.CustomMediaRouteChooserDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LVAMediaController extends MediaController {

	/**
	 * Built when the controller is constructed, so LVATabUtilities.context must already be set;
	 * setAnchorView adds this one view to the layout.
	 */
	TextView hdButton = new TextView(LVATabUtilities.context);
	/**
	 * Maps "LD", "SD" and "HD" to file locations; a missing key, an empty string and "blank" all
	 * mean that version is not available.
	 */
	Map<String, String> videoFilenames = new HashMap<String, String>();

	LVAVideo videoBeingPlayed;
	VideoView videoView;
	ProgressBar progressBar;
	Activity activity;

	private CustomMediaRouteChooserDialog chooserDialog;
	private ViewGroup castButton;
	private ImageView ivCast;
	/**
	 * Last connection state passed to setCastButtonAction, kept so that setAnchorView picks the
	 * matching icon if it runs later.
	 */
	private boolean isConnectCast;
	private MediaRouter.Callback routerCallback;
	private List<MediaRouter.RouteInfo> mRoutes;

	public LVAMediaController(Activity activity){
		// Passing false as the second argument leaves out the stock fast-forward and rewind
		// buttons.
		super(activity, false);
		this.activity = activity;
	}

	public void setMediaRoutes(List<MediaRouter.RouteInfo> mRoutes) {
		this.mRoutes = mRoutes;
	}

	public void setRouterCallback(MediaRouter.Callback routerCallback) {
		this.routerCallback = routerCallback;
	}

	@Override
	public void setAnchorView(View view){
		Log.e("BRIDENO", "LVAMediaController setAnchorView");
		super.setAnchorView(view);

		// Inflated without attaching, so the icon can be put inside it before it is added to the
		// controller below.
		castButton = (ViewGroup) LayoutInflater.from(LVATabUtilities.context).inflate(R.layout.cast_button_layout, this, false);
		ivCast = new ImageView(LVATabUtilities.context);

		Glide.with(LVATabUtilities.context).load(R.drawable.ic_cast_white).into(ivCast);


		RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(LVATabUtilities.dpToPx(24), LVATabUtilities.dpToPx(24));
		castButton.addView(ivCast, playParams);
		// Each click builds a new chooser dialog with the current router callback;
		// getChooserDialog returns the latest one, or null before the first click.
		castButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooserDialog = new CustomMediaRouteChooserDialog(getContext());
				chooserDialog.setmCallback(routerCallback);
				chooserDialog.show();
			}
		});

		addView(castButton);

		// The button is shown only when at least one route is known, and its icon follows the
		// stored connection state.
		setCastButtonAction(mRoutes != null && mRoutes.size() > 0, isConnectCast);


		// The three flags are computed only here, so filenames set after setAnchorView do not
		// change whether the HD button appears.
		Boolean deviceHasLDVersion = videoFilenames.get("LD") != null && !videoFilenames.get("LD").equals("") && !videoFilenames.get("LD").equals("blank");
		Boolean deviceHasSDVersion = videoFilenames.get("SD") != null && !videoFilenames.get("SD").equals("") && !videoFilenames.get("SD").equals("blank");
		Boolean deviceHasHDVersion = videoFilenames.get("HD") != null && !videoFilenames.get("HD").equals("") && !videoFilenames.get("HD").equals("blank");
		int availableVideoDefinitions = 0;
		if (deviceHasLDVersion) {
			Log.d("BRIDENO", "LVAMediaController - LD Version is available.");
			availableVideoDefinitions = availableVideoDefinitions + 1;
		}
		if (deviceHasSDVersion) {
			Log.d("BRIDENO", "LVAMediaController - SD Version is available.");
			availableVideoDefinitions = availableVideoDefinitions + 1;
		}
		if (deviceHasHDVersion) {
			Log.d("BRIDENO", "LVAMediaController - HD Version is available.");
			availableVideoDefinitions = availableVideoDefinitions + 1;
		}
		// Example: LD set to "blank" with real SD and HD paths gives a count of 2, so the button
		// is added; SD alone gives 1 and no button.
		if (availableVideoDefinitions > 1) {
			Log.e("BRIDENO", "Adding HD button!");
			hdButton.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.hd)));
			hdButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
			hdButton.setTypeface(null, Typeface.BOLD);
			hdButton.setShadowLayer(5, 0, 0, Color.parseColor("#777777"));
			FrameLayout.LayoutParams hdLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			hdLayoutParams.gravity = Gravity.RIGHT|80;
			hdLayoutParams.setMargins(0, 0, LVATabUtilities.dpToPx(15), LVATabUtilities.dpToPx(40));
			hdButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.e("BRIDENO", "HD button clicked!");
					// The toggle only alternates between SD and HD, and SD is assumed when no
					// definition is stored, so LD is never chosen here.
					if ((PreferenceManager.getDefaultSharedPreferences(getContext()).getString("videoDefinition","SD")).equals("HD")) {
						changeVideoDefinition("SD");
					} else {
						changeVideoDefinition("HD");
					}
				}
			});
			updateHDButtonColor(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("videoDefinition","SD"));
			addView(hdButton, hdLayoutParams);
		}

		// Runs after the extra buttons are added, so the walk also reaches them, but it only acts
		// on MediaController, LinearLayout and SeekBar nodes.
		styleMediaController(this);

	}

	public CustomMediaRouteChooserDialog getChooserDialog() {
		return chooserDialog;
	}

	/**
	 * Can be called before setAnchorView: the null checks skip the missing views, and the stored
	 * flag is applied once they are created.
	 */
	public void setCastButtonAction(boolean enabled, boolean isConnectCast) {
		this.isConnectCast = isConnectCast;
		if (castButton != null) {
			castButton.setVisibility(enabled ? VISIBLE : GONE);
		}
		if (ivCast != null) {
			Glide.with(LVATabUtilities.context).load(isConnectCast ? R.drawable.ic_cast_connected_white : R.drawable.ic_cast_white).into(ivCast);
		}
	}

	public void setVideoView(VideoView videoView){
		this.videoView = videoView;
	}
	
	public void setProgressBar(ProgressBar progressBar){
		this.progressBar = progressBar;
	}

	public void setVideoBeingPlayed(LVAVideo video){
		this.videoBeingPlayed = video;
	}

	public void setVideoFilenameLD(String videoFilename){
		this.videoFilenames.put("LD",videoFilename);
	}

	public void setVideoFilenameSD(String videoFilename){
		this.videoFilenames.put("SD",videoFilename);
	}

	public void setVideoFilenameHD(String videoFilename){
		this.videoFilenames.put("HD",videoFilename);
	}

	/**
	 * setVideoView and setProgressBar must have been called first. The position, in milliseconds,
	 * is written before setVideoURI replaces the old source. commit() writes synchronously, so
	 * both values are stored before playback restarts.
	 */
	public void changeVideoDefinition(String videoDefinition){
		Log.e("BRIDENO","Changing video definition to " + videoDefinition);
		//Save the current playback position
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("currentVideoTime", videoView.getCurrentPosition()).commit();
		Log.e("BRIDENO","Current Video Time set to " + PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("currentVideoTime",0));
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("videoDefinition",videoDefinition).commit();
		videoView.setVideoURI(Uri.parse(videoFilenames.get(videoDefinition)));
		updateHDButtonColor(videoDefinition);
		// Hides the controls and shows the progress bar while the new source loads.
		this.hide();
		progressBar.setVisibility(View.VISIBLE);
		videoView.start();
	}

	/**
	 * Bright text marks HD as active; any other value, including "LD", gets the dimmed color.
	 */
	public void updateHDButtonColor(String videoDefinition){
		if (videoDefinition.equals("HD")) {
			hdButton.setTextColor(Color.parseColor("#EEEEEE"));
		} else {
			hdButton.setTextColor(Color.parseColor("#999999"));
		}
	}
	
	/**
	 * Recurses only through MediaController and LinearLayout children; views of other types, and
	 * anything inside them, are left unchanged.
	 */
	public void styleMediaController(View view) {
		if (view instanceof MediaController){
			MediaController mc = (MediaController) view;
			for (int i = 0; i < mc.getChildCount(); i++) {
	            View v = mc.getChildAt(i);
	            styleMediaController(v);
			}
		} else if (view instanceof LinearLayout){
			LinearLayout ll = (LinearLayout) view;
			Log.e("BRIDENO","This is a Linear Layout!");
			Log.e("BRIDENO","Linear Layout Background - " + ll.getBackground());
			for (int i = 0; i < ll.getChildCount(); i++) {
	            View v = ll.getChildAt(i);
	            styleMediaController(v);
	        }
		} else if (view instanceof SeekBar){
			final SeekBar seekBar = (SeekBar)view;
			Log.e("BRIDENO", "SeekBar getMeasuredHeight - " + seekBar.getLayoutParams().height);
			// mutate() gives this SeekBar its own drawable state, so the white tint does not reach
			// other views that share the drawable.
			seekBar.getProgressDrawable().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
	        seekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb_selector));
	        float scalingFactor = LVATabUtilities.context.getResources().getDisplayMetrics().density;
	        // Converts 20 dp to pixels with rounding: density 2.0 gives (int)(40 + 0.5) = 40, and
	        // density 1.5 gives (int)30.5 = 30.
	        int dpHeight = (int) ((20 * scalingFactor) + 0.5f);
	        seekBar.getLayoutParams().height = dpHeight;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Back finishes the hosting activity, which works because the constructor passed an
		// Activity as the context; the event still goes on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			((Activity)getContext()).finish();
		}
		return super.dispatchKeyEvent(event);    
	}

	/**
	 * Hides the button but keeps it in the layout.
	 */
	public void hideHdButton(){
		hdButton.setVisibility(View.GONE);
	}

}
