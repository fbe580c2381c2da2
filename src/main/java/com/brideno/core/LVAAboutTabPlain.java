/*
 * Builds an about screen with three parts: a round main image at the top of a shaded, bordered
 * panel, an HTML description shown in a WebView inside that panel, and a row holding a play-video
 * button and social media buttons that straddles one edge of the panel. onCreateView looks up the
 * tab's property map using tabNumber, subTabNumber and subSubTabNumber. It then sizes the image
 * and buttons from the screen width and density, and computes the margin fields that
 * createDetailsPane reads, so the panel must be built after those margins are set. A failed image
 * load, a configuration change and the first resume of a visit each ask a navigator to refresh the
 * fragment, which runs this layout again. A static flag shared by every instance hides the image
 * once a load fails, and nothing in the class clears it.
 */
package com.brideno.core;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

public class LVAAboutTabPlain extends LVAFragment implements LVAButtonTouchHandlerInterface {

    /**
     * Together with TAB_IN_MIDDLE_OF_REFRESH, this makes onResume trigger at most one refresh per
     * visit: it marks that this visit already refreshed, and onPause clears it only when no
     * refresh is under way.
     */
    private Boolean TAB_REFRESHED = false;
    /**
     * Set while the refresh started in onResume is pending; the next onResume clears it instead of
     * refreshing again, and onPause leaves TAB_REFRESHED alone while it is set.
     */
    private Boolean TAB_IN_MIDDLE_OF_REFRESH = false;
    /**
     * Static, so a failed main image load in any instance hides the image in every later view of
     * this class; only onLoadFailed writes it.
     */
    private static Boolean errorShowingMainImageSoDontShow = false;
    /**
     * Tab indices start at -1; setPosition must set tabNumber before onCreateView, since it keys
     * both the property lookup and the refresh issued after a failed image load.
     */
    public int tabNumber = -1;
    public int subTabNumber = -1;
    public int subSubTabNumber = -1;
    /**
     * The margin fields are written by onCreateView and then read by createDetailsPane, so the
     * panel has to be created after the margin block runs; values are pixels, and topMargin
     * already includes half the image height.
     */
    private int horizontalMargin;
    private int topMargin;
    private int bottomMargin;
    /**
     * Tab property map; this class reads the keys MainImage, AboutVideo, AboutVideoButtonHEX,
     * AboutDesc, AboutTabBackgroundHEX and AboutTabBorderHEX.
     */
    private Map<String, String> viewProperties = new HashMap<String, String>();

    private String aboutVideo;

    /**
     * Zero means no main image; in landscape or on large screens, the margin code branches on this
     * to put the buttons on the top or the bottom edge of the panel.
     */
    private int mainImageHeight = 0;
    /**
     * Side length of the square play and social media buttons, in pixels.
     */
    private int socialMediaButtonHeight = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("BRIDENO", "LVAAboutTabPlain onCreateView");

