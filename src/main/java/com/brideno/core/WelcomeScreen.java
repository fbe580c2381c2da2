/*
 * Builds a welcome screen fragment whose colors, texts and title image come from the shared
 * LVATabUtilities.appProperties map. onCreateView first derives the theme colors into fields, then
 * setUpDetailScreen inflates the layout and fills it. Only for a user who is not logged in, it
 * wires the register and sign-in actions, which open purchase screens through FullScreenNavigator.
 * Each resume checks the login state again and leaves through the main activity's back press once
 * the user is logged in, so coming back here after signing in closes the screen.
 */
package com.brideno.core;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.purchase_screen.PurchaseScreen;
import com.brideno.core.purchase_screen.PurchaseScreen2;
import com.brideno.refactor.navigator.FullScreenNavigator;

public class WelcomeScreen extends LVAFragment
{
    private boolean isFirst = true;
    public int descriptionBackgroundHEX;

    private ViewGroup fullScreenPreview;
    public int descriptionFontHEX;
    int colorHex;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When the superclass returns no animation, the nextAnim resource is loaded here, so a
        // transition id passed by the fragment transaction still animates; a zero id leaves the
        // result null.
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
        }

        // Only entering animations get a listener, and its three callbacks do nothing.
        if (anim != null && enter) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        return anim;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.d("BRIDENO", "WelcomeScreen onCreateView");

        // Keeps the RGB part of the HighlightHEX property (given without the leading #) and forces
        // alpha to 0xBB; since & binds tighter than |, "FF0000" gives 0xFFFF0000 & 0xFFFFFF =
        // 0xFF0000, then | 0xBB000000 = 0xBBFF0000.
        colorHex = Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX"))
                & 0xffffff | 0xBB000000;
        String theme = LVATabUtilities.appProperties.get("ColorScheme");
        // Any ColorScheme other than exactly "Dark" yields the light pair: a white background with
        // black text.
        descriptionBackgroundHEX = theme.equals("Dark") ? Color.parseColor("#101010") :Color.WHITE;
        descriptionFontHEX = theme.equals("Dark") ? Color.WHITE : Color.BLACK;


        return setUpDetailScreen(inflater,container);
    }
    public ViewGroup setUpDetailScreen(LayoutInflater inflater,ViewGroup container){
        int[] screenSize = LVAButtonGroup.getScreenSize(LVATabUtilities.mainActivity);
        int vidWindowHeight, vidWindowWidth;
        int heightScreen = screenSize[1];
        int widthScreen = screenSize[0];

        // Width takes the larger screen side and height the smaller, so both describe a landscape
        // window whatever the current orientation.
        vidWindowWidth = Math.max(heightScreen, widthScreen);
        vidWindowHeight = Math.min(heightScreen, widthScreen);

        fullScreenPreview = (ViewGroup)inflater.inflate(R.layout.layout_welcome_screen, container,false);
        TextView tvDescriptionShort = fullScreenPreview.findViewById(R.id.tv_description_short);
        TextView tvDescriptionLong = fullScreenPreview.findViewById(R.id.tv_description_long);
        ImageView imgTitle = fullScreenPreview.findViewById(R.id.nav_bar_title_image);
        ImageView imgClose = fullScreenPreview.findViewById(R.id.ivClose);
        Button btnRegister = fullScreenPreview.findViewById(R.id.bt_register);
        TextView tvSignIn = fullScreenPreview.findViewById(R.id.tv_sign_in);
        LinearLayout navHeader = fullScreenPreview.findViewById(R.id.nav_header);

        // Both descriptions are read from the property map with toString and set on their text
        // views further down.
        String description_short = LVATabUtilities.appProperties.get("description_short").toString();
        String description_long = LVATabUtilities.appProperties.get("description_long").toString();

        navHeader.setBackgroundColor(Color.parseColor("#" +
                LVATabUtilities
                        .getAppProperty("NavBarBackgroundHEX"))
        );

        // A non-empty NavBarTitleImage value is loaded as the title image; otherwise the drawable
        // named image_launch is looked up by name in the app's own package.
        if (LVATabUtilities.appProperties.get("NavBarTitleImage") != null && !LVATabUtilities.appProperties.get("NavBarTitleImage").equals("")) {
            Log.e("BRIDENO", "NavBarTitleImage is - " + LVATabUtilities.appProperties.get("NavBarTitleImage"));
            Glide.with(LVATabUtilities.context).load(LVATabUtilities.appProperties.get("NavBarTitleImage"))
                    .fitCenter()
                    .into(imgTitle);
        }else {
            int icLauncher=LVATabUtilities.mainActivity.getResources().getIdentifier("image_launch" ,"drawable", LVATabUtilities.context.getPackageName());

            Glide.with(LVATabUtilities.context).load(icLauncher)
                    .fitCenter()
                    .into(imgTitle);
        }

        tvDescriptionLong.setText(description_long);
        tvDescriptionShort.setText(description_short);

        // The close icon uses the activity's back press, the same exit that onResume uses.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LVATabUtilities.mainActivity.onBackPressed();
            }
        });
        // Register and sign-in get no click handlers when the user is already logged in; in that
        // case onResume closes the screen as soon as it resumes.
        if(!LVATabUtilities.isPivotshareUserLoggedIn()){
            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String theme = LVATabUtilities.appProperties.get("ColorScheme");
                    // Register opens PurchaseScreen2 with the highlight color for the button,
                    // white button text, and a near-black or white background and matching text
                    // color chosen by theme.
                    PurchaseScreen2 pS2 = new PurchaseScreen2();
                    pS2.buttonHEX = Color.parseColor("#" +
                            LVATabUtilities.appProperties.get("HighlightHEX"));
                    pS2.buttonFontHEX = Color.WHITE;
                    pS2.backgroundHEX = theme.equals("Dark") ? Color.parseColor("#141414") : Color.WHITE;
                    pS2.textHEX = theme.equals("Dark") ? Color.WHITE : Color.BLACK;

                    // The purchase item and the placeholder Video stored in vidAppVideos share the
                    // id "-1111", and the video is put in the map before the screen is opened.
                    pS2.setItemToPurchase((new ItemToPurchase("video", "-1111")));

                    Video video = new Video();
                    video.setVideoId("-1111");
                    video.setTitle("This video is part of a subscription");

                    LVATabUtilities.vidAppVideos.put("-1111", video);
                    FullScreenNavigator.open(pS2,"PurchaseScreen");


                }
            });
            tvSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String theme = LVATabUtilities.appProperties.get("ColorScheme");
                    // Sign-in opens PurchaseScreen with the same styling as register, plus
                    // setShowLoginScreen(true), and registers the same "-1111" item and
                    // placeholder video.
                    PurchaseScreen pS = new PurchaseScreen();
                    pS.buttonHEX = Color.parseColor("#"+LVATabUtilities.appProperties.get("HighlightHEX"));
                    pS.buttonFontHEX = Color.WHITE;
                    pS.backgroundHEX = theme.equals("Dark") ? Color.parseColor("#141414"):Color.WHITE;
                    pS.textHEX =  theme.equals("Dark") ? Color.WHITE:Color.BLACK;

                    pS.setShowLoginScreen(true);

                    Video video = new Video();
                    video.setVideoId("-1111");
                    video.setTitle("This video is part of a subscription");

                    pS.setItemToPurchase((new ItemToPurchase("video", "-1111")));


                    LVATabUtilities.vidAppVideos.put("-1111",video);
                    FullScreenNavigator.open(pS,"PurchaseScreen");


                }
            });
        }

        return fullScreenPreview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so once the user is logged in, returning to this fragment sends
        // the app straight back past it.
        if(LVATabUtilities.isPivotshareUserLoggedIn()){
            LVATabUtilities.mainActivity.onBackPressed();
        }
        isFirst = false;
    }

    private void finishScreen(){
        FullScreenNavigator.removeFragment(this);
    }
}
