/*
 * Builds the About tab screen: a round main image loaded from the tab's MainImage property, a row
 * of social media buttons, and a details pane that renders the AboutDesc HTML in a WebView.
 * onCreateView picks the image and button sizes, then the margins by device size category and
 * orientation. It stores these in fields that createDetailsPane reads, so the pane is built only
 * after they are set. A static flag shared by all instances drops the image once any load fails,
 * and two refresh flags make onResume refresh the view once per resume cycle.
 */
package com.brideno.core;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.refactor.webview.FormatFontContentWeb;
import com.makeramen.roundedimageview.RoundedImageView;

public class AboutTab extends LVAFragment implements LVAButtonTouchHandlerInterface{
    /**
     * Looked up by tabId in onCreateView and can be null; each use checks tab for null first.
     */
    private Tab tab;
    /**
     * Pixel offsets set by onCreateView and read by the image placement and createDetailsPane;
     * topMargin is where the main image's centre and the details pane's top edge meet.
     */
    private int topMargin;
    private int bottomMargin;
    /**
     * Set to 20 on large devices and 30 otherwise during onCreateView; before the first call it is
     * 0.
     */
    private int horizontalMargin;
    private String aboutVideo;
    public String tabId;
    private boolean TAB_IN_MIDDLE_OF_REFRESH = false;
    private boolean TAB_REFRESHED;
    /**
     * Diameter of the round main image in pixels, or 0 when no image is shown; it also offsets the
     * button row and the WebView.
     */
    private int mainImageHeight = 0;
    /**
     * Size of each social media button: capped at half the image diameter when there is an image,
     * and at 40dp when there is none.
     */
    private int socialMediaButtonHeight = 0;

    /**
     * When false, the base gap under the details pane is taken back out; set it before
     * onCreateView, which is where it is read.
     */
    private boolean isBottomMargin = true;

    public void setBottomMargin(boolean value){
        this.isBottomMargin = value;
    }


    /**
     * Static, so one failed load hides the image for every AboutTab built afterwards in the
     * process.
     */
    private static Boolean errorShowingMainImageSoDontShow = false;

