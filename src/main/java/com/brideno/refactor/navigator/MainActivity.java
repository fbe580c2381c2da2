/*
 * Hosts the app's main screen: a left drawer menu, a row of tabs, and a page area whose pages are
 * built from the tab configuration held in LVATabUtilities. onCreate picks a layout by data
 * source, finds the views, starts crash reporting and shows an optional splash image; displayApp
 * later builds the tab fragments, a pager that cannot be swiped, the sliding tab bar and the
 * drawer contents. Much state is shared through static fields rather than kept here:
 * LVATabUtilities.mainActivity, viewPager and mainTabs, and TabLayoutNavigator.fragments. Calls
 * have a fixed order: setUpFragments must fill TabLayoutNavigator.fragments before setUpViewPager
 * hands that array to the adapter, and setupPropertiesLeftMenu must assign the sign-in views
 * before setupSignInAndSignOutButton can style them. Back presses go first to FullScreenNavigator,
 * then to the current tab's child back stack, and then to the default activity behaviour.
 */
package com.brideno.refactor.navigator;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.bumptech.glide.Glide;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.brideno.browse.AboutFragment;
import com.brideno.browse.BrowseFragment;
import com.brideno.browse.DownloadsFragment;
import com.brideno.core.AboutTab;
import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.IntegrationVidApp;
import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVAButtonTouchHandler;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVADetailsWebViewFragment;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.features.PurchaseFragment;
import com.brideno.core.purchase_screen.FullScreenLoginFragment;
import com.brideno.core.purchase_screen.FullScreenPurchaseScreen;
import com.brideno.core.purchase_screen.OnBroadScreenWithoutBrowseButton;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.SetUrlImageIntoImageView;
import com.brideno.helper.SignOutHandler;
import com.brideno.masterproject.LoginScreen;
import com.brideno.masterproject.OnBoardingActivity;
import com.brideno.react.CalendarFragment;
import com.brideno.react.FilterFragment;
import com.brideno.react.ReactFragment;
import com.brideno.refactor.exoPlayer.LVAWatchVideoUsingExoPlayer;
import com.brideno.refactor.handler.ChangingTabOnTheTopInsideTabLayoutListener;
import com.brideno.refactor.webview.LVAWebTab;
import com.brideno.scheduleAndTrack.ScheduleAndTrackHandler;
import com.brideno.watchlistAndFavorites.BrowseRepository;
import com.brideno.watchlistAndFavorites.CacheBrowseRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as the single listener for action-bar tabs and navigation, drawer items, drawer clicks,
 * React Native back handling and LVAButtonGroup taps, and forwards each to the navigators or to
 * the fragment on top.
 */
