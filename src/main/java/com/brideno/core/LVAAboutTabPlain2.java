/*
 * Builds an About screen that shows an optional round portrait, a bordered card holding HTML text
 * in a WebView, and a row of social media buttons plus an optional play button for an intro video.
 * onCreateView reads the tab's property map, sizes the portrait and buttons from screen width and
 * density, and then picks margins by device category and orientation. It builds the card
 * afterwards, because createDetailsPane reads those margins. The portrait's centre sits on the
 * card's top edge and the button row straddles the card's top or bottom edge. onResume and onPause
 * keep two flags so that each fresh visit triggers one rebuild of the fragment.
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

public class LVAAboutTabPlain2 extends LVAFragment implements LVAButtonTouchHandlerInterface {
    /**
     * Index into the tab properties; -1 until setPosition or the caller assigns it, and passed
     * with the two sub-indexes to getTabProperties.
     */
    public int tabNumber = -1;
    public int subTabNumber = -1;
    public int subSubTabNumber = -1;
    /**
     * Tab settings keyed by names such as MainImage, AboutDesc and the colour keys; replaced in
     * onCreateView before any other method here reads it.
     */
    private Map<String, String> viewProperties = new HashMap<String, String>();
    private int topMargin;
    private int bottomMargin;
    private int horizontalMargin;
    private String aboutVideo;
    /**
     * Set when onResume has asked for a rebuild, and cleared by onPause only outside a rebuild.
     */
    private Boolean TAB_REFRESHED = false;
    /**
     * True between the resume that asks for a rebuild and the next resume.
     */
    private Boolean TAB_IN_MIDDLE_OF_REFRESH = false;
    private int mainImageHeight = 0;
    private int socialMediaButtonHeight = 0;
    /**
     * Static, so once a portrait load fails, every instance skips the portrait until the process
     * ends.
     */
    private static Boolean errorShowingMainImageSoDontShow = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("BRIDENO", "LVAAboutTabPlain onCreateView");

        int screenWidth = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity)[0];
        int screenHeight = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity)[1];

        String sizeCategory = LVATabUtilities.getDeviceSizeCategory();
        // Needed before the size maths below, which subtracts this margin. The categories small,
        // normal and undefined get 30, and other categories get 20.
        this.horizontalMargin = (sizeCategory == "small" || sizeCategory == "normal" || sizeCategory == "undefined") ? 30 : 20;
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.fragment_about_plain_small, container, false);
        viewProperties = LVATabUtilities.getTabProperties(tabNumber,
                subTabNumber, subSubTabNumber);
        Log.d("BRIDENO", "Setting up background for LVAAboutTabPlain");
        final ImageView mainImage = (ImageView) rl.findViewById(R.id.mainImage);
        ViewGroup detailsPane = (ViewGroup) rl.findViewById(R.id.detailsPane);

        // The portrait branch runs only when MainImage is a non-empty value and no earlier load
        // has failed.
        if ((viewProperties.get("MainImage") != null) && (!viewProperties.get("MainImage").equals("")) && (errorShowingMainImageSoDontShow == false)){
            String deviceSize=LVATabUtilities.getDeviceSizeCategory();
            if (deviceSize != "small" && deviceSize != "normal" && deviceSize != "undefined") {
                mainImageHeight = (int) (LVATabUtilities.getScreenDensity() * 100);
            } else {
                mainImageHeight = (int) (LVATabUtilities.getScreenDensity() * 75);
            }
            Log.d("BRIDENO", "mainImageHeight - " + mainImageHeight);
            // The button height is a fifth of the half screen left after the margin and half the
            // portrait. For example, with width 1080, margin 30 and density 3, the portrait is 225
            // px and the height is (540 - 30 - 112) / 5 = 79. The next line caps it at half the
            // portrait (112), so 79 stays.
            this.socialMediaButtonHeight = (((screenWidth / 2) - this.horizontalMargin) - (this.mainImageHeight / 2)) / 5;
            this.socialMediaButtonHeight = Math.min((this.socialMediaButtonHeight), (this.mainImageHeight / 2));
            ViewGroup.LayoutParams params = mainImage.getLayoutParams();
            params.width =mainImageHeight;
            params.height = mainImageHeight;

            RoundedImageView img = (RoundedImageView) mainImage;
            // A radius equal to the full height, together with setOval, draws the square image as
            // a circle.
            img.setCornerRadius(params.height);
            img.setOval(true);
            img.setBorderWidth(1.0f*LVATabUtilities.getScreenDensity());
            img.setBorderColor(Color.GRAY);

            // Keeps the text before the first dot, so "portrait.png" becomes "portrait", and looks
            // that name up as a drawable in the app package.
            String mainImageFilename=viewProperties.get("MainImage").split("\\.")[0];
            Log.d("BRIDENO", "mainImageFilename - " + viewProperties.get("MainImage"));
            Glide.with(LVATabUtilities.context).load((getResources().getIdentifier(mainImageFilename, "drawable", LVATabUtilities.context.getPackageName()))).fitCenter()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            // Sets the static flag before the rebuild, so the rebuilt view takes
                            // the no-portrait branch. Returning false leaves Glide's own failure
                            // handling in place.
                            errorShowingMainImageSoDontShow = true;
                            TabLayoutNavigator.refreshFragment(tabNumber);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            return false;
                        }
                    }
                    ).into(mainImage);

        } else {
            // Zero portrait size lets the margin formulas below drop the portrait terms.
            mainImageHeight = 0;
            ViewGroup.LayoutParams params = mainImage.getLayoutParams();
            params.width =mainImageHeight;
            params.height = mainImageHeight;
            Log.d("BRIDENO", "mainImageHeight - " + mainImageHeight);
            // Without a portrait the height is the free half width over five, capped at 40 dp. For
            // example, width 1080, margin 30 and density 3 give min(102, 120) = 102.
            this.socialMediaButtonHeight = ((screenWidth / 2) - this.horizontalMargin) / 5;
            int aboutVideoButtonHeight = (int) (LVATabUtilities.getScreenDensity() * 40);
            this.socialMediaButtonHeight = Math.min((this.socialMediaButtonHeight), aboutVideoButtonHeight);
        }

        LinearLayout socialButtonsAndAboutVideoRL = (LinearLayout) rl.findViewById(R.id.socialButtonsAndAboutVideoLL);

        Configuration configuration = getResources().getConfiguration();

        String deviceSize=LVATabUtilities.getDeviceSizeCategory();
        if (deviceSize == "small" || deviceSize == "normal" || deviceSize == "undefined") {
            Log.e("BRIDENO", "Small device.");
            this.horizontalMargin = 30;
            this.topMargin = 10;
            this.bottomMargin = 0;

            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The top margin adds half the portrait. The portrait's own top margin (topMargin
                // minus half the portrait, set at the end) is then 10, which centres it on the
                // card's top edge.
                this.topMargin += (mainImageHeight/2);
                // The bottom margin is the tab bar plus half a button. The button row gets that
                // value minus half a button, which is just the tab bar height, so the row's centre
                // lies on the card's bottom edge.
                this.bottomMargin += (LVATabUtilities.getTabBarHeight()+(socialMediaButtonHeight/2));
                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoRL.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoRL.getLayoutParams()).bottomMargin=this.bottomMargin-(socialMediaButtonHeight/2);
            } else {
                // In landscape with a portrait, the button row moves to the top and is centred on
                // the card's top edge beside the portrait. Without a portrait it stays at the
                // bottom, as in portrait mode.
                if (mainImageHeight > 0) {
                    this.topMargin += (mainImageHeight/2);
                    this.bottomMargin += LVATabUtilities.getTabBarHeight();
                    ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoRL.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoRL.getLayoutParams()).topMargin = this.topMargin-(socialMediaButtonHeight/2);
                } else {
                    this.bottomMargin += (LVATabUtilities.getTabBarHeight()+(socialMediaButtonHeight/2));
                    ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoRL.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoRL.getLayoutParams()).bottomMargin = this.bottomMargin-(socialMediaButtonHeight/2);
                }
            }

        } else {
            Log.e("BRIDENO", "Large device.");
            this.horizontalMargin = 20;
            if (mainImageHeight > 0) {
                // Large screens use the same centring rules, with 20 px of top room and 10 px
                // above the tab bar.
                this.topMargin = (mainImageHeight/2)+20;
                this.bottomMargin = LVATabUtilities.getTabBarHeight()+10;
                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoRL.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoRL.getLayoutParams()).topMargin=this.topMargin-(socialMediaButtonHeight/2);
            } else {
                this.topMargin = (mainImageHeight/2)+20;
                this.bottomMargin =LVATabUtilities.getTabBarHeight()+10+(socialMediaButtonHeight/2);
                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoRL.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams) socialButtonsAndAboutVideoRL.getLayoutParams()).bottomMargin=this.bottomMargin-(socialMediaButtonHeight/2);
            }
        }

        //DetailsPane
        View internalDetailsRl = createDetailsPane();
        // The card must be built after the margins are final, since createDetailsPane reads
        // topMargin, bottomMargin and mainImageHeight.
        detailsPane.addView(internalDetailsRl);

        //About Video - Button with play symbol
        if (LVATabUtilities.hasAboutVideo(viewProperties)) {
            Log.d("BRIDENO", "Showing play intro button");
            RelativeLayout aboutVideoLayout = (RelativeLayout) rl
                    .findViewById(R.id.aboutVideoRL);
            // AboutVideoButtonHEX must hold a parseable colour whenever an about video is present.
            ImageButton aboutVideoButton = LVATabUtilities.createRoundButton("play", socialMediaButtonHeight,
                    Color.parseColor(viewProperties.get("AboutVideoButtonHEX")), Color.WHITE);
            aboutVideoButton.setLayoutParams(new RelativeLayout.LayoutParams(socialMediaButtonHeight, socialMediaButtonHeight));
            aboutVideoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    playAboutVideo();
                }
            });
            aboutVideoLayout.addView(aboutVideoButton);
        }

        //SocialMediaButtons
        RelativeLayout socialButtonsLayout = (RelativeLayout) rl
                .findViewById(R.id.socialButtonsRL);
        if (LVATabUtilities.numberOfSocialMediaButtons(viewProperties) > 0) {
            Log.d("BRIDENO", "Adding social media buttons");
            LinearLayout socialButtonLayout = LVATabUtilities
                    .socialMediaButtonLayout(viewProperties, socialMediaButtonHeight);
            ((RelativeLayout.LayoutParams) socialButtonLayout.getLayoutParams()).leftMargin = (mainImageHeight/2);
            ((RelativeLayout.LayoutParams) socialButtonLayout.getLayoutParams()).rightMargin = this.horizontalMargin;
            ((RelativeLayout.LayoutParams) socialButtonLayout.getLayoutParams()).width = (int) (LVATabUtilities.numberOfSocialMediaButtons(viewProperties) * 1.5 * socialMediaButtonHeight);
            socialButtonsLayout.addView(socialButtonLayout);
        }

        ((RelativeLayout.LayoutParams) (mainImage.getLayoutParams())).topMargin = this.topMargin-((mainImageHeight)/2);
        return rl;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        aboutVideo = "android.resource://" + LVATabUtilities.mainActivity.getApplicationContext().getPackageName() + "/raw/intro";
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Log.d("BRIDENO", "About Tab Config Changed!");
        // Margins and the button row's anchor depend on orientation, so the whole view is rebuilt
        // rather than adjusted.
        FullScreenNavigator.refreshFragment(this);
    }

    public void playAboutVideo() {
        // Plays the clip named by the AboutVideo property, passing "0" as the second argument.
        LVATabUtilities.playVideo(viewProperties.get("AboutVideo"), "0");
    }


    //Creates entire details pane, including bordered background and webView
    public View createDetailsPane() {
        RelativeLayout internalDetailsRelativeLayout = new RelativeLayout(LVATabUtilities.mainActivity);
        internalDetailsRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        WebView aboutWebView = new WebView(LVATabUtilities.mainActivity);
        aboutWebView.getSettings().setStandardFontFamily("Roboto");


        // AboutDesc must be present, because the replace calls below run on it directly.
        String aboutDesc = viewProperties.get("AboutDesc");
        int screenWidth = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity)[0];
        int screenHeight = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity)[1];

        // Placeholder words in the HTML are swapped for sizes scaled from screen height. For
        // example, a 720 x 1280 screen gives a title of round(89.6) = 90, a body of round(47.36) =
        // 47, and an image width of 110.
        if (screenWidth < 1000) {
            aboutDesc = aboutDesc.replace("htmlTitleTextSize", ((int)Math.round((screenHeight * .070))) + "");
            aboutDesc = aboutDesc.replace("htmlBodyTextSize", ((int)Math.round((screenHeight * .037))) + "");
            aboutDesc = aboutDesc.replace("imageWidth", "110");
        } else {
            aboutDesc = aboutDesc.replace("htmlTitleTextSize", ((int)Math.round((screenHeight * .125))) + "");
            aboutDesc = aboutDesc.replace("htmlBodyTextSize", ((int)Math.round((screenHeight * .065))) + "");
            aboutDesc = aboutDesc.replace("imageWidth", "200");
        }



        // Stripping this path prefix leaves bare file names, which resolve against the drawable
        // base URL given to loadDataWithBaseURL.
        aboutDesc = aboutDesc.replace("/wp-content/themes/alittlevideostore/uploads/", "");

        //Border width scales with the shorter screen side
        int numberOfPixelsScreenDensity = (int) ((LVATabUtilities.getDeviceSizeCategory().equals("small") ? Math.min(screenWidth, screenHeight) : Math.min(screenWidth, screenHeight)) * 0.005);

        SpannableString s = new SpannableString(aboutDesc);
        Linkify.addLinks(s, Linkify.ALL);
        // The drawable base URL lets relative image sources load app resources, and the inline
        // style loads the Lato font from raw resources.
        aboutWebView.loadDataWithBaseURL("file:///android_res/drawable/", "<style>@font-face {\n" +
                "            font-family: \"LatoRegular\";\n" +
                "            src: url('file:///android_res/raw/latoregular.ttf');\n" +
                "        }\n" +
                "        </style><div style='font-family: \"LatoRegular\"; ' >" + s.toString() + "</div>", "text/html", "UTF-8", null);

        RelativeLayout.LayoutParams aboutWebViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The text sits 20 px inside the card at the sides and 10 px above its bottom. At the top
        // it clears the lower half of the portrait plus 10 px.
        aboutWebViewParams.setMargins(this.horizontalMargin + 20, this.topMargin + (mainImageHeight / 2) + 10, this.horizontalMargin + 20, this.bottomMargin + 10);
        aboutWebView.setLayoutParams(aboutWebViewParams);


        aboutWebView.setBackgroundColor(Color.TRANSPARENT);
        aboutWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        aboutWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        aboutWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        TextView backgroundWhiteTV = new TextView(LVATabUtilities.context);
        // An empty TextView serves only as the card's filled, stroked background, and sits 5 px
        // lower at the bottom than bottomMargin.
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        infoParams.setMargins(this.horizontalMargin, this.topMargin, this.horizontalMargin, this.bottomMargin-5);
        backgroundWhiteTV.setLayoutParams(infoParams);

        GradientDrawable gradient = new GradientDrawable();
        gradient.setColor(Color.parseColor("#F2F2F2"));
        try {
            // When AboutTabBorderHEX is absent, the parse throws NullPointerException and the
            // stroke uses AboutTabBackgroundHEX instead.
            gradient.setStroke(numberOfPixelsScreenDensity, Color.parseColor(viewProperties.get("AboutTabBorderHEX")));
        } catch (NullPointerException nullPointerException){
            gradient.setStroke(numberOfPixelsScreenDensity, Color.parseColor(viewProperties.get("AboutTabBackgroundHEX")));
        }
        backgroundWhiteTV.setBackgroundDrawable(gradient);


        // The background is added first, so the WebView draws on top of it.
        internalDetailsRelativeLayout.addView(backgroundWhiteTV);
        internalDetailsRelativeLayout.addView(aboutWebView);
        return internalDetailsRelativeLayout;

    }

    public void onResume() {
        Log.d("BRIDENO", "LVAAboutTabPlain onResume");

        super.onResume();
        // On the first resume of a visit, both flags are set and a rebuild is requested. The next
        // resume sees the refresh flag still set and only clears it, so rebuilds do not repeat.
        if ((TAB_REFRESHED == false) && (TAB_IN_MIDDLE_OF_REFRESH == false)) {
            TAB_REFRESHED = true;
            TAB_IN_MIDDLE_OF_REFRESH = true;
            FullScreenNavigator.refreshFragment(this);
        } else {
            TAB_IN_MIDDLE_OF_REFRESH = false;
        }
    }

    /**
     * Button touches routed through the interface are ignored on this tab.
     */
    @Override
    public void processButtonTouch(String text) {

    }

    public void onPause() {

        super.onPause();
        // A pause during a rebuild keeps TAB_REFRESHED set. Any other pause clears it, so the next
        // visit's resume rebuilds again.
        if (TAB_IN_MIDDLE_OF_REFRESH == false) {
            TAB_REFRESHED = false;
        }
    }

    /**
     * Sets only the top-level tab index. The sub-indexes keep whatever was assigned directly.
     */
    public void setPosition(int position) {
        this.tabNumber = position;
    }

    public int getPosition() {
        return this.tabNumber;
    }


}