    /**
     * Touch events are ignored by this tab.
     */
    @Override
    public void processButtonTouch(String resourceIdName) {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("BRIDENO", "AboutTab onCreateView");
        tab = LVATabUtilities.vidAppTabs.get(tabId);
        final int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        final int screenWidth = screenSize[0];
        final int screenHeight = screenSize[1];

        FrameLayout aboutViewAll = (FrameLayout) inflater.inflate(R.layout.fragment_about_plain_small, container, false);
        final ImageView mainImage = (ImageView) aboutViewAll.findViewById(R.id.mainImage);
        ViewGroup detailsPane = (ViewGroup)aboutViewAll.findViewById(R.id.detailsPane);

        // The image is shown only if MainImage is set and non-empty and no earlier load has
        // failed.
        if (tab != null && tab.getProperties() != null && tab.getProperties().get("MainImage") != null && !tab.getProperties().get("MainImage").equals("") && !errorShowingMainImageSoDontShow) {
            // The diameter is 75dp on small, normal or undefined screens and 100dp elsewhere; at
            // density 2.0 that is 150 or 200 pixels.
            if(LVATabUtilities.getDeviceSizeCategory() == "small" || LVATabUtilities.getDeviceSizeCategory() == "normal" ||
                    LVATabUtilities.getDeviceSizeCategory() == "undefined" ) {
                mainImageHeight = (int)(75 * LVATabUtilities.getScreenDensity());
            }
            else {
                mainImageHeight = (int)(100 * LVATabUtilities.getScreenDensity());
            }

            Log.d("BRIDENO", "mainImageHeight - " + mainImageHeight);


            // Example: screen width 1080, horizontalMargin 30 and image 150 give (540 - 30 - 75) /
            // 4.2 = 103, and the cap below then gives min(103, 75) = 75.
            socialMediaButtonHeight = (int) ((screenWidth / 2 - horizontalMargin - mainImageHeight / 2) / 4.2);

            Log.e("BRIDENO", "socialMediaButtonHeight 1 - " + socialMediaButtonHeight);
            Log.e("BRIDENO", "socialMediaButtonHeight 2 - " + mainImageHeight/2);

            socialMediaButtonHeight = Math.min(socialMediaButtonHeight, mainImageHeight/2);

            // Width equals height and the corner radius equals the height, so the oval setting
            // yields a circle with a thin gray border.
            mainImage.getLayoutParams().width = mainImageHeight;
            mainImage.getLayoutParams().height = mainImageHeight;
            ((RoundedImageView) mainImage).setCornerRadius(mainImage.getLayoutParams().height);
            ((RoundedImageView) mainImage).setOval(true);
            ((RoundedImageView) mainImage).setBorderWidth(1*LVATabUtilities.getScreenDensity());
            ((RoundedImageView) mainImage).setBorderColor(Color.GRAY);
            // The request goes to the media host under the tab's app id and the MainImage file
            // name; fitCenter scales the result into the square view.
            Glide.with(LVATabUtilities.context).load("http://media-cdn.example/" + tab.getAppId() + "/images/" + (String) tab.getProperties().get("MainImage")).fitCenter()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure the flag is set and the tab is rebuilt without the image.
                            // Returning false lets Glide finish its own failure handling.
                            AboutTab.errorShowingMainImageSoDontShow = true;
                            TabLayoutNavigator.refreshFragment(AboutTab.this);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide put the drawable into mainImage itself.
                            return false;
                        }
                    })
                    .into(mainImage);
        } else {
            // Zero size keeps the hidden image from taking space. The buttons then come from a
            // fifth of the half-width, capped at 40dp: (540 - 30) / 5 = 102 against 120 at density
            // 3.
            mainImageHeight = 0;
            mainImage.getLayoutParams().width = mainImageHeight;
            mainImage.getLayoutParams().height = mainImageHeight;

            Log.d("BRIDENO", "mainImageHeight - " + mainImageHeight);

            socialMediaButtonHeight = (screenWidth / 2 - horizontalMargin)/5;
            int DEFAULT_BUTTON_SIZE = (int)(40 * LVATabUtilities.getScreenDensity());
            socialMediaButtonHeight = Math.min(socialMediaButtonHeight, DEFAULT_BUTTON_SIZE);
        }

        LinearLayout socialButtonsAndAboutVideoLL = (LinearLayout)aboutViewAll.findViewById(R.id.socialButtonsAndAboutVideoLL);

        if(LVATabUtilities.getDeviceSizeCategory() != "small" && LVATabUtilities.getDeviceSizeCategory() != "normal" &&
                LVATabUtilities.getDeviceSizeCategory() != "undefined" ) {

            Log.e("BRIDENO", "Large device.");

            // On this branch, dpToPx(horizontalMargin/2) below is dpToPx(10).
            horizontalMargin = 20;

            // With an image, the button row is pinned to the top and shifted up by half its
            // height, so its centre lines up with topMargin, the image's centre. For example,
            // image 200 and buttons 100 give topMargin 120 and row top 70.
            if (mainImageHeight > 0) {
                topMargin = (horizontalMargin) + mainImageHeight / 2;
                bottomMargin = LVATabUtilities.dpToPx(horizontalMargin/2);
                // Taking the same amount back leaves bottomMargin at 0 when no bottom gap is
                // wanted.
                if(!isBottomMargin)
                    bottomMargin -= LVATabUtilities.dpToPx(horizontalMargin/2);

                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ((RelativeLayout.LayoutParams)socialButtonsAndAboutVideoLL.getLayoutParams()).topMargin = topMargin - socialMediaButtonHeight/2;
            }else{
                // Without an image, topMargin is just 20. bottomMargin adds half the button
                // height, so the row, set back by that half, is centred bottomMargin above the
                // parent's bottom, near where the details pane ends.
                topMargin = (horizontalMargin) + mainImageHeight/2;
                bottomMargin = LVATabUtilities.dpToPx(horizontalMargin/2) + socialMediaButtonHeight/2;
                if(!isBottomMargin)
                    bottomMargin -= LVATabUtilities.dpToPx(horizontalMargin/2);

                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams)socialButtonsAndAboutVideoLL.getLayoutParams()).bottomMargin = bottomMargin  - socialMediaButtonHeight/2;
            }
        }
        else{
            // Small, normal and undefined screens share this branch, with a 10dp top gap and a
            // wider side margin.
            Log.e("BRIDENO", "Small device.");

            horizontalMargin = 30;
            topMargin = LVATabUtilities.dpToPx(10);
            bottomMargin = 0;
            // In portrait the row always sits at the bottom, and any image pushes topMargin down
            // by half its diameter so the image straddles the pane's top edge.
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                topMargin += mainImageHeight / 2;
                bottomMargin = LVATabUtilities.dpToPx(10) + socialMediaButtonHeight/2;
                if(!isBottomMargin)
                    bottomMargin -= LVATabUtilities.dpToPx(10);

                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).bottomMargin = bottomMargin - socialMediaButtonHeight/2;
            }
            else {
                // In landscape the row follows the image as on large screens, and bottomMargin
                // stays 0 here when there is an image.
                if (mainImageHeight > 0) {
                    topMargin += mainImageHeight / 2;

                    ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).topMargin = topMargin - socialMediaButtonHeight/2;
                }else{

                    // With no image in landscape, the placement at the bottom matches portrait.
                    bottomMargin = LVATabUtilities.dpToPx(10) + socialMediaButtonHeight/2;
                    if(!isBottomMargin)
                        bottomMargin -= LVATabUtilities.dpToPx(10);

                    ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoLL.getLayoutParams()).bottomMargin = bottomMargin - socialMediaButtonHeight/2;
                }
            }

        }

        // Must follow the margin code above, since createDetailsPane reads topMargin,
        // bottomMargin, horizontalMargin and mainImageHeight.
        detailsPane.addView(createDetailsPane());

        RelativeLayout socialMediaButtonLayout = (RelativeLayout) aboutViewAll.findViewById(R.id.socialButtonsRL);

        // The button count comes from the tab properties; when it is zero, the row stays empty.
        if (tab != null && LVATabUtilities.numberOfSocialMediaButtons(tab.getProperties()) > 0) {
            Log.d("BRIDENO", "Adding social media buttons");

            // The row starts half an image diameter in and is sized to hold every button plus one
            // margin; 4 buttons of 75 with margin 20 give width 320.
            LinearLayout socialMediaButtons = LVATabUtilities.socialMediaButtonLayout(tab.getProperties(), socialMediaButtonHeight);
            ((RelativeLayout.LayoutParams)socialMediaButtons.getLayoutParams()).leftMargin = mainImageHeight/2;
            ((RelativeLayout.LayoutParams)socialMediaButtons.getLayoutParams()).rightMargin = horizontalMargin;
            ((RelativeLayout.LayoutParams)socialMediaButtons.getLayoutParams()).width = horizontalMargin+LVATabUtilities.numberOfSocialMediaButtons(tab.getProperties())*socialMediaButtonHeight;

            socialMediaButtonLayout.addView(socialMediaButtons);
        }

        ((RelativeLayout.LayoutParams) mainImage.getLayoutParams()).topMargin = topMargin-mainImageHeight/2;


        return aboutViewAll;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (tab != null) {
            String aboutVideo = (String) tab.getProperties().get("AboutVideo");
            // The field is set only when the property equals this literal; any other value leaves
            // it unchanged.
            if (!TextUtils.isEmpty(aboutVideo) && aboutVideo.equals("No About Video")) {
                this.aboutVideo = aboutVideo;
            }
        }

        if (isShowLoginScreen())
            TabLayoutNavigator.showLoginScreen(this);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Log.d("BRIDENO", "About Tab Config Changed!");
        // Hands the fragment to the navigator for a refresh after a configuration change, since
        // sizes and margins depend on screen width and orientation.
        FullScreenNavigator.refreshFragment(this);
    }

    /**
     * Returns a RelativeLayout holding either a centred no-content message, when AboutDesc is
     * null, or a colored backing view plus a WebView with the processed HTML. It reads the margin
     * fields, so call it only after onCreateView has set them.
     */
    public View createDetailsPane() {
        RelativeLayout detailsPane = new RelativeLayout(LVATabUtilities.mainActivity);

        detailsPane.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        WebView aboutDescWeb = new WebView(LVATabUtilities.mainActivity);
        aboutDescWeb.getSettings().setStandardFontFamily("Roboto");

        // With no tab this stays an empty string, not null, so the HTML branch runs with empty
        // content.
        String aboutDesc = "";
        if (tab != null)
            aboutDesc = (String) tab.getProperties().get("AboutDesc");

        if (aboutDesc == null) {
            // Set something different if there is no text to display for the tab
            TextView noTextForTab = new TextView(LVATabUtilities.mainActivity);
            noTextForTab.setClickable(true);
            noTextForTab.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            noTextForTab.setGravity(Gravity.CENTER);
            noTextForTab.setTextColor(GetPropertiesApp.getColorText());
            noTextForTab.setTypeface(LVATabUtilities.getCustomFont1());
            noTextForTab.setBackgroundColor(GetPropertiesApp.getColorScheme());
            // The message comes from string resources and is passed through the localized-strings
            // lookup.
            String errorMessage = LVATabUtilities.mainActivity.getString(R.string.there_is_no_content_to_load);

            noTextForTab.setText(LVATabUtilities.getLocalizedString(errorMessage));
            detailsPane.addView(noTextForTab);
        }
        else {
            int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
            final int screenWidth = screenSize[0];
            final int screenHeight = screenSize[1];

            // Placeholders in the HTML are replaced with sizes derived from the screen height, and
            // every occurrence of each token is replaced. For example, 720x1280 gives title 90,
            // body 47 and image width 110, while 1200x1920 gives 240, 125 and 200.
            if (screenWidth < 1000) {
                int titleHTMLFontSize = (int) Math.round(0.07 * screenHeight);
                int bodyHTMLFontSize = (int) Math.round(0.037 * screenHeight);
                int imageWidth = 110;
                aboutDesc = aboutDesc.replace("htmlTitleTextSize", "" + titleHTMLFontSize);
                aboutDesc = aboutDesc.replace("htmlBodyTextSize", "" + bodyHTMLFontSize);
                aboutDesc = aboutDesc.replace("imageWidth", "" + imageWidth);
            } else {
                int titleHTMLFontSize = (int) Math.round(0.125 * screenHeight);
                int bodyHTMLFontSize = (int) Math.round(0.065 * screenHeight);
                int imageWidth = 200;
                aboutDesc = aboutDesc.replace("htmlTitleTextSize", "" + titleHTMLFontSize);
                aboutDesc = aboutDesc.replace("htmlBodyTextSize", "" + bodyHTMLFontSize);
                aboutDesc = aboutDesc.replace("imageWidth", "" + imageWidth);
            }

            String aboutDescMinImages = aboutDesc.replace("/wp-content/themes/alittlevideostore/uploads/", "");
            int minSize;
            if (LVATabUtilities.getDeviceSizeCategory().equals("small")) {
                minSize = Math.min(screenWidth, screenHeight);
            } else {
                minSize = Math.min(screenWidth, screenHeight);
            }
            SpannableString html = new SpannableString(aboutDescMinImages);
            Linkify.addLinks(html, Linkify.ALL);
            // With the API font feature, the formatter wraps the HTML and is passed WHITE in the
            // dark theme. Otherwise an inline @font-face loads the bundled Lato font from raw
            // resources.
            if (ConditionUsingFeature.isUsingFontFromAPI()) {
                FormatFontContentWeb formatFontWeb = new FormatFontContentWeb(getActivity().getApplicationContext());
                String contentWeb = formatFontWeb.formatFontContentWeb(html.toString(), GetPropertiesApp.isDark ? "WHITE" : null);
                aboutDescWeb.loadDataWithBaseURL("http://app-base.example", contentWeb, "text/html", "UTF-8", null);
            } else {
                aboutDescWeb.loadDataWithBaseURL("http://app-base.example", "<style>@font-face {\n" +
                        "            font-family: \"LatoRegular\";\n" +
                        "            src: url('file:///android_res/raw/latoregular.ttf');\n" +
                        "        }\n" +
                        "        </style>" + "<div style='font-family: " + "\"LatoRegular\"; ' >" + html.toString() + "</div>", "text/html", "UTF-8", null);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Because the image is centred on topMargin, topMargin plus its radius is the image's
            // bottom edge. The text therefore starts 10px below the image and 20px inside the side
            // margins.
            params.setMargins(horizontalMargin+20, topMargin+mainImageHeight/2+10, horizontalMargin+20, bottomMargin+10);
            aboutDescWeb.setLayoutParams(params);
            aboutDescWeb.setBackgroundColor(GetPropertiesApp.getColorScheme());
            aboutDescWeb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            aboutDescWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            aboutDescWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

            // This colored backing view is added before the WebView, so it draws underneath. Its
            // insets are smaller, which leaves a colored band around the text with its top edge at
            // topMargin, under the image's centre.
            TextView whiteTopBar = new TextView(LVATabUtilities.context);
            RelativeLayout.LayoutParams paramsWhitePane = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            paramsWhitePane.setMargins(horizontalMargin, topMargin, horizontalMargin, bottomMargin-5);
            whiteTopBar.setLayoutParams(paramsWhitePane);
            whiteTopBar.setBackgroundColor(GetPropertiesApp.getColorScheme());

            detailsPane.addView(whiteTopBar);
            detailsPane.addView(aboutDescWeb);

            detailsPane.setBackgroundColor(GetPropertiesApp.getColorScheme());
        }

        return detailsPane;
    }

    @Override
    public void onResume() {
        Log.d("BRIDENO", "AboutTab onResume");
        super.onResume();
        // Starting with both flags false, a resume refreshes and sets both. The pause after it
        // keeps TAB_REFRESHED because a refresh is in progress, and the next resume just clears
        // TAB_IN_MIDDLE_OF_REFRESH. The pause after that clears TAB_REFRESHED, so the following
        // resume refreshes again.
        if (TAB_REFRESHED || TAB_IN_MIDDLE_OF_REFRESH) {
            TAB_IN_MIDDLE_OF_REFRESH = false;
        } else {
            TAB_REFRESHED = true;
            TAB_IN_MIDDLE_OF_REFRESH = true;
            FullScreenNavigator.refreshFragment(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeping TAB_REFRESHED through the pause that belongs to a refresh stops that refresh
        // from starting another.
        if (!TAB_IN_MIDDLE_OF_REFRESH) {
            TAB_REFRESHED = false;
        }
    }

    @Override
    public String getTabId() {
        return tabId;
    }

    /**
     * Must be set before onCreateView, which uses it to find the tab.
     */
    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    @Override
    public void setUserVisibleHint(boolean visible)  {
        super.setUserVisibleHint(visible);
    }

    @Override
    public boolean isShowLoginScreen(){
        // Whether this main tab is locked until the user signs in
        if(!CheckoutApp.loggedIn()){
            // All three conditions must hold: no signed-in user, a main tab (flag "1"), and
            // LockedUntilSignIn equal to "1".
            if(tab != null && tab.getIsMainTab().equals("1")) {
                if (tab.getProperties() != null && tab.getProperties().get("LockedUntilSignIn") != null && ((String)tab.getProperties().get("LockedUntilSignIn")).equals("1"))
                    return true;
            }
        }

        return false;
    }


}