        // Get the screen size of this device
        int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];

        View v = inflater.inflate(R.layout.fragment_about_plain_small, container, false);

        // The inflated root is cast to RelativeLayout, so the layout's root element must be one;
        // rl is then searched for the image, panel and button containers.
        RelativeLayout rl = (RelativeLayout) v;

        // Get the view properties for this tab
        viewProperties = LVATabUtilities.getTabProperties(tabNumber, subTabNumber, subSubTabNumber);

        // Background color
        Log.d("BRIDENO", "Setting up background for LVAAboutTabPlain");
        LVATabUtilities.setUpTabBackground(rl, viewProperties);

        // Find the ImageView and details pane
        ImageView mainImageView = rl.findViewById(R.id.mainImage);
        ViewGroup detailsPane = rl.findViewById(R.id.detailsPane);

        // The button size below depends on the horizontal margin, so set it first
        horizontalMargin = (LVATabUtilities.getDeviceSizeCategory() == "small"
                || LVATabUtilities.getDeviceSizeCategory() == "normal"
                || LVATabUtilities.getDeviceSizeCategory() == "undefined") ? 10 : 20;

        // Determine if we show the main image or not
        if (viewProperties.get("MainImage") != null
                && !viewProperties.get("MainImage").equals("")
                && !errorShowingMainImageSoDontShow) {
            // Set the main image height
            if (LVATabUtilities.getDeviceSizeCategory() == "small"
                    || LVATabUtilities.getDeviceSizeCategory() == "normal"
                    || LVATabUtilities.getDeviceSizeCategory() == "undefined") {
                // 75 density-independent units converted to pixels, e.g. at density 3.0 the image
                // is 225 px square.
                mainImageHeight = (int) (75 * LVATabUtilities.getScreenDensity());
            } else { // tablet or large phone
                mainImageHeight = (int) (100 * LVATabUtilities.getScreenDensity());
            }

            // Worked example for a width of 1080 px, a margin of 10 and an image of 225: (540 - 10
            // - 112) / 5 = 83, and the cap below is 225 / 2 = 112, so the buttons are 83 px.
            Log.d("BRIDENO", "mainImageHeight - " +  mainImageHeight);
            // If widescreen, place social media button in right 1/2
            socialMediaButtonHeight = ((screenWidth/2 - horizontalMargin) - mainImageHeight/2) / 5;

            // Make sure the social media button is no bigger than half the main image height
            socialMediaButtonHeight = Math.min(socialMediaButtonHeight, mainImageHeight / 2);

            // Set the height and width to this value
            mainImageView.getLayoutParams().height = mainImageHeight;
            // Width equals height so the image is square, which setOval then draws as a circle.
            mainImageView.getLayoutParams().width = mainImageHeight;

            // Main image view
            RoundedImageView riv = (RoundedImageView)mainImageView;
            riv.setCornerRadius(mainImageHeight);
            riv.setOval(true);
            // Border of one density-independent unit, e.g. 3 px at density 3.0.
            riv.setBorderWidth(1.0f * LVATabUtilities.getScreenDensity());
            riv.setBorderColor(Color.GRAY);

            Log.d("BRIDENO", "mainImageFilename - " + viewProperties.get("MainImage"));
            // Loads the drawable whose resource name is the MainImage value up to its first dot,
            // e.g. "portrait.png" looks up the drawable "portrait".
            Glide.with(LVATabUtilities.context).load(getResources().getIdentifier(viewProperties.get("MainImage").split("\\.")[0], "drawable", LVATabUtilities.context.getPackageName())).fitCenter().listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // On failure the shared flag is set and the tab is refreshed,
                                    // so the rebuilt view takes the no-image branch and sizes its
                                    // buttons for that case.
                                    errorShowingMainImageSoDontShow = true;
                                    TabLayoutNavigator.refreshFragment(tabNumber);
                                    // Returning false lets Glide carry on with its normal failure
                                    // handling on the target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false leaves showing the loaded drawable to Glide.
                                    return false;
                                }
                            }
                    )
                    .into(mainImageView);

        } else {

            // A zero-size image view stays in the layout but takes no space, and every later
            // "mainImageHeight/2" term drops out.
            mainImageHeight = 0;
            mainImageView.getLayoutParams().height = mainImageHeight;
            mainImageView.getLayoutParams().width = mainImageHeight;

            Log.d("BRIDENO", "mainImageHeight - " + mainImageHeight);
            // If widescreen, place social media button in right 1/2
            socialMediaButtonHeight = ((screenWidth/2 - horizontalMargin)) / 5;
            // Without an image the buttons get the whole half width: (540 - 10) / 5 = 106 px at a
            // width of 1080 px, capped at 40 dp, i.e. 120 px at density 3.0, which gives 106.
            int maxButtonHeight = (int) (40 * LVATabUtilities.getScreenDensity());
            socialMediaButtonHeight = Math.min(socialMediaButtonHeight, maxButtonHeight);
        }

        // Set position of social media and video button
        LinearLayout socialMediaAndVideoButtonLayout = rl.findViewById(R.id.socialButtonsAndAboutVideoLL);

        // Set Margins
        if (LVATabUtilities.getDeviceSizeCategory() == "small"
                || LVATabUtilities.getDeviceSizeCategory() == "normal"
                || LVATabUtilities.getDeviceSizeCategory() == "undefined") {
            // Base margins for this size category, before the image and the tab bar are added.
            horizontalMargin = 10;
            topMargin = 10;
            bottomMargin = 10;

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Worked example with a 225 px image and an 83 px button: topMargin = 10 + 112 =
                // 122, so the panel top sits on the image's center line.
                topMargin = topMargin + mainImageHeight/2;
                // bottomMargin reserves the tab bar plus half a button; the button row is placed
                // at bottomMargin minus half a button, so it straddles the panel's bottom edge.
                bottomMargin = bottomMargin + LVATabUtilities.getTabBarHeight() + socialMediaButtonHeight/2;

                ((RelativeLayout.LayoutParams)socialMediaAndVideoButtonLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams)socialMediaAndVideoButtonLayout.getLayoutParams()).bottomMargin = bottomMargin - socialMediaButtonHeight/2;

            } else {
                // In landscape with an image, the buttons move to the top edge: 122 minus half of
                // 83 (41) gives 81, which centers them on the panel top.
                if (mainImageHeight > 0) {
                    topMargin = topMargin + mainImageHeight/2;
                    bottomMargin = bottomMargin + LVATabUtilities.getTabBarHeight();

                    ((RelativeLayout.LayoutParams)socialMediaAndVideoButtonLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    ((RelativeLayout.LayoutParams)socialMediaAndVideoButtonLayout.getLayoutParams()).topMargin = topMargin - socialMediaButtonHeight/2;

                } else {

                    // Landscape without an image falls back to the bottom edge, as in portrait.
                    bottomMargin = bottomMargin + LVATabUtilities.getTabBarHeight() + socialMediaButtonHeight / 2;

                    ((RelativeLayout.LayoutParams)socialMediaAndVideoButtonLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams)socialMediaAndVideoButtonLayout.getLayoutParams()).bottomMargin = bottomMargin - socialMediaButtonHeight / 2;
                }
            }

        } else { // tablet or large phone
            horizontalMargin = 20;
            topMargin = 20;
            bottomMargin = 20;

            // Large screens ignore orientation: the row goes on the top edge when there is an
            // image and on the bottom edge otherwise.
            if (mainImageHeight > 0) {
                topMargin = topMargin + mainImageHeight/2;
                bottomMargin = bottomMargin + LVATabUtilities.getTabBarHeight();

                ((RelativeLayout.LayoutParams)socialMediaAndVideoButtonLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ((RelativeLayout.LayoutParams)socialMediaAndVideoButtonLayout.getLayoutParams()).topMargin =  topMargin - socialMediaButtonHeight/2;

            } else {
                bottomMargin = bottomMargin + LVATabUtilities.getTabBarHeight() + socialMediaButtonHeight/2;

                ((RelativeLayout.LayoutParams)socialMediaAndVideoButtonLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams)socialMediaAndVideoButtonLayout.getLayoutParams()).bottomMargin = bottomMargin - socialMediaButtonHeight/2;
            }

        }

        // Create details pane and add it
        detailsPane.addView(createDetailsPane());

        // Add 'Play Video!' button if we have a video
        if (LVATabUtilities.hasAboutVideo(viewProperties)) {
            Log.d("BRIDENO", "Showing play intro button");

            // The play button is a round button sized like the social buttons and coloured from
            // AboutVideoButtonHEX; a click plays the AboutVideo property.
            RelativeLayout playIntroRL = rl.findViewById(R.id.aboutVideoRL);

            // Create an image button
            ImageButton imageButton = LVATabUtilities.createRoundButton("play", socialMediaButtonHeight, Color.parseColor(viewProperties.get("AboutVideoButtonHEX")), Color.WHITE);

            // Size and place it
            imageButton.setLayoutParams(new RelativeLayout.LayoutParams(socialMediaButtonHeight, socialMediaButtonHeight));

            // What do we do when clicked?
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playAboutVideo();
                }
            });

            // Add it to RelativeLayout
            playIntroRL.addView(imageButton);
        }

        // Social media button
        RelativeLayout socialMediaRL = rl.findViewById(R.id.socialButtonsRL);

        // Add social media buttons
        if (LVATabUtilities.numberOfSocialMediaButtons(viewProperties) > 0) {
            // The group width is the button count times 1.5 button heights, e.g. three 83 px
            // buttons give 373 px; the left margin is half the image height, or zero without an
            // image.
            Log.d("BRIDENO", "Adding social media buttons");

            // Create group of buttons and add it.
            LinearLayout buttonGroup = LVATabUtilities.socialMediaButtonLayout(viewProperties, socialMediaButtonHeight);

            // Margins
            ((RelativeLayout.LayoutParams) buttonGroup.getLayoutParams()).leftMargin = (int)(mainImageHeight/2);
            ((RelativeLayout.LayoutParams) buttonGroup.getLayoutParams()).rightMargin = horizontalMargin;

            // Width of linearLayout so we don't overflow it
            ((RelativeLayout.LayoutParams) buttonGroup.getLayoutParams()).width = (int)(LVATabUtilities.numberOfSocialMediaButtons(viewProperties) * 1.5 * socialMediaButtonHeight);

            // Add it to RelativeLayout
            socialMediaRL.addView(buttonGroup);
        }


        // Set top margin of main image
        ((RelativeLayout.LayoutParams)mainImageView.getLayoutParams()).topMargin = topMargin - mainImageHeight/2;

        // The image's top margin, set just above, is topMargin minus half its height, e.g. 122 -
        // 112 = 10, so its center lands on the panel's top edge.
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set up the about tab video
        aboutVideo = "android.resource://" + LVATabUtilities.mainActivity.getApplicationContext().getPackageName() + "/raw/intro";

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Layout sizes come from the screen size and orientation, so a configuration change
        // rebuilds the view through the navigator.
        super.onConfigurationChanged(newConfig);

        Log.d("BRIDENO", "About Tab Config Changed!");

        // Refresh this tab if the configuration changes
        FullScreenNavigator.refreshFragment(this);
    }

    // Play the about video
    public void playAboutVideo ()
    {
        // Passes the AboutVideo property and "0" to the shared video player.
        LVATabUtilities.playVideo(viewProperties.get("AboutVideo"), "0");
    }

    // Creates the webView that shows the text
    public View createDetailsPane() {

        // New RelativeLayout
        RelativeLayout rlOuter = new RelativeLayout(LVATabUtilities.mainActivity);
        // Full-width container holding a bordered, coloured background view with the WebView
        // stacked over it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        rlOuter.setLayoutParams(layoutParams);

        // Content for the webView - load it here but use it later
        WebView webView = new WebView(LVATabUtilities.mainActivity);
        // descHTML holds the placeholder tokens htmlTitleTextSize, htmlBodyTextSize and
        // imageWidth, which are replaced with numbers below.
        String descHTML = viewProperties.get("AboutDesc");

        // Get the screen size of this device
        int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];

        // Handle sizing of the text
        String descHTMLWithSizes;
        // Text sizes scale with screen height: a width under 1000 with a height of 800 gives a
        // title of 56 and a body of 30 (29.6 rounded); wider screens use larger factors and an
        // image width of 200.
        if (screenWidth < 1000) {
            descHTMLWithSizes = descHTML.replace("htmlTitleTextSize", ""+((int)Math.round(0.07*screenHeight)));
            descHTMLWithSizes = descHTMLWithSizes.replace("htmlBodyTextSize", ""+((int)Math.round(0.037*screenHeight)));
            descHTMLWithSizes = descHTMLWithSizes.replace("imageWidth", "110");
        } else {
            descHTMLWithSizes = descHTML.replace("htmlTitleTextSize", ""+((int)Math.round(0.125*screenHeight)));
            descHTMLWithSizes = descHTMLWithSizes.replace("htmlBodyTextSize", ""+((int)Math.round(0.065*screenHeight)));
            descHTMLWithSizes = descHTMLWithSizes.replace("imageWidth", "200");
        }

        // Removing this path prefix leaves bare file names in the HTML.
        descHTMLWithSizes = descHTMLWithSizes.replace("/wp-content/themes/alittlevideostore/uploads/", "");

        // Background for the web view
        int desiredWidth;
        if (LVATabUtilities.getDeviceSizeCategory().equals("small")) {
            // Phone
            desiredWidth = Math.min(screenWidth, screenHeight);
        } else {
            // Tablet
            desiredWidth = Math.min(screenWidth, screenHeight);
        }
        // The border is half a percent of the shorter screen side, e.g. 1080 x 1920 gives 5 px.
        int borderWidth = (int)(0.005 * desiredWidth);

        // Put the text into the webview
        SpannableString spanText = new SpannableString (descHTMLWithSizes);
        Linkify.addLinks(spanText, Linkify.ALL);
        // The drawable base URL lets bare image names in the HTML resolve against the app's
        // drawable resources.
        webView.loadDataWithBaseURL("file:///android_res/drawable/", spanText.toString(), "text/html", "UTF-8", null);

        // Layout Parameters
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The WebView sits 10 px inside the panel on each side, and its top also clears the lower
        // half of the image: 122 + 112 + 10 = 244 in the worked example.
        lp.setMargins(horizontalMargin + 10, topMargin+mainImageHeight/2+10, horizontalMargin + 10, bottomMargin+10);
        webView.setLayoutParams(lp);
        // Transparent so the panel background drawn behind it shows through.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Render the webview in a software layer
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Turn off caching
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // High rendering priority
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Add the shaded overlay to the screen
        TextView tv = new TextView(LVATabUtilities.context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // The overlay uses the raw margins, so it starts at the image's center line and ends above
        // the space kept for the tab bar.
        params.setMargins(horizontalMargin, topMargin, horizontalMargin, bottomMargin);
        tv.setLayoutParams(params);

        // Rounded rectangle filled with AboutTabBackgroundHEX and stroked with borderWidth.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor(viewProperties.get("AboutTabBackgroundHEX")));
        gd.setCornerRadius(5);
        try {
            gd.setStroke(borderWidth, Color.parseColor(viewProperties.get("AboutTabBorderHEX")));
        } catch (NullPointerException npe) {
            // If a border is not defined, use the same color as the main background.
            gd.setStroke(borderWidth, Color.parseColor(viewProperties.get("AboutTabBackgroundHEX")));
        }

        //Set the GradientDrawable as Background.
        tv.setBackgroundDrawable(gd);


        // Add the shaded overlay to screen
        rlOuter.addView(tv);

        // Add the webview to screen
        rlOuter.addView(webView);


        // The overlay was added first, so the WebView is drawn on top of it.
        return rlOuter;
    };


    @Override
    public void onResume() {

        Log.d("BRIDENO", "LVAAboutTabPlain onResume");
        super.onResume();
        // First resume of a visit: mark the tab as refreshed and in progress, then refresh; if the
        // refresh causes another resume, that call takes the else branch.
        if ((! TAB_REFRESHED) && (!TAB_IN_MIDDLE_OF_REFRESH)) {

            TAB_REFRESHED = true;
            TAB_IN_MIDDLE_OF_REFRESH = true;

            FullScreenNavigator.refreshFragment(this);

        } else {

            // Ends the refresh cycle so that a later pause can clear TAB_REFRESHED.
            TAB_IN_MIDDLE_OF_REFRESH = false;

        }
    }

    @Override
    public void processButtonTouch(String propertyForButton) {

    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses caused by the refresh keep TAB_REFRESHED so the refresh does not repeat, while
        // other pauses clear it so the next visit refreshes again.
        if (! TAB_IN_MIDDLE_OF_REFRESH) {
            TAB_REFRESHED = false;
        }
    }

    /**
     * Only sets tabNumber; the sub-tab indices keep their -1 defaults unless they are assigned
     * directly.
     */
    public void setPosition(int pos){
        tabNumber = pos;
        return;
    }

    public int getPosition() {
        return tabNumber;
    }
}
