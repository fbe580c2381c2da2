/*
 * Builds one tab screen: an HTML description in a bordered box, plus one group of buttons that
 * swaps the box for an about video and back. onCreateView reads the per-tab properties chosen by
 * position, styles the action bar, computes the pane geometry as fractions of the screen, and adds
 * the details pane and the button group to a RelativeLayout. Taps arrive in processButtonTouch,
 * which calls removeAllPanes to strip every child tagged PANE_ID before it adds the next pane. The
 * video URI is set in onActivityCreated, and the static MediaController is shared and shown or
 * hidden by touches on the video.
 */
package com.brideno.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own button handler, prepared listener and video touch listener, so button groups
 * and VideoViews call back into this instance.
 */
public class LVAAboutTabWithButtons extends LVAFragment implements LVAButtonTouchHandlerInterface,
        MediaPlayer.OnPreparedListener, View.OnTouchListener {


    /**
     * Selects the properties file read in onCreateView, so setPosition must run before the view is
     * created; it defaults to 0.
     */
    private int position;

    public static String propertiesFile;
    public static String tabDataFile;
    private LVAVideo videos[];
    private LVAButtonGroup[] buttonGroups;
    private String aboutVideo;
    private final String videoBackground = "";
    /**
     * Static, so every instance shares one controller; each onCreateView replaces it, and
     * removeAllPanes, onStop and onTouch dereference it.
     */
    static MediaController controller;
    private int indexOfVideoToPlay = 0;
    /**
     * Every key read later must be present. A missing layout number fails in Double.parseDouble,
     * and a missing colour fails in Color.parseColor.
     */
    private Map<String, String> viewProperties = new HashMap<String, String>();

    // Scale factors of the outer pane relative to the inner pane
    double outerPaneWidthPercentage, outerPaneHeightPercentage;
    double outerPaneLeftPercentage, outerPaneTopPercentage;

    // Percentages of the device width and height of the inner pane
    double innerPaneWidth, innerPaneHeight;
    double innerPaneLeftMargin, innerPaneTopMargin;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout mainLayout = new RelativeLayout(this.getActivity());
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Other methods find this layout again by this id. Every swappable pane added to it
        // carries id PANE_ID so removeAllPanes can find it.
        mainLayout.setId(LVAConstants.FRAGMENT_CONTAINER);
        mainLayout.setLayoutParams(mainLayoutParams);

        int[] screenSize = LVAButtonGroup.getScreenSize(getActivity());
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];

        controller = new MediaController(getActivity());

        //A dummy surface view, hidden by giving it a zero size.
        SurfaceView dummy = new SurfaceView(getActivity());
        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(0, 0);
        dummy.setLayoutParams(lay);
        mainLayout.addView(dummy);

        viewProperties = LVATabUtilities.readPropertiesFile("properties_tab" + this.position);
        videos = LVATabUtilities.readVideoVariables("tab1data");

        //This sets the Nav Bar on the top of the page
        setUpActionBar();


        // The outer box is the inner pane scaled. With the large-device inner width 0.5 and left
        // 0.075, the outer box spans 0.535 of the width from 0.064, so it wraps the content from
        // 0.075 to 0.575. Vertically it runs from 0.17 to 0.8785 around content at 0.20–0.85.
        outerPaneWidthPercentage = 1.07;
        outerPaneHeightPercentage = 1.09;
        outerPaneLeftPercentage = 0.85;
        outerPaneTopPercentage = 0.85;

        // Small, normal and undefined size categories take the inner pane geometry from the tab
        // properties as fractions of the screen. Every other category uses the fixed fractions
        // below.
        if (LVATabUtilities.getDeviceSizeCategory() == "small" || LVATabUtilities.getDeviceSizeCategory() == "normal" || LVATabUtilities.getDeviceSizeCategory() == "undefined") {
            innerPaneLeftMargin = Double.parseDouble(viewProperties.get("ContentXiPhone"));
            innerPaneTopMargin = Double.parseDouble(viewProperties.get("ContentYiPhone"));
            innerPaneWidth = Double.parseDouble(viewProperties.get("ContentWidthiPhone"));
            innerPaneHeight = Double.parseDouble(viewProperties.get("ContentHeightiPhone"));
        } else {
            innerPaneLeftMargin = .075;
            innerPaneTopMargin = .20;
            innerPaneWidth = .5;
            innerPaneHeight = .65;
        }

        // This must follow the geometry assignments, because createDetailsPane sizes its views
        // from these fields.
        mainLayout.addView(createDetailsPane());

        String aboutButtons = viewProperties.get("AboutButtons");
        // Each comma-separated label becomes one button. Labels are not trimmed, so "About, Intro
        // video" gives " Intro video", which no case in processButtonTouch matches.
        String buttonLabels[] = aboutButtons.split("\\,");

        // Large devices
        if (LVATabUtilities.getDeviceSizeCategory() != "small" && LVATabUtilities.getDeviceSizeCategory() != "normal" && LVATabUtilities.getDeviceSizeCategory() != "undefined") {
            // On larger screens the buttons sit right of the pane and are smaller fractions of the
            // screen: 0.2 wide and 0.09 high, starting at 0.675 across.
            this.buttonGroups = new LVAButtonGroup[1];
            this.buttonGroups[0] = new LVAButtonGroup(this.getActivity());
            this.buttonGroups[0].setId(0);
            this.buttonGroups[0].setGroupType(2);
            this.buttonGroups[0].setNumberOfButtons(buttonLabels.length);
            this.buttonGroups[0].setButtonColor(Color.parseColor(LVATabUtilities.getAppProperty("NavBarColourHEX")));
            this.buttonGroups[0].setButtonTextColor(Color.parseColor(viewProperties.get("ButtonHEX")));
            this.buttonGroups[0].setButtonText(buttonLabels);
            // Padding is 0.3% of the screen width; on a 1080 px wide screen (int) 3.24 gives 3 px.
            this.buttonGroups[0].setPadding((int) (screenWidth * .003));
            this.buttonGroups[0].setLeftMargin(0.675);
            this.buttonGroups[0].setTopMargin(0.405);
            this.buttonGroups[0].setButtonWidth(.200);
            this.buttonGroups[0].setButtonHeight(.090);
            this.buttonGroups[0].setButtonTextSize(.030);
            this.buttonGroups[0].setUpButtonGroup(mainLayout);
        }
        // REst of the devices

        else {
            // On smaller screens the buttons are wider and taller (0.3 × 0.12) with larger text,
            // because the same fraction yields fewer pixels.
            this.buttonGroups = new LVAButtonGroup[1];
            this.buttonGroups[0] = new LVAButtonGroup(this.getActivity());
            this.buttonGroups[0].setId(0);
            this.buttonGroups[0].setGroupType(2);
            this.buttonGroups[0].setNumberOfButtons(buttonLabels.length);
            this.buttonGroups[0].setButtonColor(Color.parseColor(LVATabUtilities.getAppProperty("NavBarColourHEX")));
            this.buttonGroups[0].setButtonTextColor(Color.parseColor(viewProperties.get("ButtonHEX")));
            this.buttonGroups[0].setButtonText(buttonLabels);
            this.buttonGroups[0].setPadding((int) (screenWidth * .003));
            this.buttonGroups[0].setLeftMargin(0.64);
            this.buttonGroups[0].setTopMargin(.300);
            this.buttonGroups[0].setButtonWidth(.300);
            this.buttonGroups[0].setButtonHeight(.120);
            this.buttonGroups[0].setButtonTextSize(.050);
            this.buttonGroups[0].setUpButtonGroup(mainLayout);

        }
        return mainLayout;
    }

    /**
     * Cleans any surfaces present in the container.
     */
    public void removeAllPanes() {

        try {
            // The controller is hidden first so that it does not stay on screen after its video
            // view is removed. The try block keeps a null controller from stopping the pane
            // removal below.
            controller.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // getView() is null before the view exists; the catch block absorbs the resulting
            // exception.
            RelativeLayout mainLayout = (RelativeLayout) getView().findViewById(LVAConstants.FRAGMENT_CONTAINER);

            // The loop runs from the last child to the first, so removing index i never shifts a
            // child that has not been checked yet. Only children with PANE_ID go: the details
            // layout and any video view. The zero-size SurfaceView has no such id and stays.
            for (int i = mainLayout.getChildCount() - 1; i >= 0; i--) {
                if (mainLayout.getChildAt(i).getId() == LVAConstants.PANE_ID)
                    mainLayout.removeViewAt(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The shared controller would otherwise stay visible over the stopped screen.
        controller.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // buttonGroups was filled in onCreateView, which the fragment lifecycle runs before this
        // method.
        this.buttonGroups[0].setExtraPackage(this.getActivity().getApplicationContext().getPackageName());
        this.aboutVideo = "android.resource://" + this.getActivity().getApplicationContext().getPackageName() + "/raw/" + viewProperties.get("AboutVideo").split("\\.")[0];

    }

    public void playAboutVideo() {
        if (!this.aboutVideo.equals("")) {
            RelativeLayout mainLayout = (RelativeLayout) getView().findViewById(LVAConstants.FRAGMENT_CONTAINER);
            int[] screenSize = LVAButtonGroup.getScreenSize(getActivity());
            int screenWidth = screenSize[0];
            int screenHeight = screenSize[1];

            // The video fills the outer box, not the inner pane. With inner width 0.5 on a 1920 px
            // screen the width is round(1.07 × 0.5 × 1920) = 1027, and the left margin is
            // round(0.85 × 0.075 × 1920) = 122.
            RelativeLayout.LayoutParams paneLayoutParams = new RelativeLayout.LayoutParams(
                    (int) Math.round(this.outerPaneWidthPercentage * this.innerPaneWidth * screenWidth),
                    (int) Math.round(this.outerPaneHeightPercentage * this.innerPaneHeight * screenHeight));
            paneLayoutParams.leftMargin = (int) Math.round(this.outerPaneLeftPercentage * this.innerPaneLeftMargin * screenWidth);
            paneLayoutParams.topMargin = (int) Math.round(this.outerPaneTopPercentage * this.innerPaneTopMargin * screenHeight);


            VideoView videoView = new VideoView(getActivity());
            videoView.setId(LVAConstants.PANE_ID);
            videoView.setLayoutParams(paneLayoutParams);
            videoView.setVideoURI(Uri.parse(this.aboutVideo));

            controller.setId(LVAConstants.MEDIA_CONTROLLER);
            controller.setAnchorView(videoView);
            controller.setMediaPlayer(videoView);
            // The right padding is the screen width minus the video's width and left margin: 1920
            // − 1027 − 122 = 771 in the example above. The bottom padding is worked out the same
            // way, so the padding leaves exactly the video's rectangle.
            controller.setPadding(paneLayoutParams.leftMargin, 0, screenWidth - paneLayoutParams.width - paneLayoutParams.leftMargin, screenHeight - paneLayoutParams.topMargin - paneLayoutParams.height);
            videoView.setMediaController(controller);
            // The controller starts hidden and appears only when onTouch toggles it.
            controller.setVisibility(View.GONE);
            mainLayout.addView(videoView);

            // start() is called before the prepared listener is attached; onPrepared does nothing,
            // so playback does not depend on it.
            videoView.start();

            videoView.setOnPreparedListener(this);
            videoView.setOnTouchListener(this);
        }
    }

    /**
     * A fresh pane is built on every call. Callers run removeAllPanes first so that panes do not
     * stack.
     */
    public void showDetailsPane() {
        RelativeLayout mainLayout = (RelativeLayout) getView().findViewById(LVAConstants.FRAGMENT_CONTAINER);
        mainLayout.addView(createDetailsPane());
    }

    public View createDetailsPane() {
        RelativeLayout detailsLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams detailsLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The wrapper and both child views carry PANE_ID, and the wrapper is what removeAllPanes
        // finds directly under the main layout.
        detailsLayout.setId(LVAConstants.PANE_ID);
        detailsLayout.setLayoutParams(detailsLayoutParams);

        int[] screenSize = LVAButtonGroup.getScreenSize(getActivity());
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];

        WebView detailsView = new WebView(getActivity());
        String description = viewProperties.get("AboutDesc");

        // The HTML holds the placeholders htmlTitleTextSize and htmlBodyTextSize, which are
        // replaced with pixel values from the screen height. At height 800 below the 1000 px width
        // threshold, they become 56 and 30. At height 1200 on a wider screen, they become 150 and
        // 78.
        if (screenWidth < 1000) {
            description = description.replace("htmlTitleTextSize", (int) Math.round(screenHeight * 0.070) + "");
            description = description.replace("htmlBodyTextSize", (int) Math.round(screenHeight * 0.037) + "");

        } else {
            description = description.replace("htmlTitleTextSize", (int) Math.round(screenHeight * 0.125) + "");
            description = description.replace("htmlBodyTextSize", (int) Math.round(screenHeight * 0.065) + "");
        }

        // With this base URL, relative image paths in the HTML resolve against the app's drawable
        // resources.
        detailsView.loadDataWithBaseURL("file:///android_res/drawable/", description, "text/html", "UTF-8", null);

        // The inner pane uses the raw fractions, rounded. The background box below scales these
        // pixel values by the outer factors and truncates them, so its size can differ by a pixel
        // from the video's rounded outer size.
        RelativeLayout.LayoutParams paneLayoutParams = new RelativeLayout.LayoutParams((int) Math.round(this.innerPaneWidth * screenWidth),
                (int) Math.round(this.innerPaneHeight * screenHeight));
        paneLayoutParams.leftMargin = (int) Math.round(this.innerPaneLeftMargin * screenWidth);
        paneLayoutParams.topMargin = (int) Math.round(this.innerPaneTopMargin * screenHeight);

        detailsView.setLayoutParams(paneLayoutParams);
        detailsView.setBackgroundColor(Color.parseColor(viewProperties.get("ButtonContentHEX")));
        detailsView.setId(LVAConstants.PANE_ID);

        //BackGround
        TextView backgroundGradientView = new TextView(getActivity());
        backgroundGradientView.setId(LVAConstants.PANE_ID);
        RelativeLayout.LayoutParams backgroundGradientLayoutParams = new RelativeLayout.LayoutParams(
                (int) (paneLayoutParams.width * this.outerPaneWidthPercentage),
                (int) (paneLayoutParams.height * this.outerPaneHeightPercentage));

        backgroundGradientLayoutParams.leftMargin = (int) (paneLayoutParams.leftMargin * this.outerPaneLeftPercentage);
        backgroundGradientLayoutParams.topMargin = (int) (paneLayoutParams.topMargin * this.outerPaneTopPercentage);
        backgroundGradientView.setLayoutParams(backgroundGradientLayoutParams);

        // Create the gradient.
        GradientDrawable backgroundGradient = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, //direction
                new int[]{
                        Color.parseColor(viewProperties.get("ButtonContentHEX")), //start color
                        Color.parseColor(viewProperties.get("ButtonContentHEX")) //end color
                }
        );

        // Sets the radius of the corners.
        backgroundGradient.setCornerRadius(10);

        // Sets the stroke, its width and color.
        backgroundGradient.setStroke(
                (int) (screenWidth * 0.0025),                                   // Width of the stroke in pixel
                Color.parseColor(viewProperties.get("BorderHEX")));  // Stroke color

        // Add the backgroundGradient to the backgroundGradientView
        backgroundGradientView.setBackgroundDrawable(backgroundGradient);

        // Add the background and the description to the parent view.
        detailsLayout.addView(backgroundGradientView);
        // The description is added after the background so it is drawn on top of the bordered box.
        detailsLayout.addView(detailsView);
        return detailsLayout;
    }

    /**
     * This needs an activity with an action bar; getActionBar() returns null otherwise, and these
     * calls would throw.
     */
    public void setUpActionBar() {
        //This Sets the Title of the ActionBar

        getActivity().getActionBar().setTitle(LVATabUtilities.getAppProperty("NavBarTitle"));

        //This sets the Background colour of the NavBar
        getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(LVATabUtilities.getAppProperty("NavBarColourHEX"))));

        // The stacked and split bars are always white, whatever the configured nav bar colour.
        getActivity().getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        getActivity().getActionBar().setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
    }

    public void setUpBackground() {


        //This sets the Background Image
        if (this.viewProperties.get("BackgroundImage") != "") {
            // getIdentifier returns 0 when no drawable has that name, and that 0 is what Glide
            // receives.
            ImageView backgroundImage = (ImageView) getView().findViewById(R.id.backgroundImage);
            Glide.with(LVATabUtilities.context)
                    .load(Integer.valueOf(getActivity().getResources().getIdentifier(this.viewProperties.get("BackgroundImage"), "drawable", getActivity().getPackageName())))
                    .into(backgroundImage);
        }

        //This Sets the Background Colour of view
        if (this.viewProperties != null && this.viewProperties.get("BackgroundColourHEX") != null) {
            // This looks up R.id.mainLayout in the fragment's view; the layout built in
            // onCreateView is identified by FRAGMENT_CONTAINER instead.
            RelativeLayout mainLayout = (RelativeLayout) getView().findViewById(R.id.mainLayout);
            mainLayout.setBackgroundColor(Color.parseColor((this.viewProperties.get("BackgroundColourHEX"))));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlyer) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Each touch on the video flips the controller between shown and hidden. Returning false
        // leaves the event for the VideoView's own handling.
        if (controller.getVisibility() == View.VISIBLE)
            controller.setVisibility(View.GONE);
        else
            controller.setVisibility(View.VISIBLE);

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must be called before the fragment's view is created, since onCreateView reads position to
     * pick "properties_tab" + position, e.g. properties_tab3.
     */
    public void setPosition(int pos) {
        this.position = pos;
    }

    public int getPosition() {
        return this.position;
    }

    @Override
    public void processButtonTouch(String buttonTag) {
        Log.d("BRIDENO", "LVAAboutTabSegmentedController buttonTouched() - " + buttonTag);

        // Tags match the button labels case-insensitively, so "intro video" or "ABOUT" also
        // trigger these branches.
        if (buttonTag.equalsIgnoreCase("Intro video")) {
            removeAllPanes();
            playAboutVideo();

        } else if (buttonTag.equalsIgnoreCase("About")) {
            removeAllPanes();
            showDetailsPane();

        } else if (buttonTag.equalsIgnoreCase("Delete")) {

            // The dialog's OK handler does nothing except let the dialog close. show() does not
            // block, so the details pane is rebuilt right away, behind the dialog.
            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(LVATabUtilities.getLocalizedString(getString(R.string.cant_delete_while_downloading)))
                    .setMessage(LVATabUtilities.getLocalizedString(getString(R.string.wait_until_download_completed)))
                    .setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            removeAllPanes();
            showDetailsPane();
        }
    }
}
