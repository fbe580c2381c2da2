/*
 * Shows a full-screen onboarding pager of image slides, read from the "OnboardingScreens" app
 * property, followed by a sign-in page, and finishes at once when there are no slides to show.
 * onCreate binds the views, loads the slide list, builds one indicator dot per page and passes the
 * page count to the adapter through the static totalPages, so these steps must run in that order.
 * The nested fragment draws either a slide or the sign-in page, and sign-in branches by data
 * source. For VHX, a single customer match collapses the pager to one page, sends a sign-in email
 * and polls a status URL until the emailed link is used. The activity, the static fragment and the
 * adapter share state through static fields and the LVATabUtilities.onBoardingActivity reference.
 */
package com.brideno.masterproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brideno.core.IntegrationKajabi;
import com.brideno.core.IntegrationVHX;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.requestApi.LoginCustomer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnBoardingActivity extends Activity {

    /**
     * Public and static so sign-in callbacks can close onboarding with callOnClick, which runs the
     * same listener as a tap.
     */
    public static ImageButton mCloseBtn;

    /**
     * Static view references, set by setUpLayoutLogin in each onCreate; the nested static fragment
     * reads them directly, so they belong to the most recently created activity.
     */
    private static ViewPager mViewPager;
    static TextView mSkipBtn;
    static CoordinatorLayout mCoordinator;
    static LinearLayout indicators;

    static RelativeLayout backgroundLL;
    static ImageView backgroundImage;
    static View bgTopShadow;
    /**
     * Per-instance flag checked on each page change; when set, the background is reloaded from its
     * resource and the flag is cleared.
     */
    private boolean isBlurred = false;

    /**
     * Static, so it lasts for the whole process: once skip or close clears it, each later onCreate
     * loads no slides and finishes straight away.
     */
    public static boolean isFirstLoad = true;

    static final String RESEND_EMAIL = "Resend mail";
    static final String LOGIN = "Login";

    /**
     * Static, so a new instance in the same process reopens on the page last selected.
     */
    static int page = 0; // current page

    static final String TAG = "PagerActivity";
    /**
     * Serves as the adapter's page count and as the single-page switch: at 1 the dots and skip
     * button are hidden, the close button is shown and the loaded background is blurred.
     */
    static int totalPages = 0;

    /**
     * Drawable ids in slide order; a name with no matching drawable adds 0, since getIdentifier
     * returns 0 when nothing is found.
     */
    static ArrayList<Integer> imageResourceIds;
    /**
     * Zero means no background has been resolved yet, and loadBackground then falls back to the
     * "OnboardingScreenBackground" property. Static, so a value found once is kept by later
     * instances.
     */
    static int backgroundResourceId;

    /**
     * Copy of LoginScreen.isEmailLoggedIn taken in loadDataForOnBoarding; when it is true there,
     * the activity shows no slides.
     */
    public static Boolean isEmailLoggedIn = false;

    /**
     * Set by showEmailMatch after exactly one VHX customer matches; the sign-in page then switches
     * to its check-inbox state, and emailUser is the address the sign-in link goes to.
     */
    public static Boolean isEmailMatch = false;
    public static String emailUser = "";
    /**
     * The VHX customer id from the lookup, saved again by completeLogin.
     */
    public static String customerID = "";

    /**
     * Reached from showEmailMatch through LVATabUtilities.onBoardingActivity, so it can be told
     * that the page count changed.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("BRIDENO", "OnBoardingActivity onCreate()");

        setContentView(R.layout.activity_on_boarding);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Published first because the fragment's static methods, its dialogs and the
        // background-load listener reach this activity only through this shared reference.
        LVATabUtilities.onBoardingActivity = this;

        // Views must be bound before anything else, because setUpIndicatorsAndButtons and the
        // pager code below use the static fields set here.
        setUpLayoutLogin();

        // Fills imageResourceIds and sets totalPages; on a repeat load or for a signed-in user it
        // returns early with the list empty.
        loadDataForOnBoarding();

        //No onboarding screens, so finish Activity
        if(imageResourceIds.size() == 0){
            // Reached when the JSON property is missing, holds no "image" entries, or
            // loadDataForOnBoarding returned early; finish() does not stop the rest of onCreate,
            // hence the return.
            finish();
            return;
        }

        // Must run before the adapter is attached, because it sets totalPages, which getCount
        // returns.
        setUpIndicatorsAndButtons();

        // Create the adapter that will return a fragment for each page.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Because page is static this can be non-zero; ViewPager clamps an index past the end to
        // the last page.
        mViewPager.setCurrentItem(page);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Kept in the static field so a later instance can resume on this page.
                page = position;
                updateIndicatorsAndButtons(page);

                // Changing page swaps a blurred image back to the plain background.
                if(isBlurred){
                    loadBackground();
                    isBlurred = false;
                }
                // Hides the keyboard that the sign-in page's email field may have opened, so it
                // does not stay over the next slide.
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Skip and close both end onboarding for the rest of the process by clearing the static
        // isFirstLoad before finishing.
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFirstLoad = false;
                finish();
            }
        });

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFirstLoad = false;
                finish();
            }
        });

        // The listener was added after setCurrentItem, so it was not told about the starting page;
        // this paints the dots and buttons for it.
        updateIndicatorsAndButtons(page);
    }

    /**
     * Restyles every dot for the selected position and sets the top buttons from the page count;
     * onCreate and each page change call it.
     */
    void updateIndicatorsAndButtons(int position) {

        Drawable d;
        for (int i = 0; i < indicators.getChildCount(); i++) {
            if (i == position) {
                // HighlightHEX must be bare hex digits such as "FF8800": a '#' is prepended here,
                // and Color.parseColor throws IllegalArgumentException on anything it cannot
                // parse.
                String highlightColour = LVATabUtilities.getAppProperty("HighlightHEX");
                d = getResources().getDrawable(R.drawable.indicator_selected);
                // SRC_IN keeps the dot's shape and replaces its colour with the highlight colour.
                d.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#" + highlightColour), PorterDuff.Mode.SRC_IN));
            } else {
                d = getResources().getDrawable(R.drawable.indicator_unselected);
            }

            if (d != null) {
                indicators.getChildAt(i).setBackground(d);
            }
        }

        // With a single page there is nothing to page through, so the dots and skip button are
        // removed and the close button is the way out.
        if (totalPages == 1) {

            indicators.setVisibility(View.GONE);
            mSkipBtn.setVisibility(View.GONE);

            mCloseBtn.setVisibility(View.VISIBLE);
            bgTopShadow.setVisibility(View.GONE);

        } else {

            // Skip becomes a rounded pill filled with the highlight colour; the corner radius is
            // in pixels.
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(9);
            gd.setColor(GetPropertiesApp.getHighlightHEX());
            mSkipBtn.setBackground(gd);
            mSkipBtn.setTypeface(LVATabUtilities.getCustomFont1());
            mSkipBtn.setTextSize(14);
            // The text comes from the main activity's resources through the localisation helper,
            // so LVATabUtilities.mainActivity must already be set.
            mSkipBtn.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.skip)));

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_on_boarding, menu);
        // Inflates menu_on_boarding; returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings item is consumed with no action; any other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses the onboarding JSON into drawable ids: "background" entries set backgroundResourceId,
     * "image" entries are appended to imageResourceIds, and other types are ignored. Each entry
     * needs "Type" and "ImageName"; for example, {"Type":"image","ImageName":"slide1.png"} looks
     * up the drawable "slide1".
     */
    private void loadDataForOnBoarding() {

        String onboardingSlidesJSON = LVATabUtilities.appProperties.get("OnboardingScreens");
        Log.d("BRIDENO", "loadDataForOnBoarding - " + onboardingSlidesJSON);
        // A fresh list on every call, so a new activity never shows slides left over from an
        // earlier one.
        imageResourceIds = new ArrayList<>();
        isEmailLoggedIn = LoginScreen.isEmailLoggedIn;

        // Repeat load or signed-in user: one page and no slides, which makes onCreate finish.
        if (isFirstLoad == false || isEmailLoggedIn == true) {
            totalPages = 1;
            return;
        }

        // A missing property leaves the list empty.
        if (onboardingSlidesJSON != null) {
            try {
                // A parse error stops at the failing entry; entries read before it are kept, and
                // the catch only prints the trace.
                JSONArray array = new JSONArray(onboardingSlidesJSON);

                for (int i = 0; i < array.length(); i++) {

                    JSONObject module = array.getJSONObject(i);
                    String type = module.getString("Type");
                    String source = LVATabUtilities.getAppId();

                    // A later "background" entry overrides an earlier one.
                    if(type.equals("background")) {
                        String resourceName = getFileNameWithoutExtension(module.getString("ImageName"));
                        backgroundResourceId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
                    }else if (type.equals("image")) {
                        String resourceName = getFileNameWithoutExtension(module.getString("ImageName"));
                        int resourceId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
                        imageResourceIds.add(resourceId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one dot per page, starts the background load and sets totalPages from the dot count,
     * which the adapter then reports as its count.
     */
    private void setUpIndicatorsAndButtons() {

        // LayoutParams sizes are in pixels, so the dots are 16 by 16 px with a 16 px gap after
        // each, with no density scaling.
        LinearLayout.LayoutParams imgParm = new LinearLayout.LayoutParams(16, 16);
        imgParm.setMarginEnd(16);

        // Other data sources sign in on one more page after the slides.
        int size =  imageResourceIds.size() + 1;

        // For VidApp the pager has one page per slide and no sign-in page; for example, 3 slides
        // give 3 dots here and 4 for any other data source.
        if (LVATabUtilities.getDataSource().equals("VidApp")) {
            size = imageResourceIds.size() ;

        }

        // Dots start unselected; updateIndicatorsAndButtons highlights the current one afterwards.
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(imgParm);
            imageView.setBackgroundResource(R.drawable.indicator_unselected);
            indicators.addView(imageView);
        }

        loadBackground();
        // With 3 slides and a source other than VidApp this is 4: three slides plus the sign-in
        // page.
        totalPages = isEmailLoggedIn ? 1 : indicators.getChildCount();
    }

    /**
     * Binds the layout's views into the static fields; must run after setContentView and before
     * any code that touches those fields.
     */
    private void setUpLayoutLogin() {

        mSkipBtn = (TextView) findViewById(R.id.intro_btn_skip);
        mCloseBtn = (ImageButton) findViewById(R.id.intro_btn_close);
        mCoordinator = (CoordinatorLayout) findViewById(R.id.main_content);
        indicators = (LinearLayout) findViewById(R.id.intro_indicator_list);


        backgroundLL = (RelativeLayout) findViewById(R.id.bg_linear);
        bgTopShadow = findViewById(R.id.bg_top_shadow);
        backgroundImage = (ImageView) findViewById(R.id.bg_on_boarding);

        // The ViewPager is looked up by the container id from the design support library's R
        // class.
        mViewPager = (ViewPager) findViewById(android.support.design.R.id.container);

    }

    /**
     * Blurs the background image in place; loadBackground's listener calls it when the pager has
     * only one page.
     */
    public void createBlurForBackground() {
        // Posted so it runs after the listener has returned false and Glide has put the new
        // drawable on the view; capturing earlier would blur the previous image.
        backgroundImage.post(new Runnable() {
            @Override
            public void run() {

                // Blurry captures what the view currently shows, downsamples it by 8, blurs with
                // radius 10, lays a translucent black overlay (alpha 100 of 255) on top and writes
                // the result back into the same view, doing the work off the UI thread because of
                // async().
                Blurry.with(OnBoardingActivity.this)
                        .radius(10)
                        .sampling(8)
                        .async()
                        .color(Color.argb(100, 0, 0, 0))
                        .capture(findViewById(R.id.bg_on_boarding))
                        .into((ImageView) findViewById(R.id.bg_on_boarding));
            }
        });
    }

    /**
     * Loads the onboarding background into backgroundImage, centre-cropped, and blurs it once it
     * has loaded if the pager has a single page.
     */
    public void loadBackground() {

        // Only when the JSON gave no background does the "OnboardingScreenBackground" property
        // apply; its file name has its extension stripped the same way.
        if (backgroundResourceId == 0 ) {
            if(LVATabUtilities.appProperties.get("OnboardingScreenBackground") != null) {
                String resourceName = getFileNameWithoutExtension(LVATabUtilities.appProperties.get("OnboardingScreenBackground"));
                backgroundResourceId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
            }
        }

        // Uses the application-wide context from LVATabUtilities, not this activity.
        Glide.with(LVATabUtilities.context).load(backgroundResourceId)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        // totalPages is read when the image arrives, not when the load started, so
                        // a collapse to one page in between still gets the blur.
                        if (totalPages == 1) {
                            // Goes through the shared activity reference, which points at the
                            // latest OnBoardingActivity instance.
                            LVATabUtilities.onBoardingActivity.createBlurForBackground();
                        }

                        // Returning false lets Glide go on to set the drawable on the ImageView.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false keeps Glide's normal failure handling for the target.
                        return false;
                    }
                }).centerCrop().into(backgroundImage);
    }

    /**
     * A fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        ImageView img;
        LinearLayout loginPage;
        Button loginBtn;
        TextView loginTitleTV;
        TextView loginSubTitleTV;
        LinearLayout purchaseButtonLL;
        /**
         * Static so the static showEmailMatch and the sign-in callbacks can read the email field;
         * each new sign-in view replaces them.
         */
        static EditText passwordEdt;
        static EditText emailEdt;
        static LinearLayout loginPageSuccess;
        /**
         * Static, so once the single page has been seen this stays true for the process.
         */
        static boolean mUserSeen = false;
        /**
         * Set while a sign-in request is out; cleared when a VHX match or the not-found dialog is
         * handled.
         */
        boolean waitingForPurchaseQueryToReturn = false;

        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // The position goes in the arguments so it survives when the framework recreates the
            // fragment through the empty constructor.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The framework needs this public no-argument constructor to recreate the fragment.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            Log.d("BRIDENO", "PlaceholderFragment onCreateView() postion - " + (getArguments() != null ? getArguments().getInt(ARG_SECTION_NUMBER) : 0));

            // Used below as the index into imageResourceIds for slide pages.
            int position  = getArguments().getInt(ARG_SECTION_NUMBER);
            // The page after the slides, or the only page once the email matched, is the login page.
            if (isEmailMatch || position >= imageResourceIds.size()) {
                // With 3 slides, positions 0 to 2 are slides and 3 is the sign-in page; after a
                // match, the single position 0 is the sign-in page. For VidApp the pager has no
                // extra page, so only a match leads here. The instance and static widget fields
                // are rebound, so they point at the newest sign-in view.
                View loginView = inflater.inflate(R.layout.fragment_on_boarding_login, container, false);
                loginBtn = (Button) loginView.findViewById(R.id.btnLogin);
                emailEdt = (EditText) loginView.findViewById(R.id.email);
                passwordEdt = (EditText) loginView.findViewById(R.id.password);
                loginTitleTV = (TextView) loginView.findViewById(R.id.login_title);
                loginSubTitleTV = (TextView) loginView.findViewById(R.id.login_subtitle);
                purchaseButtonLL = (LinearLayout) loginView.findViewById(R.id.purchaseButtonLL);
                loginPage = (LinearLayout) loginView.findViewById(R.id.login_page);
                loginPageSuccess = (LinearLayout) loginView.findViewById(R.id.login_page_success);
                if (isEmailMatch && LVATabUtilities.getDataSource().matches("Kajabi|DAP")) {
                    // A Kajabi or DAP member is signed in once the email matches; only VHX sends a sign-in link.
                    mCloseBtn.callOnClick();
                } else if (isEmailMatch) {
                    // The sign-in goes on reading the email from this page's (hidden) field.
                    emailEdt.setText(emailUser);
                    // Shows the check-inbox state, then asks VHX to email the sign-in link; the
                    // server's answer may start polling.
                    setUpSuccessfulLogin();
                    sendVHXLoginConfirmationEmail(emailUser);
                } else {
                    // No match yet, so wire the button that looks the email up.
                    setUpVerifyPassword();
                }
                return loginView;
            }

            View rootView = inflater.inflate(R.layout.fragment_on_boarding, container, false);
            img = (ImageView) rootView.findViewById(R.id.section_img);

            // position is below the slide count here, because the branch above returned for every
            // other position.
            int resourceId = imageResourceIds.get(position);
            Glide.with(LVATabUtilities.context)
                    .load(resourceId)
                    .centerCrop()
                    .into(img);

            return rootView;
        }

        @Override
        public void onPause() {
            super.onPause();
            InputMethodManager inputManager = (InputMethodManager)
                    LVATabUtilities.onBoardingActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        /**
         * Wires the sign-in button: it checks the email, then signs in according to the data
         * source. Kajabi and DAP go to IntegrationKajabi, Pivotshare and MemberPress to
         * LoginCustomer, and every other source to a VHX customer lookup.
         */
        public void setUpVerifyPassword() {

            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.e("BRIDENO", "OnboardingActivity Login! Email is - " + emailEdt.getText().toString());

                    // The address is trimmed for the check but passed on untrimmed in the calls
                    // below.
                    if (!emailEdt.getText().toString().trim().equals("") && LVATabUtilities.isEmailValid(emailEdt.getText().toString().trim())) {

                        // String.matches must match the whole string, so only exactly "Kajabi" or
                        // "DAP" take this branch.
                        if (LVATabUtilities.getDataSource().matches("Kajabi|DAP")) {
                            IntegrationKajabi.getCustomer(emailEdt.getText().toString(), loginBtn.getContext());
                        } else if (LVATabUtilities.getDataSource().matches("Pivotshare|MemberPress")) {

                            // The email and an empty password are stored in the shared fields
                            // before the call.
                            LVATabUtilities.userEmailAddress = emailEdt.getText().toString();
                            LVATabUtilities.userPassword = "";

                            LoginCustomer.customerLogin(new Callback<LoginResponse>() {
                                @Override
                                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                                    AlertDialog.Builder builder;
                                    // Built on the main activity rather than this one, since the
                                    // close click below finishes onboarding right after show().
                                    builder = new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                    builder.setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.success)))
                                            .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.thanks_for_sign_in)))
                                            .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {


                                                }
                                            })
                                            .show();

                                    // Closes onboarding through the close button's listener, which
                                    // also clears isFirstLoad, then marks the user as signed in.
                                    OnBoardingActivity.mCloseBtn.callOnClick();
                                    LoginScreen.isEmailLoggedIn = true;
                                }

                                @Override
                                public void onFailure(Call<LoginResponse> call, Throwable t) {
                                    AlertDialog.Builder builder;
                                    builder = new AlertDialog.Builder(LVATabUtilities.onBoardingActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                    builder.setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.cant_find_user_matching_this_email)))
                                            .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.check_your_login_details)))
                                            .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Utilities.detachAndAttachCurrentFragment();
                                                }
                                            })
                                            .show();
                                }
                            });

                            // The purchase buttons are replaced by a spinner until a result comes
                            // back.
                            purchaseButtonLL.removeAllViews();
                            ProgressBar pb = new ProgressBar(LVATabUtilities.context);
                            pb.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
                            purchaseButtonLL.addView(pb);
                            waitingForPurchaseQueryToReturn = true;

                        } else {

                            Log.e("BRIDENO", "Sending VHX login!");

                            String url = LVATabUtilities.getAppProperty("VHXApiBaseURL") + "customers?email=" + Uri.encode(emailEdt.getText().toString());
                            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                                    (Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {

                                            Log.e("BRIDENO", "Response for VHX Login - " + response.toString());

                                            try {
                                                // The response must hold _embedded.customers;
                                                // without them the JSONException lands in the outer
                                                // catch, which only logs and leaves the spinner
                                                // shown.
                                                JSONObject embeddings = response.getJSONObject("_embedded");
                                                JSONArray customersForThisEmail = embeddings.getJSONArray("customers");

                                                Log.e("BRIDENO", "customersForThisEmail - " + customersForThisEmail);

                                                // Exactly one customer counts as a match; none or
                                                // several get the not-found dialog.
                                                if (customersForThisEmail.length() == 1) {

                                                    // Collapses the pager to the check-inbox page first,
                                                    // so the rebuilt sign-in page sends the VHX sign-in
                                                    // email.
                                                    showEmailMatch();

                                                    try{
                                                        // Any failure in this block, including a missing
                                                        // "id", is printed and skipped; completeLogin below
                                                        // still runs.
                                                        customerID = customersForThisEmail.getJSONObject(0).getString("id");
                                                        Utilities.saveCustomerEmail(emailEdt.getText().toString());
                                                        Utilities.saveExternalCustomerID(customerID);
                                                        IntegrationVHX.getVHXData("checkVHXPurchasedProducts");
                                                        Utilities.saveSubscriberLogin(emailEdt.getText().toString(), "VHX", customerID, "");
                                                        Log.e("BRIDENO", "Customer ID - " + customerID);
                                                        waitingForPurchaseQueryToReturn = false;

                                                        Log.e("BRIDENO", "Login complete! Pressing back if necessary to remove login and details screens!");

                                                        SharedPreferences nextFreeCopy = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE);
                                                        // commit() writes the preference synchronously,
                                                        // unlike apply().
                                                        nextFreeCopy.edit().putString("VHXCustomerEmail", emailEdt.getText().toString()).commit();

                                                    }catch (Exception e){e.printStackTrace();}

                                                    completeLogin();
                                                } else {
                                                    Log.e("BRIDENO", "Email not found!");
                                                    // Clears the spinner before showing the dialog; OK
                                                    // then re-attaches the current fragment.
                                                    purchaseButtonLL.removeAllViews();
                                                    AlertDialog.Builder builder;
                                                    builder = new AlertDialog.Builder(LVATabUtilities.onBoardingActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                                    builder.setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.login_failed)))
                                                            .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.cant_find_user_matching_this_email)))
                                                            .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    waitingForPurchaseQueryToReturn = false;
                                                                    Utilities.detachAndAttachCurrentFragment();
                                                                }
                                                            })
                                                            .show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new com.android.volley.Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Log.e("BRIDENO", "VHX Login JSON Request Error");

                                            // An exact class check, so only NoConnectionError
                                            // itself gets the dialog; other Volley errors are only
                                            // logged and the spinner stays.
                                            if (error.getClass().equals(NoConnectionError.class)) {
                                                purchaseButtonLL.removeAllViews();
                                                // Show alert
                                                AlertDialog.Builder builder;
                                                builder = new AlertDialog.Builder(LVATabUtilities.onBoardingActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                                builder.setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_internet_connection)))
                                                        .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again)))
                                                        .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                Utilities.detachAndAttachCurrentFragment();
                                                            }
                                                        })
                                                        .show();
                                            }

                                            error.printStackTrace();
                                        }
                                    }) {

                                /**
                                         * Passing some request headers
                                         * */
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    HashMap<String, String> headers = new HashMap<String, String>();
                                    // The property value is sent unchanged, so it must already be
                                    // the complete header value, scheme included.
                                    headers.put("Authorization", LVATabUtilities.getAppProperty("VHXHttpBasicAuthCredentials"));

                                    return headers;
                                }
                            };

                            // Volley delivers the listeners on the main thread, so they cannot run
                            // before the spinner below is in place.
                            LVATabUtilities.volleyRequestQueue.add(jsObjRequest);

                            purchaseButtonLL.removeAllViews();
                            ProgressBar pb1 = new ProgressBar(LVATabUtilities.context);
                            pb1.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
                            purchaseButtonLL.addView(pb1);
                            waitingForPurchaseQueryToReturn = true;
                        }

                    } else {
                        // Blank or invalid email: a prompt whose OK button only closes it.
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(LVATabUtilities.onBoardingActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        builder.setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_your_email)))
                                .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }

                }

            });
        }

        /**
         * Asks VHX to email a sign-in link by POSTing the client id, client secret and address as
         * JSON to VHXWebURL + "/login.json". The response goes to
         * handleResultForEmailConfirmation, which starts polling when a status URL comes back; the
         * listeners here only log.
         */
        public void sendVHXLoginConfirmationEmail(String email) {

            Log.e("BRIDENO", "sendVHXLoginConfirmationEmail");

            try {

                String requestURL = LVATabUtilities.getAppProperty("VHXWebURL") + "/login.json";
                final String requestBody;
                JSONObject params = new JSONObject();

                Log.e("BRIDENO", "URL - " + requestURL);

                params.put("client_id", LVATabUtilities.getAppProperty("VHXClientID"));//The Application Client ID
                params.put("client_secret", LVATabUtilities.getAppProperty("VHXClientSecret")); //The Application Client Secret

                params.put("email", email);
                // Kept as a string for getBody, which sends it as UTF-8 bytes.
                requestBody = params.toString();
                // POST request with a JSON body
                JsonObjectRequest jsObjRequest = new JsonObjectRequest
                        (Request.Method.POST, requestURL, params, new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                Log.e("BRIDENO", "Response for send email confirmation - " + response.toString());
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                Log.e("BRIDENO", "Response for send email confirmation - " + (error.networkResponse != null ? error.networkResponse.toString() : error.toString()));

                            }
                        }) {

                            @Override
                            public byte[] getBody() {
                                try {
                                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                                } catch (UnsupportedEncodingException uee) {
                                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                                    return null;
                                }
                            }

                            @Override
                            protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                                // Volley calls this on its network thread for 2xx responses,
                                // before the response listener runs.
                                Log.e("BRIDENO", "parseNetworkResponse");

                                // Runs for every 2xx response, ahead of the JSON parse that feeds
                                // the listener.
                                handleResultForEmailConfirmation(response);

                                try {
                                    // The body is decoded with the charset from the response
                                    // headers; a bad charset or a non-JSON body becomes a
                                    // ParseError for the error listener.
                                    String jsonString = new String(response.data,
                                            HttpHeaderParser.parseCharset(response.headers));
                                    return com.android.volley.Response.success(new JSONObject(jsonString),
                                            HttpHeaderParser.parseCacheHeaders(response));
                                } catch (UnsupportedEncodingException e) {
                                    return com.android.volley.Response.error(new ParseError(e));
                                } catch (JSONException je) {
                                    return com.android.volley.Response.error(new ParseError(je));
                                }
                            }

                            // Volley routes non-2xx statuses here with networkResponse set, so 401
                            // and 404 reach handleResultForEmailConfirmation by this path.
                            @Override
                            protected VolleyError parseNetworkError(VolleyError volleyError) {

                                // No response at all (e.g. no connection) has nothing to handle
                                if (volleyError.networkResponse != null) {
                                    handleResultForEmailConfirmation(volleyError.networkResponse);
                                }
                                return super.parseNetworkError(volleyError);
                            }

                            @Override
                            public String getBodyContentType() {
                                // Matches the UTF-8 JSON bytes from getBody.
                                return "application/json; charset=utf-8";
                            }
                        };

                LVATabUtilities.volleyRequestQueue.add(jsObjRequest);
            }catch (Exception e){e.printStackTrace();}

        }

        /**
         * Acts on the status of the sign-in email request, on Volley's network thread. Statuses 0,
         * 404 and 401 only log; any other status has its body read as JSON and, when it holds a
         * non-empty "status_url", polling starts at VHXWebURL plus that path.
         */
        public void handleResultForEmailConfirmation(NetworkResponse response) {

            int status = response.statusCode;
            String responseBody = "";

            switch (status) {
                case 0: {
                    //There was a server error.
                    Log.e("BRIDENO", "handleResultForEmailConfirmation - Oops, there was a server error");
                    return;
                }

                case 404: {
                    //No user is set up with this email.
                    Log.e("BRIDENO", "handleResultForEmailConfirmation - No user is set up with this email");
                    return;
                }

                case 401: {
                    //401 Unauthorized, check client id & secret.
                    Log.e("BRIDENO", "handleResultForEmailConfirmation - 401 Unauthorized, check client id & secret");
                    return;
                }

                default : {

                    if (response.data != null) {
                        try {
                            // With response.data null the body stays empty; new JSONObject("")
                            // then throws, and the catch ends the handling with no polling.
                            responseBody = new String(response.data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    try {

                        JSONObject result = new JSONObject(responseBody);
                        Log.d("BRIDENO", "handleResultForEmailConfirmation result- " + result.toString());

                        if (result.has("status_url") && !result.getString("status_url").equals("")) {
                            // The status URL is relative to VHXWebURL; for example, a status_url
                            // of "/x" is polled at VHXWebURL + "/x".
                            String statusURL = LVATabUtilities.getAppProperty("VHXWebURL") + result.getString("status_url");
                            Log.d("BRIDENO", "handleResultForEmailConfirmation url - " + statusURL);
                            // Only builds and queues a request, which RequestQueue.add allows from
                            // this network thread.
                            startEmailLoginTimerForStatusURL(statusURL);
                        }

                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }
        }

        /**
         * Polls the sign-in status URL with the VHX auth header until the emailed link is used.
         * Each 202 schedules another call 3 s later, and 200 or 201 completes the login. A non-2xx
         * status reaches only the error listener, which logs and ends the chain.
         */
        public void startEmailLoginTimerForStatusURL(final String url) {

            //GET url, with the authorization headers
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.e("BRIDENO", "startEmailLogintimerForStatusURL Response - " + response.toString());
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("BRIDENO", "startEmailLogintimerForStatusURL Error");
                            error.printStackTrace();
                        }
                    }) {
                // Volley parses on its network thread; the login and the next poll run on the main thread.
                private final Handler mainThread = new Handler(Looper.getMainLooper());
                private final Runnable completeLoginOnMainThread = new Runnable() {
                    @Override
                    public void run() {
                        completeLogin();
                    }
                };

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", LVATabUtilities.getAppProperty("VHXHttpBasicAuthCredentials"));

                    return headers;
                }

                @Override
                protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                    // counter is the fragment's field, shared by every request in the chain.
                    Log.e("BRIDENO", "startEmailLogintimerForStatusURL status code - " + response.statusCode);
                    Log.e("BRIDENO", "startEmailLogintimerForStatusURL counter - " + counter);

                    new String(response.data);

                    switch (response.statusCode) {
                        // 200 and 201 both mean the link was used; completeLogin touches views, so
                        // it is posted to the main thread.
                        case 200: {
                            mainThread.post(completeLoginOnMainThread);
                            return super.parseNetworkResponse(response);
                        }
                        case 201: {
                            mainThread.post(completeLoginOnMainThread);
                            return super.parseNetworkResponse(response);
                        }
                        // Counting from 0, each 202 raises counter by one; the 40th finds it at
                        // 40, resets it to 0 and stops. That allows at most 39 retries, about 117
                        // s of waiting plus request time.
                        case 202: {
                            // Login not confirmed yet: poll again in 3 s, up to 40 times
                            counter = counter + 1;
                            if(counter < 40) {
                                // Each retry builds a new request object, and with it a new
                                // handler and runnable.
                                mainThread.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startEmailLoginTimerForStatusURL(url);
                                    }
                                }, 3000);
                            }else{counter = 0;}
                            // The JSON body still goes to the response listener, which only logs
                            // it.
                            return super.parseNetworkResponse(response);
                        }
                    }

                    return super.parseNetworkResponse(response);
                }
            };

            LVATabUtilities.volleyRequestQueue.add(jsObjRequest);
        }

        /**
         * Poll count for startEmailLoginTimerForStatusURL; it is reset only on reaching the limit,
         * so a chain started later from this fragment continues the count.
         */
        public int counter = 0;

        /**
         * Saves the email and the VHX customer id, then unlocks content; called after a single VHX
         * match and again when polling sees 200 or 201. It reads the static emailEdt, which after
         * a match is the hidden field filled with emailUser.
         */
        public void completeLogin(){

            Utilities.saveCustomerEmail(emailEdt.getText().toString());
            Utilities.saveExternalCustomerID(customerID);
            returnToAppAfterPurchaseComplete();
        }

        /**
         * Marks the user as signed in, which makes the next loadDataForOnBoarding show no slides,
         * and sends the unlock-videos action.
         */
        public void returnToAppAfterPurchaseComplete() {

            LoginScreen.isEmailLoggedIn = true;
            Utilities.sendActionUnlockVideos();
        }

        /**
         * Static so the VHX lookup callback can call it. It hides the keyboard, records the email
         * and the match, and drops the pager to one page. totalPages must change together with
         * notifyDataSetChanged on the main thread, because ViewPager throws IllegalStateException
         * when the adapter count changes without it. It also needs onBoardingActivity and its
         * adapter to be set.
         */
        public static void showEmailMatch(){

            InputMethodManager inputManager = (InputMethodManager)
                    LVATabUtilities.onBoardingActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(emailEdt.getWindowToken(), 0);
            // Read before the pager rebuilds, because the rebuilt sign-in page shows and emails
            // this address.
            emailUser = emailEdt.getText().toString();
            isEmailMatch = true;
            totalPages = 1;
            // getItemPosition returns POSITION_NONE, so every page is rebuilt and onCreateView now
            // takes the match branch.
            LVATabUtilities.onBoardingActivity.mSectionsPagerAdapter.notifyDataSetChanged();
            Utilities.saveCustomerEmail(emailUser);
        }

        /**
         * Turns the sign-in page into its check-inbox state; the button then resends the sign-in
         * email, which can start a new polling chain.
         */
        public void setUpSuccessfulLogin() {
            loginBtn.setText(RESEND_EMAIL);
            loginTitleTV.setText("Check your inbox");
            loginSubTitleTV.setText("We've emailed " + emailUser +  " a link to sign in. Tap it and you'll be signed into the app automatically!");
            emailEdt.setVisibility(View.GONE);
            // These are the activity's static views, hidden because the pager now has one page.
            indicators.setVisibility(View.GONE);
            mCloseBtn.setVisibility(View.VISIBLE);
            mSkipBtn.setVisibility(View.GONE);

            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendVHXLoginConfirmationEmail(emailUser);

                }
            });
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // Records, once per process since the flag is static, that the single page became
            // visible.
            if (totalPages == 1 && !mUserSeen && isVisibleToUser) {
                mUserSeen = true;
            }
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private long baseId = 0;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * One PlaceholderFragment per position; FragmentPagerAdapter keeps it in the
         * FragmentManager under a tag built from getItemId, so getItem runs only when no fragment
         * exists for that id.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return PlaceholderFragment.newInstance(position);
        }

        public void notifyChangeInPosition(int n) {
            baseId += getCount() + n;
        }

        /**
         * Follows the static totalPages, so any change to it must be followed by
         * notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return totalPages;
        }

        /**
         * Ids equal positions, so after a collapse position 0 reuses the fragment already tagged
         * for id 0.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * POSITION_NONE makes the ViewPager treat every page as gone on notifyDataSetChanged, so
         * each visible page is detached, re-attached and has its view recreated.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        /**
         * Only positions 0 to 2 have titles; any other position gives null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            return null;
        }
    }

    /**
     * Returns the part of a file name before its last dot: "bg.image.png" gives "bg.image". A name
     * with no dot, or one starting with its last dot such as ".png", gives "", which matches no
     * drawable; a null name throws NullPointerException.
     */
    public static String getFileNameWithoutExtension(String str){
        int z= str.lastIndexOf(".");
        String res="";
        if(z>0) {
            res= str.substring(0, z);
        }
        return res;
    }

}