public class MainActivity extends AppCompatActivity implements ActionBar.TabListener, ActionBar.OnNavigationListener,
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, DefaultHardwareBackBtnHandler, LVAButtonTouchHandler {

    /**
     * Bundle key under which onSaveInstanceState stores the pager's current page index.
     */
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

    private Boolean firstStartup = true;

    /**
     * Set to false at the start of onCreate and to true once the splash ends or displayApp runs.
     * It is volatile, so a thread other than the UI thread always reads the latest value.
     */
    public volatile Boolean isDoneSetup = false;

    private DrawerLayout drawerLayout;

    /**
     * Follows the lifecycle: PLAY after onResume and PAUSE after onPause. It is public so other
     * code can check whether the activity is in the foreground.
     */
    public Status status = MainActivity.Status.PLAY;

    public Toolbar toolbar;

    RelativeLayout mainLayout;
    LinearLayout containTabLayoutAndMiniControler;

    public ProgressBar mainLoadingIcon;
    RelativeLayout slidingTabLayoutContainer;
    SlidingTabLayout slidingTabLayout;
    View horizontalBorder;
    LVAPagerAdapter lvaPagerAdapter;
    public ImageView splashScreen;
    private Button signOutButton;
    private TextView signIn;
    /**
     * Grey tone chosen by setupPropertiesLeftMenu from the colour scheme and reused by
     * setupDisplayVersionApp. Until setupPropertiesLeftMenu runs it is 0, which is a fully
     * transparent colour.
     */
    private int subtitleColour;
    /**
     * Shared click handler for the drawer's text entries. It is assigned in
     * setupPropertiesLeftMenu and attached only to the entries that are shown.
     */
    View.OnClickListener textViewInsideLeftMenuOnClicked;
    float lastTranslate = 0.0F;

    public enum Status {
        PAUSE,
        PLAY
    }

    @Override
    @Deprecated
    public FragmentManager getSupportFragmentManager() {
        return super.getSupportFragmentManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset before anything else so that code checking the flag sees the activity as not ready
        // while views and the splash are set up.
        isDoneSetup = false;
        Log.d("BRIDENO", "MainActivity onCreate()");
        super.onCreate(savedInstanceState);

        // Publishes this instance and the screen classes as statics before any view is inflated.
        // Shared code, including the toolbar lookup below and customizeLeftMenuLabels, reaches the
        // activity and opens the player and login screens through these fields.
        LVATabUtilities.mainActivity = this;
        LVATabUtilities.WatchVideoClass = LVAWatchVideoUsingExoPlayer.class;
        LVATabUtilities.LoginScreenClass = LoginScreen.class;
        // The Pivotshare data source gets its own layout; every other source uses the default one.
        // Both layouts must contain every id looked up below, or the casts and later calls will
        // fail.
        if (LVATabUtilities.getDataSource().equalsIgnoreCase("Pivotshare")) {
            setContentView(R.layout.activity_main_menu2_pivotshare);
        } else {
            setContentView(R.layout.activity_main_menu2);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Reached through the static field set above, which at this point refers to this same
        // activity.
        toolbar = (Toolbar) LVATabUtilities.mainActivity.findViewById(R.id.toolbar);

        mainLayout = (RelativeLayout) findViewById(R.id.mainContainer);

        slidingTabLayoutContainer = (RelativeLayout) findViewById(R.id.slidingTabLayoutContainer);
        containTabLayoutAndMiniControler = (LinearLayout) findViewById(R.id.contain_tablayout_and_minicontroler);
        mainLoadingIcon = (ProgressBar) findViewById(R.id.mainLoadingSpinner);

        // The request queue is prepared before the property fetch below starts network work.
        LVATabUtilities.setupVolley();
        // Starts a BugSense session and tags crash reports with the package name and versionCode.
        // If the package info lookup throws, a fixed error text is recorded instead, so onCreate
        // carries on.
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        BugSenseHandler.addCrashExtraData("AppID", getPackageName());

        try {
            BugSenseHandler.addCrashExtraData("Version",
                    "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (Exception e) {
            BugSenseHandler.addCrashExtraData("Version", "Error getting version");
        }

        // Keeps the display on for as long as this window is visible, so playback is not cut off
        // by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The splash is shown before the app properties are requested, so it covers the time spent
        // loading them.
        displaySplashScreen();
        IntegrationVidApp.getAppProperties();
        // Runs only when a customer email is stored, that is, when the value is not an empty
        // string. getCustomerEmail must return a non-null string here, because equals is called on
        // its result.
        if (!Utilities.getCustomerEmail().equals("")) {
            Log.e("BRIDENO", "saveSubscriberLogin!");
            Utilities.saveSubscriberLogin(Utilities.getCustomerEmail(), LVATabUtilities.getDataSource(), Utilities.getExternalCustomerID(), "");
            ScheduleAndTrackHandler.getWatchedAndScheduledEvents();
        }

        // Settings.canDrawOverlays exists only from API level 23, so the call is guarded by the
        // SDK check.
        if (Build.VERSION.SDK_INT >= 23) {
            Settings.canDrawOverlays(this);
        }

    }

    /**
     * Styles and wires the drawer from LVATabUtilities.appProperties. It locks the drawer closed,
     * so a swipe cannot open it; only openDrawerLayout opens it. HighlightHEX must hold a valid
     * hex colour without the leading '#', otherwise Color.parseColor throws. A missing value
     * becomes "#null" and fails the same way.
     */
    private void setupPropertiesLeftMenu() {

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        String highlightColourStr = "#" + LVATabUtilities.appProperties.get("HighlightHEX");
        int highlightColourInt = Color.parseColor(highlightColourStr);
        // Keeps the RGB bits and replaces the alpha with 0xBB, which is 187 of 255, about 73
        // percent opaque. For example, HighlightHEX "FF0000" parses to 0xFFFF0000 and becomes
        // 0xBBFF0000.
        highlightColourInt = (0xBB << 24) | (highlightColourInt & 0x00FFFFFF);
        int backgroundColor;

        int divider;
        // A missing ColorScheme counts as "Light". Only the exact value "Dark" selects the dark
        // palette; any other value gets the white background.
        String colorScheme = LVATabUtilities.appProperties.get("ColorScheme") != null
                ? LVATabUtilities.appProperties.get("ColorScheme")
                : "Light";
        ImageView close = (ImageView) findViewById(R.id.close_left_menu);
        if (colorScheme.equals("Dark")) {
            backgroundColor = Color.parseColor("#141414");
            subtitleColour = Color.LTGRAY;
            divider = Color.parseColor("#777777");
        } else {
            backgroundColor = Color.WHITE;
            subtitleColour = Color.GRAY;
            divider = Color.parseColor("#F5F5F5");
        }
        close.setOnClickListener(this);
        // find text views
        TextView myVideos = (TextView) findViewById(R.id.browse);

        TextView getWatchlist = (TextView) findViewById(R.id.watchlist);
        TextView getFavourites = (TextView) findViewById(R.id.favourites);
        TextView download = (TextView) findViewById(R.id.downloads);
        myVideos.setText(LVATabUtilities
                .getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.my_videos)));
        View line1 = findViewById(com.facebook.R.id.line1);
        View line2 = findViewById(R.id.line2);
        View line3 = findViewById(R.id.line);
        line1.setBackgroundColor(divider);
        line2.setBackgroundColor(divider);
        line3.setBackgroundColor(divider);
        // BrowseFragment.newInstance receives 1 for watchlist, 0 for favourites and 2 for
        // downloads. Every case except the logged-out profile case falls through to closing the
        // drawer.
        textViewInsideLeftMenuOnClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.watchlist:
                        FullScreenNavigator.open(
                                BrowseFragment.newInstance(1),
                                "browse");
                        break;
                    case R.id.favourites:
                        FullScreenNavigator.open(
                                BrowseFragment.newInstance(0),
                                "browse");
                        break;
                    case R.id.downloads:
                        FullScreenNavigator.open(
                                BrowseFragment.newInstance(2),
                                "browse");
                        break;
                    case R.id.about:
                        FullScreenNavigator.open(AboutFragment.newInstance());
                        break;
                    case R.id.support:
                        FullScreenNavigator.open(LVADetailsWebViewFragment.newInstance(GetPropertiesApp.getUrlSupport()));
                        break;
                    case R.id.faqs:
                        FullScreenNavigator.open(LVADetailsWebViewFragment.newInstance(GetPropertiesApp.getUrlFags()));
                        break;
                    case R.id.profile:
                        // When logged out, apps whose purchases are only buy-to-own get the login
                        // screen and all other apps get the onboarding screen without a browse
                        // button. When logged in, the flag is set before the navigator picks
                        // between the login and profile screens.
                        if (!CheckoutApp.loggedIn()) {
                            if (Utilities.appOnlyOffersBuyToOwnPurchases())
                                Utilities.showLoginScreen();
                            else
                                FullScreenNavigator.open(new OnBroadScreenWithoutBrowseButton(), "Profile");
                            // Returning here skips closeDrawerLayout, so the drawer stays open
                            // behind the screen that was opened.
                            return;
                        } else {
                            LoginScreen.isEmailLoggedIn = true;
                            FullScreenNavigator.openLoginOrProfileScreen();
                        }
                        break;
                    default:
                        break;
                }
                closeDrawerLayout();
            }
        };

        // One grey tint is used for every drawer icon, including the close button.
        String download_color = "#7e7e7e";
        int iconColor = Color.parseColor(download_color);

        ImageView iconDownload = (ImageView) findViewById(R.id.image_download);
        iconDownload.setColorFilter(iconColor);
        ImageView iconFavourites = (ImageView) findViewById(R.id.image_favourites);
        // The favourites icon is shown only when the favourites feature flag is on. A second flag
        // picks between the heart drawable and the favourites drawable, and Glide loads it.
        if (ConditionUsingFeature.isShowFavoriteIconInSideDetailVideoScreen()) {
            iconFavourites.setVisibility(View.VISIBLE);
            iconFavourites.setColorFilter(iconColor);
            if (ConditionUsingFeature.checkFavouritesIconIsHeart()) {
                Glide.with(getApplicationContext()).load(R.drawable.heart_white).into(iconFavourites);
            } else {
                Glide.with(getApplicationContext()).load(R.drawable.favourites).into(iconFavourites);
            }
        } else {
            iconFavourites.setVisibility(View.GONE);
        }
        ImageView iconWatchList = (ImageView) findViewById(R.id.image_watchList);
        if (ConditionUsingFeature.isShowWatchListIconInSideDetailVideoScreen()) {
            iconWatchList.setVisibility(View.VISIBLE);
            iconWatchList.setColorFilter(iconColor);
        } else {
            iconWatchList.setVisibility(View.GONE);
        }
        ImageView iconSupport = (ImageView) findViewById(R.id.image_support);
        iconSupport.setColorFilter(iconColor);
        ImageView iconFaqs = (ImageView) findViewById(R.id.image_fags);
        iconFaqs.setColorFilter(iconColor);
        ImageView iconProfile = (ImageView) findViewById(R.id.image_profile);
        iconProfile.setColorFilter(iconColor);
        close.setColorFilter(iconColor);

        TextView about;
        // Pivotshare apps have no personal library, so the My Videos heading, its divider and the
        // watchlist, favourites and downloads entries are hidden, and About is shown and wired
        // instead. About gets a click listener only in this branch.
        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            line1.setVisibility(View.GONE);
            myVideos.setVisibility(View.GONE);
            getWatchlist.setVisibility(View.GONE);
            getFavourites.setVisibility(View.GONE);
            download.setVisibility(View.GONE);
            // These are the same views found earlier. Setting them GONE here overrides the
            // visibility the feature flags gave them above.
            ImageView iconDown = findViewById(R.id.image_download);
            iconDown.setVisibility(View.GONE);
            ImageView iconFavourite = findViewById(R.id.image_favourites);
            iconFavourite.setVisibility(View.GONE);
            ImageView iconWatch = findViewById(R.id.image_watchList);
            iconWatch.setVisibility(View.GONE);
            about = (TextView) findViewById(R.id.about);
            about.setTextColor(subtitleColour);
            about.setOnClickListener(textViewInsideLeftMenuOnClicked);
            about.setTypeface(LVATabUtilities.getCustomFont1());
            about.setVisibility(View.VISIBLE);
            ImageView iconAbout = findViewById(R.id.image_about);
            iconAbout.setVisibility(View.VISIBLE);
            iconAbout.setColorFilter(iconColor);
        } else {
            // My Videos is styled in the highlight colour as a section heading and is given no
            // click listener. Watchlist and favourites are wired only when their feature flags are
            // on, while downloads is always wired.
            myVideos.setTextColor(highlightColourInt);
            myVideos.setTypeface(LVATabUtilities.getCustomFont1());


            if (ConditionUsingFeature.isShowWatchListIconInSideDetailVideoScreen()) {
                getWatchlist.setTextColor(subtitleColour);
                getWatchlist.setOnClickListener(textViewInsideLeftMenuOnClicked);
                getWatchlist.setTypeface(LVATabUtilities.getCustomFont1());
                getWatchlist.setVisibility(View.VISIBLE);
            } else {
                getWatchlist.setVisibility(View.GONE);

            }
            if (ConditionUsingFeature.isShowFavoriteIconInSideDetailVideoScreen()) {
                getFavourites.setTextColor(subtitleColour);
                getFavourites.setOnClickListener(textViewInsideLeftMenuOnClicked);
                getFavourites.setTypeface(LVATabUtilities.getCustomFont1());
                getFavourites.setVisibility(View.VISIBLE);
            } else {
                getFavourites.setVisibility(View.GONE);
            }

            download.setTextColor(subtitleColour);
            download.setOnClickListener(textViewInsideLeftMenuOnClicked);
            download.setTypeface(LVATabUtilities.getCustomFont1());

        }

        TextView account = (TextView) findViewById(R.id.account);
        account.setTextColor(highlightColourInt);
        account.setTypeface(LVATabUtilities.getCustomFont1());
        account.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.account)));

        //support and faqs
        TextView faqs = (TextView) findViewById(R.id.faqs);
        // The FAQ entry and its icon are hidden only when HideSidebarFAQ is exactly "1". A missing
        // value or any other value keeps the entry visible and clickable.
        String hideFaqs = LVATabUtilities.getAppProperty("HideSidebarFAQ");
        if (hideFaqs == null || !hideFaqs.equals("1")) {
            faqs.setTextColor(subtitleColour);
            faqs.setOnClickListener(textViewInsideLeftMenuOnClicked);
            faqs.setTypeface(LVATabUtilities.getCustomFont1());
        } else {
            faqs.setVisibility(View.GONE);
            View faqsSpacer = findViewById(R.id.image_fags);
            faqsSpacer.setVisibility(View.GONE);
        }

        TextView support = (TextView) findViewById(R.id.support);
        // Support uses the same rule as the FAQ entry, based on HideSidebarSupport.
        String hideSupport = LVATabUtilities.getAppProperty("HideSidebarSupport");
        if (hideSupport == null || !hideSupport.equals("1")) {
            support.setTextColor(subtitleColour);
            support.setOnClickListener(textViewInsideLeftMenuOnClicked);
            support.setTypeface(LVATabUtilities.getCustomFont1());
        } else {
            support.setVisibility(View.GONE);
            View supportSpacer = findViewById(R.id.image_support);
            supportSpacer.setVisibility(View.GONE);
        }

        TextView help = (TextView) findViewById(R.id.help);
        // The Help heading and the divider above it disappear only when both FAQ and Support are
        // hidden. Otherwise Help is shown as a highlighted heading.
        if (faqs.getVisibility() == View.GONE && support.getVisibility() == View.GONE) {
            help.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        } else {
            help.setTextColor(highlightColourInt);
            help.setTypeface(LVATabUtilities.getCustomFont1());
            help.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.info)));
        }

        TextView profile = (TextView) findViewById(R.id.profile);
        profile.setTextColor(subtitleColour);
        profile.setOnClickListener(textViewInsideLeftMenuOnClicked);
        profile.setTypeface(LVATabUtilities.getCustomFont1());

        // set text for sign in textview
        String accountLbl = " <u>" + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.sign_in)) + "</u>.";
        // Builds the HTML that Html.fromHtml renders: the localized prompt, a space, the
        // underlined sign-in word and a full stop. For example, the strings "Have an account?" and
        // "Sign in" give "Have an account? <u>Sign in</u>.".
        String signInLbl = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.already_have_an_account)) + accountLbl;

        // The same button serves as sign-out or as start-free-trial. setupSignInAndSignOutButton
        // sets its text, style and visibility each time the drawer opens, and onClick decides
        // which action to take from the login state at tap time.
        signOutButton = (Button) findViewById(R.id.sign_out);
        signOutButton.setOnClickListener(this);
        signOutButton.setTypeface(LVATabUtilities.getCustomFont1());
        signOutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        signIn = (TextView) findViewById(R.id.tv_sign_in);
        signIn.setText(Html.fromHtml(signInLbl));
        signIn.setTextColor(subtitleColour);
        signIn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        signIn.setTypeface(LVATabUtilities.getCustomFont2());
        signIn.setOnClickListener(this);

        // Menu item selections go to onNavigationItemSelected(MenuItem). The background follows
        // the colour scheme chosen above.
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setBackgroundColor(backgroundColor);
        String titleImage = LVATabUtilities.appProperties.get("NavBarTitleImage");
        ImageView headerView = (ImageView) findViewById(R.id.header_image);
        Log.d("titleImage", "setupPropertiesLeftMenu: " + titleImage);
        // The header background comes from NavBarBackgroundHEX, which also needs to be a valid hex
        // colour without '#'. The NavBarTitleImage URL is loaded into the header without
        // centre-fitting.
        headerView.setBackgroundColor(Color.parseColor("#" + LVATabUtilities.getAppProperty("NavBarBackgroundHEX")));
        SetUrlImageIntoImageView.setUrlImageIntoWithoutFitCenter(headerView, titleImage);

    }

    /**
     * Fills the version label only while it is not yet visible, so once it has been shown later
     * calls do nothing. A null version hides it, and a version such as "2.3" is shown as "v2.3".
     * It uses subtitleColour, so it is meant to run after setupPropertiesLeftMenu.
     */
    public void setupDisplayVersionApp() {
        TextView app_version = (TextView) findViewById(R.id.tx_app_version);
        if (app_version.getVisibility() != View.VISIBLE) {
            String app_version_str = GetPropertiesApp.getVersionApp();
            if (app_version_str != null) {
                app_version.setTypeface(LVATabUtilities.getCustomFont2());
                app_version.setTextColor(subtitleColour);
                app_version_str = "v" + app_version_str;
                app_version.setText(app_version_str);
                app_version.setVisibility(View.VISIBLE);
            } else
                app_version.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        status = MainActivity.Status.PLAY;

    }

    @Override
    protected void onPause() {
        super.onPause();
        status = MainActivity.Status.PAUSE;
        // The orientation is saved to a static field so it is still available after the activity
        // pauses.
        LVATabUtilities.lastSavedOrientation = getResources().getConfiguration().orientation;

    }

    /**
     * Saves the current page only once setUpViewPager has created the pager. Any exception from
     * the superclass or from the pager is printed, so saving state never crashes the activity.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);

            // Take the viewpager's current index and save that as
            // an instance variable in the bundle..
            if (LVATabUtilities.viewPager != null) {
                Log.d("BRIDENO", "Saving navigation index - " + LVATabUtilities.viewPager.getCurrentItem());
                outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, LVATabUtilities.viewPager.getCurrentItem());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Makes the view with id mainLayout visible before the superclass restores state. If the
        // view is absent or has a different type, the exception is caught and printed.
        try {
            ((RelativeLayout) findViewById(R.id.mainLayout)).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Releases state held in statics, which outlive the activity. The billing helper is disposed
     * and cleared, the product list is emptied, the Pivotshare response counters go back to 0
     * received and 4 required, and the browse cache is reset when the repository is the
     * cache-backed one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (LVATabUtilities.iabHelper != null)
            try {
                LVATabUtilities.iabHelper.dispose();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        LVATabUtilities.iabHelper = null;
        try {
            Runtime.getRuntime().gc();
            LVATabUtilities.vidAppProducts.clear();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        IntegrationPivotshare.numberOfResponsesReceived = 0;
        IntegrationPivotshare.numberOfResponsesRequired = 4;
        BrowseRepository lvaCache = BrowseRepository.getInstance();
        if (lvaCache instanceof CacheBrowseRepository) {
            ((CacheBrowseRepository) lvaCache).resetCache();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * ActionBar list navigation is only logged and always reported as handled; selecting an item
     * changes nothing.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        Log.d("BRIDENO", "Showing fragment " + itemPosition);
        return true;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        Log.d("BRIDENO", "MainActivity onTabSelected(tab " + tab.getPosition() + ")");

        // Tab positions match pager page indexes one to one. This requires setUpViewPager to have
        // run first, otherwise LVATabUtilities.viewPager is null.
        LVATabUtilities.viewPager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        Log.d("BRIDENO", "MainActivity onTabUnselected()");

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        Log.d("BRIDENO", "MainActivity onTabReselected()");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The billing helper is given the result first. If it is null or throws, the exception is
        // caught and printed, and the overlay check below still runs.
        try {
            Log.e("BRIDENO", "Calling LVATabUtilities.iabHelper.handleActivityResult");
            boolean result = LVATabUtilities.iabHelper.handleActivityResult(requestCode, resultCode, data);

            if (result)
                super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Request code 1 is treated as the overlay-permission screen returning. The code logs
        // whether drawing over other apps is now allowed, or that the device's API level is below
        // 23.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(this)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                    Log.e("VIDAPP", "SYSTEM_ALERT_WINDOW permission not granted");
                } else Log.e("VIDAPP", "SYSTEM_ALERT_WINDOW permission granted!");
            } else {
                Log.e("VIDAPP", "SDK_INT LOWER THAN M");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is offered to handlers in order, and the first one that acts ends the method. First the
     * full-screen fragment on top may consume it or the navigator pops it. Then the current tab's
     * child back stack is popped. Finally the default back runs, followed by cleanup of the
     * purchase and background fragments.
     */
    @Override
    public void onBackPressed() {
        Log.d("BRIDENO", "MainActivity onBackPressed");
        try {

            // When a full-screen fragment is on top, it gets the event first. If it returns false,
            // FullScreenNavigator goes back one screen.
            if (!FullScreenNavigator.isRootFragmentVisible()) {
                LVAFragment currentFragment = FullScreenNavigator.getCurrentFragment();
                if (currentFragment != null) {
                    if (currentFragment.onBackPressed()) {
                        return;
                    } else {
                        Log.e("BRIDENO", "NAVIGATOR BACK!");
                        FullScreenNavigator.back();
                        return;
                    }
                }
            }
        } catch (ClassCastException e) {
        }
        try {
            // Before the tabs exist, or while the current root tab fragment is not attached, the
            // default back behaviour runs.
            if (TabLayoutNavigator.fragments == null ||
                    !TabLayoutNavigator.getRootFragmentCurrentIndex().isAdded()) {
                super.onBackPressed();
                return;
            }
            FragmentManager fm = TabLayoutNavigator.getRootFragmentCurrentIndex()
                    .getChildFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                // When one entry is left, popping returns to the tab's root, so Pivotshare apps
                // show the tab bar again. The 300 ms delay lets the pop finish first; the Handler
                // posts to the UI thread's looper.
                if (fm.getBackStackEntryCount() == 1 && LVATabUtilities.getDataSource().equals("Pivotshare")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LVATabUtilities.mainActivity.hideOrShowSlidingTab(true);
                        }
                    }, 300);
                }
                // When a LoginFragment is in the tab's stack, the default back runs instead of a
                // pop. Otherwise the stack is popped immediately, so getTheTopFragment already
                // sees the new top, and the listener is told which tab fragment is now showing.
                if (fm.findFragmentByTag("LoginFragment") != null) {
                    super.onBackPressed();
                    return;
                } else {
                    fm.popBackStackImmediate();
                    Fragment fragment = TabLayoutNavigator.getTheTopFragment();
                    if (fragment != null && fragment instanceof LVAFragment) {
                        ChangingTabOnTheTopInsideTabLayoutListener.onBackPressedTab(((LVAFragment) fragment));
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A purchase screen that is still attached and not being removed ends handling here.
        // Otherwise a leftover background fragment is removed and the navigator steps back once
        // more.
        if (getSupportFragmentManager().findFragmentByTag("PurchaseScreen") != null
                && !getSupportFragmentManager().findFragmentByTag("PurchaseScreen").isRemoving())
            return;

        Fragment fragment2 = getSupportFragmentManager().findFragmentByTag(
                "BackgroundFragment");
        if (fragment2 != null) {
            FullScreenNavigator.removeFragment(fragment2);
            FullScreenNavigator.back();
        }
    }

    /**
     * Looks up a drawable named image_launch by name at run time; getIdentifier returns 0 when no
     * such drawable exists. With the image, the main UI is revealed 5000 ms later. Without it, the
     * main UI is revealed at once. In both cases isDoneSetup becomes true at that moment.
     */
    public void displaySplashScreen() {

        int id = getResources().getIdentifier("image_launch",
                "drawable", getPackageName());
        if (id != 0) {

            int resourceId = id;
            splashScreen = (ImageView) findViewById(R.id.slashImage);
            Glide.with(getApplicationContext()).load(resourceId).fitCenter()
                    .into(splashScreen);

            // The delayed task runs even if displayApp has already hidden the splash. It then
            // shows the tab bar container again, even when displayApp left it hidden for a
            // purchase screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeColorBackgroundAndProgressBar();
                    isDoneSetup = true;
                    showStatusBar(true);
                    splashScreen.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    slidingTabLayoutContainer.setVisibility(View.VISIBLE);
                }
            }, 5000);
        } else {
            isDoneSetup = true;
            changeColorBackgroundAndProgressBar();
            mainLayout.setVisibility(View.VISIBLE);
            slidingTabLayoutContainer.setVisibility(View.VISIBLE);
            Log.e("BRIDENO", "Set content view to act...");
        }

    }

    /**
     * Tints the loading spinner with HighlightHEX using MULTIPLY, and sets the main background to
     * black for the "Dark" scheme and to white for any other value. Each step is skipped when its
     * property is null or empty.
     */
    private void changeColorBackgroundAndProgressBar() {
        String colorHex;
        if (!TextUtils.isEmpty(LVATabUtilities.appProperties.get("HighlightHEX"))) {
            colorHex = "#" + LVATabUtilities.appProperties.get("HighlightHEX");
            ProgressBar bar = (ProgressBar) findViewById(R.id.mainLoadingSpinner);
            bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(colorHex),
                    PorterDuff.Mode.MULTIPLY);
        }
        if (!TextUtils.isEmpty(LVATabUtilities.appProperties.get("ColorScheme"))) {
            String colorScheme = LVATabUtilities.appProperties.get("ColorScheme") != null
                    ? LVATabUtilities.appProperties.get("ColorScheme")
                    : "Light";
            int backgroundColor = colorScheme.equals("Dark") ? Color.BLACK : Color.WHITE;
            mainLayout.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Builds TabLayoutNavigator.fragments, one slot per page. A tab is kept only when isMainTab is
     * "1" and its template is not "6". The kept tabs are sorted by position, and each is turned
     * into a fragment chosen by its template.
     */
    private void setUpFragments() {
        // Set up our tabs using the idea that it's a copy of the vidAppTabs,
        // except that
        // we've chopped off all of the tabs with isMainTab == 0
        ArrayList<Tab> tempTabs = new ArrayList<Tab>();
        Iterator<Map.Entry<String, Tab>> itTemp = LVATabUtilities.vidAppTabs.entrySet().iterator();
        while (itTemp.hasNext()) {
            Map.Entry<String, Tab> current = itTemp.next();
            if (current.getValue().getIsMainTab().equals("1")
                    && !current.getValue().getTemplateId().equals("6")) {
                // main tabs, leaving out those with template 6
                tempTabs.add(current.getValue());
            }
        }

        // sort the tabs by their position
        Collections.sort(tempTabs, new Comparator<Tab>() {
            @Override
            public int compare(Tab lhs, Tab rhs) {
                int lhsAsInt, rhsAsInt;
                try {
                    lhsAsInt = lhs.isBrowerWebTab() ? Integer.MAX_VALUE : Integer
                            .parseInt(lhs.getPosition());
                } catch (NumberFormatException e) {
                    return 1;
                }
                try {
                    rhsAsInt = rhs.isBrowerWebTab() ? Integer.MAX_VALUE : Integer
                            .parseInt(rhs.getPosition());
                } catch (NumberFormatException e) {
                    return -1;
                }
                return lhsAsInt - rhsAsInt;
            }
        });

        // The sorted list is stored statically for other code to use, in the same order as the
        // pages, apart from the overflow slot added below.
        LVATabUtilities.mainTabs = tempTabs;

        // set up fragments
        int numberOfMainTabs = LVATabUtilities.mainTabs.size();

        // With more main tabs than the bottom bar can show, one extra slot is added for the
        // overflow tab. For example, with a maximum of 5 and 7 main tabs there are 8 slots. An
        // empty tab list gives an empty array.
        if (numberOfMainTabs > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()) {
            numberOfMainTabs++;
        }
        TabLayoutNavigator.fragments = new Fragment[numberOfMainTabs];
        for (int i = 0; i < numberOfMainTabs; i++) {
            // If the number of tabs is greater than the maximum number of tabs
            // to be directly displayed along the bottom, then the last of the
            // directly displayed tabs links to the tab bar overflow.
            // Thus numberOfMainTabs is then one higher than the size of
            // the main tabs array, and the following indices are shifted by one.

            int indexAdjustedIfNecessary = i;
            // Tracing the example above with a maximum of 5: slots 0 to 3 take tabs 0 to 3, slot 4
            // becomes the overflow tab, and slots 5 to 7 take tabs 4 to 6 through i - 1. At slot 4
            // the tab read is not used.
            if (i >= LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()) {
                indexAdjustedIfNecessary = i - 1;
            }

            Log.e("BRIDENO", "i - " + i);
            Log.e("BRIDENO", "indexAdjustedIfNecessary - " + indexAdjustedIfNecessary);
            Log.e("BRIDENO", "numberOfMainTabs - " + numberOfMainTabs);

            String tabId = LVATabUtilities.mainTabs.get(indexAdjustedIfNecessary).getTabId();
            String templateId = LVATabUtilities.mainTabs.get(indexAdjustedIfNecessary).getTemplateId();

            // We want the custom tab bar overflow hit
            // whenever we go over the maximum number of tab
            // icons that can be displayed along the bottom

            if (numberOfMainTabs > LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom()
                    && i == LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() - 1) {
                LVATabBarOverflowTab temp = new LVATabBarOverflowTab();
                temp.setParent(true);
                TabLayoutNavigator.fragments[i] = temp;
            } else {
                // In SampleFitnessApp, slot 2 is always a CalendarFragment, whatever that tab's
                // template is. onKeyUp relies on slot 2 for the menu key.
                if (LVATabUtilities.getAppId().equals("SampleFitnessApp") && i == 2) {
                    CalendarFragment fragment = new CalendarFragment();
                    TabLayoutNavigator.fragments[i] = fragment;
                } else {
                    // Templates map to fragments: "4" About, "5" web tab, "17" calendar, "18"
                    // filter, "19" downloads. Any other template checks the tab's TabType:
                    // "downloads" or "my downloads" in any case gives the downloads screen, and
                    // everything else gives a collection or video tab. A tabId missing from
                    // vidAppTabs leaves the slot null. A null templateId makes the switch throw.
                    switch (templateId) {
                        case "4":
                            TabLayoutNavigator.fragments[i] = new AboutTab();
                            ((AboutTab) TabLayoutNavigator.fragments[i]).setTabId(tabId);
                            break;
                        case "5":
                            TabLayoutNavigator.fragments[i] = LVAWebTab.newInstance(tabId);
                            break;
                        case "17":
                            CalendarFragment fragment1 = new CalendarFragment();
                            TabLayoutNavigator.fragments[i] = fragment1;
                            break;
                        case "18":
                            FilterFragment fragment = new FilterFragment();
                            TabLayoutNavigator.fragments[i] = fragment;
                            break;
                        case "19":
                            TabLayoutNavigator.fragments[i] = DownloadsFragment.newInstance();
                            break;
                        default:
                            Tab tab = LVATabUtilities.vidAppTabs.get(tabId);
                            if (tab != null) {
                                String tabType = (String) tab.getProperties().get("TabType");
                                if (tabType != null && (tabType.toLowerCase().equals("downloads") || tabType.toLowerCase().equals("my downloads"))) {
                                    TabLayoutNavigator.fragments[i] = DownloadsFragment.newInstance();
                                } else {
                                    TabLayoutNavigator.fragments[i] = new CollectionOrVideoTab();
                                    ((CollectionOrVideoTab) TabLayoutNavigator.fragments[i]).setParent(true);
                                    ((CollectionOrVideoTab) TabLayoutNavigator.fragments[i]).setIsOnStartUp(true);
                                    ((CollectionOrVideoTab) TabLayoutNavigator.fragments[i]).setTabId(tabId);
                                    ((CollectionOrVideoTab) TabLayoutNavigator.fragments[i]).setTemplateId(templateId);
                                    ((CollectionOrVideoTab) TabLayoutNavigator.fragments[i]).setTabPosition(i);
                                }
                            }
                            break;
                    }
                }
                // Every LVAFragment placed in a slot is marked as the root of its tab, whatever
                // branch created it.
                if (TabLayoutNavigator.fragments[i] instanceof LVAFragment) {
                    ((LVAFragment) TabLayoutNavigator.fragments[i]).setParent(true);
                }

                // The first page is reported to the top-of-tab listener as selected at start-up,
                // provided it is an LVAFragment.
                if (i == 0 && (TabLayoutNavigator.fragments[i]) instanceof LVAFragment) {
                    ChangingTabOnTheTopInsideTabLayoutListener.onSelectedTab((LVAFragment) (TabLayoutNavigator.fragments[i]));
                }

            }
        }
    }

    /**
     * Must run after setUpFragments, because the adapter receives the fragments array as it stands
     * at this point.
     */
    private void setUpViewPager() {
        lvaPagerAdapter = new LVAPagerAdapter(getSupportFragmentManager(), TabLayoutNavigator.fragments);
        LVATabUtilities.viewPager = new ViewPager(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // Never allow swiping to switch between pages
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Never allow swiping to switch between pages
                return false;
            }


        };
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LVATabUtilities.viewPager.setLayoutParams(lp2);
        // The pager is created in code, so it needs a view id: fragments the adapter adds are
        // placed in the container with this id.
        LVATabUtilities.viewPager.setId(R.id.id_viewpager);
        // Keep the tabs shown along the bottom in memory.
        LVATabUtilities.viewPager.setOffscreenPageLimit(
                LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom());
        LVATabUtilities.viewPager.setAdapter(lvaPagerAdapter);
    }


    /**
     * Builds the tabbed UI in a fixed order: fragments, pager, drawer labels, billing helper,
     * Pivotshare layout rules, tab bar, adding the views, start or login screen, drawer setup, and
     * hiding any splash that is still showing.
     */
    public void displayApp() {

        isDoneSetup = true;
        Log.e("BRIDENO", "displayApp!");

        ProgressBar progressBar = findViewById(R.id.mainLoadingSpinner);
        progressBar.setVisibility(View.GONE);

        setUpFragments();
        setUpViewPager();
        customizeLeftMenuLabels();
        Utilities.initializeIabHelper();
        // For Pivotshare, the tab bar moves from the bottom to just below the toolbar, and the
        // content moves below the tab bar. The toolbar is made visible in this case.
        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.slidingTabLayoutContainer).getLayoutParams();
            lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.BELOW, R.id.toolbar);
            toolbar.setVisibility(View.VISIBLE);
        }

        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.mainContainer).getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.slidingTabLayoutContainer);
        }

        // Create a tab using the sliding tab layout class

        slidingTabLayout = new SlidingTabLayout(this);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        slidingTabLayout.setLayoutParams(lp1);
        slidingTabLayout.setDistributeEvenly(true);
        // set up the tab layout
        slidingTabLayout.setViewPager(LVATabUtilities.viewPager);
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Pivotshare draws the selected-tab indicator in TabBarTintHEX; every other source
                // uses a transparent indicator, so none is visible.
                if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                    return Color.parseColor("#" + LVATabUtilities.getAppProperty("TabBarTintHEX"));
                } else return Color.TRANSPARENT;
            }
        });

        horizontalBorder = new View(this);
        horizontalBorder.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1));
        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            horizontalBorder.setBackgroundColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("TabBarTintHEX")));
        } else horizontalBorder.setBackgroundColor(Color.parseColor("#DDDDDD"));
        ((RelativeLayout.LayoutParams) horizontalBorder.getLayoutParams())
                .addRule(RelativeLayout.ALIGN_PARENT_TOP);

        Log.d("BRIDENO", "LVATabUtilities.viewPager - " + LVATabUtilities.viewPager);
        Log.d("BRIDENO", "mainLayout - " + mainLayout.getId());


        // Bottom padding equal to the tab bar height keeps the pages from being drawn under the
        // tab bar.
        mainLayout.setPadding(0, 0, 0, LVATabUtilities.getTabBarHeight());
        mainLayout.addView(LVATabUtilities.viewPager);
        slidingTabLayoutContainer.addView(slidingTabLayout);
        slidingTabLayoutContainer.addView(horizontalBorder);

        // The welcome screen reads the same settings, now merged with the server's.
        Utilities.showStartScreen();
        // Login at launch is considered only when OnboardingScreens has more than two characters,
        // the user is not email-logged-in, and the source is not Pivotshare; a value of two
        // characters or fewer counts as having no onboarding screens. A logged-out user then gets
        // the login screen, except for the VidApp source after its first load. A logged-in user is
        // marked as email-logged-in.
        if (LVATabUtilities.appProperties.get("OnboardingScreens") != null && LVATabUtilities.appProperties.get("OnboardingScreens").length() > 2 && !LoginScreen.isEmailLoggedIn && !LVATabUtilities
                .getDataSource().equals("Pivotshare")) {
            if (!CheckoutApp.loggedIn()) {
                // show login when launch app
                if (!LVATabUtilities.getDataSource().equals("VidApp") || OnBoardingActivity.isFirstLoad)
                    Utilities.showLoginScreenLaunchApp();
            } else LoginScreen.isEmailLoggedIn = true;
        }


        // Runs after customizeLeftMenuLabels. It does not change the texts of the entries
        // relabelled there, so the configured labels remain.
        setupPropertiesLeftMenu();

        // Hides the splash early when it is still showing because the 5-second timer has not fired
        // yet. The tab bar stays hidden while a purchase fragment is showing.
        if (splashScreen != null
                && splashScreen.getVisibility() == View.VISIBLE) {
            showStatusBar(true);
            splashScreen.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            if (!PurchaseFragment.isShow)
                slidingTabLayoutContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hideOrShowSlidingTab(boolean b) {
        Log.e("BRIDENO", "hideOrShowSlidingTab - " + b);
        slidingTabLayoutContainer.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the toolbar; the system status bar itself is not changed.
     */
    public void showStatusBar(boolean b) {
        if (!b)
            toolbar.setVisibility(View.GONE);
        else
            toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Home opens the drawer. The about item opens the welcome screen and closes the drawer. Every
     * item returns true, so the item is marked as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id;
        id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.openDrawer(Gravity.START);
                Log.d("BRIDENO", "onNavigationItemSelected: ");
                break;
            case R.id.nav_about:
                LVATabUtilities.openWelcomeScreen();
                DrawerLayout drawerAbout = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawerAbout.closeDrawer(Gravity.START);
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.close_left_menu:
                closeDrawerLayout();
                break;
            // When logged in, the button signs out and closes the drawer. When logged out, it acts
            // as start free trial: it registers a Video with id -1111 and a subscription title in
            // vidAppVideos, so the purchase screen has an item for that id, and then opens the
            // full-screen purchase screen with "StartFreeTrial".
            case R.id.sign_out:
                if (CheckoutApp.loggedIn()) {
                    SignOutHandler.signOut();
                    closeDrawerLayout();
                } else {

                    String colorScheme = LVATabUtilities.appProperties.get("ColorScheme") != null
                            ? LVATabUtilities.appProperties.get("ColorScheme")
                            : "Light";
                    String highlightColour = "#" + LVATabUtilities.appProperties.get("HighlightHEX");
                    int highlightColourInt = Color.parseColor(highlightColour);
                    int backgroundColor = colorScheme.equals("Dark") ? Color.parseColor("#141414") : Color
                            .parseColor("#141414");
                    int backgroundShapeColor = colorScheme.equals("Dark") ? Color.BLACK : Color
                            .parseColor("#141414");
                    Video fakeVideo = new Video();
                    fakeVideo.setVideoId("-1111");
                    fakeVideo.setTitle("This video is part of a subscription");
                    LVATabUtilities.vidAppVideos.put("-1111", fakeVideo);
                    FullScreenPurchaseScreen.setItemToPurchase(new ItemToPurchase("video", "-1111"));
                    Utilities.showPurchaseFullScreen(null, "StartFreeTrial");
                }
                break;

            case R.id.tv_sign_in:
                // Opens login from the drawer's sign-in link, with a null argument for the screen
                // to return to after a successful login.
                FullScreenNavigator.open(FullScreenLoginFragment.newInstanceBackToScreenWhenSuccessAPI(null), "LoginWithoutFadeIn");
                break;
        }
    }

    /**
     * Programmatic opening still works while the drawer is locked closed. The version label and
     * the sign-in button are refreshed on each open, so they reflect the login state at that
     * moment.
     */
    public void openDrawerLayout() {
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            setupDisplayVersionApp();
            drawerLayout.openDrawer(Gravity.START);
            setupSignInAndSignOutButton();
        }
    }

    public void setupSignInAndSignOutButton() {
        // signOutButton is null until setupPropertiesLeftMenu has run, so an earlier call does
        // nothing.
        if (signOutButton != null) {
            // Logged in: an outlined button with a highlight-coloured 2 px border and a sign-out
            // label, and the sign-in link is hidden. Logged out: a filled highlight button with
            // white start-free-trial text when subscription bundles are on offer, the button
            // hidden otherwise, and the sign-in link shown in both cases.
            if (CheckoutApp.loggedIn()) {
                String highlightColour = "#" + LVATabUtilities.appProperties.get("HighlightHEX");
                int highlightColorInt = Color.parseColor(highlightColour);
                signOutButton.setTextColor(highlightColorInt);
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setStroke(2, highlightColorInt);
                gd.setColor(Color.TRANSPARENT);
                gd.setCornerRadius(2.0f);
                signOutButton.setBackground(gd);
                signOutButton.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.sign_out)));
                signIn.setVisibility(View.GONE);
                signOutButton.setVisibility(View.VISIBLE);
            } else {

                if (!Utilities.subscriptionBundlesOnOffer()) {
                    signOutButton.setVisibility(View.GONE);
                } else {
                    String highlightColour = "#" + LVATabUtilities.appProperties.get("HighlightHEX");
                    int highlightColorInt = Color.parseColor(highlightColour);
                    signOutButton.setTextColor(Color.WHITE);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setShape(GradientDrawable.RECTANGLE);
                    gd.setColor(highlightColorInt);
                    gd.setStroke(2, highlightColorInt);
                    gd.setCornerRadius(2.0f);
                    signOutButton.setBackground(gd);
                    signOutButton.setText(Utilities.getStartFreeTrialButtonText());
                    signOutButton.setTypeface(LVATabUtilities.getCustomFont2());
                }

                signIn.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Closes the drawer only if it is open, so calling it when closed has no effect.
     */
    public void closeDrawerLayout() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Replaces six drawer labels with the configured texts from GetPropertiesApp. It is called
     * from displayApp before setupPropertiesLeftMenu.
     */
    public void customizeLeftMenuLabels(){
        TextView watchlist = LVATabUtilities.mainActivity.findViewById(R.id.watchlist);
        watchlist.setText(GetPropertiesApp.getWatchlistLabel());
        TextView favourites = LVATabUtilities.mainActivity.findViewById(R.id.favourites);
        favourites.setText(GetPropertiesApp.getFavoritesLabel());
        TextView downloads = LVATabUtilities.mainActivity.findViewById(R.id.downloads);
        downloads.setText(GetPropertiesApp.getDownloadsLabel());
        TextView profile = LVATabUtilities.mainActivity.findViewById(R.id.profile);
        profile.setText(GetPropertiesApp.getProfileLabel());
        TextView faq = LVATabUtilities.mainActivity.findViewById(R.id.faqs);
        faq.setText(GetPropertiesApp.getFAQLabel());
        TextView support = LVATabUtilities.mainActivity.findViewById(R.id.support);
        support.setText(GetPropertiesApp.getSupportLabel());
    }

    /**
     * LVAButtonGroup reports its taps to the activity; the tab on top handles them.
     */
    @Override
    public void processButtonTouch(String buttonText) {
        // A null top fragment, or one that does not handle button touches, fails the instanceof
        // check, so the tap is ignored.
        Fragment fragment = TabLayoutNavigator.getTheTopFragment();
        if (fragment instanceof LVAButtonTouchHandler) {
            ((LVAButtonTouchHandler) fragment).processButtonTouch(buttonText);
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Called when React Native does not handle back itself. It goes straight to the default
        // activity back and skips the navigator logic in onBackPressed.
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int key, KeyEvent event) {
        Log.e("VIDAPP", "KeyUp - " + key);
        // The menu key opens the React Native dev options of the third tab
        if (key == KeyEvent.KEYCODE_MENU && LVATabUtilities.getAppId().equals("SampleFitnessApp")) {
            // A ClassCastException, when slot 2 is not a ReactFragment, or any failure while
            // opening the dialog is caught and printed. The key is reported as consumed either
            // way.
            try {
                ((ReactFragment) TabLayoutNavigator.fragments[2]).getmReactInstanceManager().showDevOptionsDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else return super.onKeyUp(key, event);
    }
}
