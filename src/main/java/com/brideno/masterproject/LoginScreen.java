/*
 * Shows either a sign-up form or a profile view, chosen in onCreate from two static flags that
 * record whether the user signed in by email or by Facebook. Email sign-up posts the typed fields
 * through the shared Volley queue and sets the email flag when the server answers with success.
 * Facebook sign-in goes through the SDK login button, whose result arrives through
 * onActivityResult and the static callback manager; it then fetches id, name and email with a
 * Graph request. The static name, email and Facebook id fields carry data between instances, so a
 * profile view shown on a later launch reads what an earlier sign-in stored. An access token
 * tracker closes the screen when the Facebook token is cleared.
 */
package com.brideno.masterproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.SignOutHandler;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Sign-up screen with email and Facebook login, or the profile screen when the user is already signed in.
*/
public class LoginScreen extends Activity {

    /**
     * Endpoint that registerUser posts the sign-up form to.
     */
    private static final String REGISTER_URL = "https://company.example/manage_your_apps_dev/api2_save_customer.php";

    /**
     * Form field names under which getParams puts the app id, name, email and password in the POST
     * body.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "secret";
    private static final String KEY_APPID = "appId";

    /**
     * Static, so it outlives an instance; it is created only in setUpFacebookButton, and
     * onActivityResult forwards every result to it so that the login button's callback fires.
     */
    private static CallbackManager callbackManager;
    private LoginButton fbLoginButton;
    /**
     * Static and seeded from LVATabUtilities once, at class load; later overwritten by
     * registerUser or the Graph callback, and read by the Facebook branch of the profile view.
     */
    private static String userName = LVATabUtilities.getCustomerName();
    private static String emailAddress = LVATabUtilities.getEmail();
    /**
     * Set only by the Graph callback after a Facebook login; it is used to build the profile
     * picture URL.
     */
    private static String fbUserId;
    /**
     * Public static flags that onCreate reads to pick the layout. isEmailLoggedIn is set by a
     * successful registration response; isFacebookLoggedIn is set by the login callback and
     * cleared by the token tracker.
     */
    public static Boolean isEmailLoggedIn = false;
    public static Boolean isFacebookLoggedIn = false;
    private AccessTokenTracker accessTokenTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getCallingActivity is non-null only when this screen was started with
        // startActivityForResult.
        Log.d("BRIDENO", "Calling activity - " + getCallingActivity());

        // Watches the Facebook access token. A change to null means sign-out, for example from the
        // SDK button on the profile view, so the flag is cleared and the screen closes; the next
        // launch then shows the sign-up form.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (currentAccessToken == null) {
                    //User logged out
                    isFacebookLoggedIn = false;
                    finish();
                }
            }
        };
        // Paired with stopTracking in onDestroy, so the tracker does not outlive the activity.
        accessTokenTracker.startTracking();

        //if user is not logged in, set content view to login layout else set content view to user profile layout
        if (!isEmailLoggedIn && !isFacebookLoggedIn) {
            // Sign-up branch. setUpFacebookButton must run after setContentView because it looks
            // up the login button in this layout.
            setContentView(R.layout.login_screen);
            setUpLoginLayout();
            setUpFacebookButton();
        } else {
            // Profile branch, taken when either flag is set; setUpProfileLayout checks the email
            // case first if both are.
            setContentView(R.layout.profile_screen);
            setUpProfileLayout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the Facebook SDK; without this the login callbacks never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        accessTokenTracker.stopTracking();
        super.onDestroy();
    }

    /**
     * Binds the login_screen views: background, icons, localized texts, the three input rows and
     * the email button, whose click registers the user and closes the screen.
     */
    private void setUpLoginLayout() {
        ImageView onboardingBG = (ImageView) findViewById(R.id.backgroundImage);
        //sign-in options layout
        //email layout
        ImageView name = (ImageView) findViewById(R.id.nameIcon);
        ImageView email = (ImageView) findViewById(R.id.emailIcon);
        ImageView password = (ImageView) findViewById(R.id.passwordIcon);

        TextView skip = (TextView) findViewById(R.id.skip);
        TextView signUpMessage = (TextView) findViewById(R.id.signUpMessage);

        TextView or = (TextView) findViewById(R.id.or);
        TextView termsAndPolicies = (TextView) findViewById(R.id.terms_and_policies);

        LinearLayout nameLayout = (LinearLayout) findViewById(R.id.nameBlock);
        LinearLayout emailLayout = (LinearLayout) findViewById(R.id.emailBlock);
        LinearLayout passwordLayout = (LinearLayout) findViewById(R.id.passwordBlock);

        EditText nameInput = (EditText) findViewById(R.id.name);
        EditText emailInput = (EditText) findViewById(R.id.email);
        EditText passwordInput = (EditText) findViewById(R.id.password);

        Button continueWith = (Button) findViewById(R.id.emailButton);

        // The background is shown only when the Onboarding property is exactly "true"; the isEmpty
        // check comes first to guard against a missing key.
        if (!TextUtils.isEmpty(LVATabUtilities.appProperties.get("Onboarding")) && LVATabUtilities.appProperties.get("Onboarding").equals("true")) {
            String fileName = LVATabUtilities.appProperties.get("OnboardingScreenBackground");
            // The property holds a file name. Stripping ".png" gives the drawable resource name:
            // "welcome.png" becomes "welcome", which getIdentifier turns into an id, or 0 when no
            // such drawable exists.
            String resName = fileName.replace(".png", "");

            int resID = getResources().getIdentifier(resName, "drawable", getPackageName());

            Glide.with(LVATabUtilities.context).load(resID).centerCrop().into(onboardingBG);
            // ImageView.setAlpha(int) takes a value from 0 to 255, so 127 is about half opacity.
            onboardingBG.setAlpha(127);
        }

        Glide.with(LVATabUtilities.context).load(R.drawable.user).fitCenter().into(name);
        // Only the name icon gets a white tint.
        name.setColorFilter(Color.WHITE);
        Glide.with(LVATabUtilities.context).load(R.drawable.ic_action_email).fitCenter().into(email);
        Glide.with(LVATabUtilities.context).load(R.drawable.lock_filled_50).fitCenter().into(password);

        String mySkip = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.skip));
        SpannableString skipString = new SpannableString(mySkip);
        // The underline spans the whole string, from index 0 to its length.
        skipString.setSpan(new UnderlineSpan(), 0, mySkip.length(), 0);
        skip.setText(skipString);
        skip.setTypeface(LVATabUtilities.getCustomFont1());
        // Skip just closes the screen without signing in, leaving both flags unchanged.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //close this activity
                finish();
            }
        });

        signUpMessage.setText(LVATabUtilities.appProperties.get("SignupMessage"));
        signUpMessage.setTextSize(20f);
        signUpMessage.setTypeface(LVATabUtilities.getCustomFont1());

        or.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.or)));

        termsAndPolicies.setTextSize(10f);
        // Builds the terms line with its two tappable links.
        customTextView(termsAndPolicies);

        nameLayout.setOrientation(LinearLayout.HORIZONTAL);
        nameLayout.setBackgroundColor(Color.parseColor("#55FFFFFF"));
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setSingleLine();
        nameInput.setHint(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.name)));

        emailLayout.setOrientation(LinearLayout.HORIZONTAL);
        emailLayout.setBackgroundColor(Color.parseColor("#55FFFFFF"));
        // The email variation asks for an email-style keyboard.
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailInput.setSingleLine();
        emailInput.setHint(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.email)));

        passwordLayout.setOrientation(LinearLayout.HORIZONTAL);
        passwordLayout.setBackgroundColor(Color.parseColor("#55FFFFFF"));
        passwordInput.setSingleLine();
        // The password variation masks the typed characters.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setHint(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.password)));

        String myContinueWith = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.continue_with_email));
        SpannableString continueWithString = new SpannableString(myContinueWith);
        continueWithString.setSpan(new UnderlineSpan(), 0, myContinueWith.length(), 0);
        continueWith.setText(continueWithString);

        continueWith.setTextSize(11f);
        continueWith.setTypeface(LVATabUtilities.getCustomFont1());
        continueWith.setBackgroundColor(Color.RED);
        continueWith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // registerUser only queues the request, so the screen closes before the server
                // answers; the result dialogs use the main activity as their context, not this
                // finished one.
                registerUser();
                finish();
            }
        });
    }

    /**
     * Fills profile_screen for whichever flag is set; if neither is set, nothing is configured.
     * The email branch reads saved preferences, while the Facebook branch reads the static fields.
     */
    private void setUpProfileLayout() {
        if (isEmailLoggedIn) {
            Typeface profileSans = Typeface.createFromAsset(getAssets(), "fonts/lato_bold.ttf");

            //blur background image
            Glide.with(this).load(R.drawable.image_launch_small).into((ImageView) findViewById(R.id.bg_blur));
            ((ImageView) findViewById(R.id.bg_blur)).post(new Runnable() {
                @Override
                public void run() {
                    // Runs in a posted runnable, after layout, so the view has a size and drawing
                    // to capture. The blurred, tinted result replaces the image in the same view,
                    // asynchronously.
                    Blurry.with(getApplicationContext())
                            .radius(60)
                            .sampling(8)
                            .async()
                            .color(Color.argb(80, 255, 255, 255))
                            .capture(findViewById(R.id.bg_blur))
                            .into((ImageView) findViewById(R.id.bg_blur));
                }
            });

            //close button
            ImageView close = (ImageView) findViewById(R.id.close);
            Glide.with(LVATabUtilities.context).load(R.drawable.delete_filled).into(close);
            close.setColorFilter(Color.BLACK);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //profile icon
            ImageView profileImage = (ImageView) findViewById(R.id.profileImage);
            // This cast requires profileImage to be a RoundedImageView in the layout; otherwise it
            // throws ClassCastException.
            RoundedImageView roundedProfileImage = (RoundedImageView) profileImage;
            roundedProfileImage.setCornerRadius(150f);
            roundedProfileImage.setOval(true);
            roundedProfileImage.setBorderWidth(LVATabUtilities.getScreenDensity() * 1.0f);
            roundedProfileImage.setBorderColor(Color.WHITE);
            Glide.with(LVATabUtilities.context).load(R.drawable.user_default).fitCenter().into(roundedProfileImage);

            //customer name
            TextView profileName = (TextView) findViewById(R.id.profileName);
            // The name comes from the app's private preferences under "CustomerName", or is empty
            // if it was never saved.
            profileName.setText(LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), MODE_PRIVATE).getString("CustomerName", ""));
            profileName.setTextSize(18f);
            profileName.setTextColor(Color.BLACK);
            profileName.setTypeface(LVATabUtilities.getCustomFont1());

            //customer email title
            TextView profileEmailTitle = (TextView) findViewById(R.id.profileEmailTitle);
            profileEmailTitle.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.email)));
            profileEmailTitle.setTextSize(15f);
            profileEmailTitle.setTextColor(Color.DKGRAY);
            profileEmailTitle.setTypeface(profileSans);

            //customer email address
            TextView profileEmailAddress = (TextView) findViewById(R.id.profileEmailAddress);
            // The fallback from Utilities is used only when the "UserEmailAddress" key is absent.
            // A stored empty value stays empty and is replaced just below.
            String customerMail = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), MODE_PRIVATE).getString("UserEmailAddress", Utilities.getCustomerEmail());

            // When no email is known, the placeholder text is shown, and the comparison at the end
            // of this branch then hides sign-out.
            if (TextUtils.isEmpty(customerMail))
                customerMail = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_email_found));

            profileEmailAddress.setText(customerMail);
            profileEmailAddress.setTextSize(15f);
            profileEmailAddress.setTextColor(Color.DKGRAY);

            Drawable myLogoutButton = getResources().getDrawable(R.drawable.rounded_logout_button);
            // Tints the logout background with the highlight colour; SRC_IN keeps the drawable's
            // shape and replaces its colour.
            myLogoutButton.setColorFilter(new PorterDuffColorFilter(GetPropertiesApp.getHighlightHEX(), PorterDuff.Mode.SRC_IN));

            Button logoutButton = (Button) findViewById(R.id.logoutButton);
            logoutButton.setTextSize(15f);

            // The text colour is picked to contrast with the highlight: white on a dark highlight,
            // black on a light one.
            if (GetPropertiesApp.isColorDark(GetPropertiesApp.getHighlightHEX())) {
                logoutButton.setTextColor(Color.WHITE);
            }
            else {
                logoutButton.setTextColor(Color.BLACK);
            }
            logoutButton.setTypeface(profileSans);
            logoutButton.setBackground(myLogoutButton);
            logoutButton.setVisibility(View.VISIBLE);
            logoutButton.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.sign_out)));
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SignOutHandler performs the sign-out, and the screen then closes.
                    SignOutHandler.signOut();
                    finish();
                }
            });
            // Sign-out is hidden exactly when the placeholder was shown, that is, when no email
            // was found.
            if (customerMail.equals(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_email_found))))
                logoutButton.setVisibility(View.GONE);
        }
        else if (isFacebookLoggedIn) {
            //close button
            ImageView close = (ImageView) findViewById(R.id.close);
            Glide.with(LVATabUtilities.context).load(R.drawable.delete_filled).into(close);
            // The Facebook branch tints the close icon white, while the email branch uses black.
            close.setColorFilter(Color.WHITE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //profile icon
            ImageView profileImage = (ImageView) findViewById(R.id.profileImage);
            RoundedImageView roundedProfileImage = (RoundedImageView) profileImage;
            roundedProfileImage.setCornerRadius(150f);
            roundedProfileImage.setOval(true);
            roundedProfileImage.setBorderWidth(LVATabUtilities.getScreenDensity() * 1.0f);
            roundedProfileImage.setBorderColor(Color.WHITE);

            // The picture is fetched from the Graph API by user id. fbUserId is set only once a
            // Graph callback from an earlier login has completed.
            String imageUrl = "https://graph.facebook.com/" + fbUserId + "/picture?type=large";
            Glide.with(LVATabUtilities.context).load(imageUrl).fitCenter().into(roundedProfileImage);

            //customer name
            TextView profileName = (TextView) findViewById(R.id.profileName);
            // Name and email come from the static fields. These hold what the Graph callback or
            // registerUser last stored, or else the values read at class load.
            profileName.setText(userName);
            profileName.setTextSize(25f);
            profileName.setTypeface(LVATabUtilities.getCustomFont1());

            //customer email title
            TextView profileEmailTitle = (TextView) findViewById(R.id.profileEmailTitle);
            profileEmailTitle.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.email)));
            profileEmailTitle.setTextSize(15f);
            profileEmailTitle.setTypeface(LVATabUtilities.getCustomFont1());

            //customer email address
            TextView profileEmailAddress = (TextView) findViewById(R.id.profileEmailAddress);
            profileEmailAddress.setText(emailAddress);
            profileEmailAddress.setTextSize(15f);
            profileEmailAddress.setTypeface(LVATabUtilities.getCustomFont1());

            // Shows the SDK button in this layout. Logging out with it clears the token, which the
            // tracker turns into closing the screen.
            fbLoginButton = (LoginButton) findViewById(R.id.fbLogoutButton);
            fbLoginButton.setVisibility(View.VISIBLE);
        }
    }

    private void setUpFacebookButton() {
        // Created before registering the callback, since onActivityResult forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        fbLoginButton = (LoginButton) findViewById(R.id.fbLoginButton);
        // Read permissions requested at login; email backs the email field asked for in the Graph
        // request.
        fbLoginButton.setReadPermissions("user_status");
        fbLoginButton.setReadPermissions("email");

        // Callback registration
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The dialog uses the main activity as its context because this activity finishes
                // at the end of each callback; the second argument is a theme id.
                new AlertDialog.Builder(LVATabUtilities.mainActivity, 5)
                        .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.success)))
                        .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.you_are_signed_in)))
                        .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {}
                        }).show();

                // The Graph /me request runs asynchronously. This activity has already finished by
                // the time onCompleted runs, so the results only show on the next profile view.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    // getString throws when a field is missing, which skips the
                                    // remaining assignments. A missing name therefore stores
                                    // nothing, and a missing id keeps the new name and email.
                                    // optString returns an empty string instead, so a missing
                                    // email never stops the id from being stored.
                                    userName = object.getString("name");
                                    emailAddress = object.optString("email");
                                    fbUserId = object.getString("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Limits the response to the three fields read above.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();

                // Set right after queueing the request, not after it completes, so a quick
                // relaunch can show the profile before the name, email or id arrive.
                isFacebookLoggedIn = true;
                finish();
            }

            @Override
            public void onCancel() {
                // Cancel and error both just report and close, leaving the flag false.
                new AlertDialog.Builder(LVATabUtilities.mainActivity, 5)
                        .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.canceled)))
                        .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pls_try_again)))
                        .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {}
                        }).show();
                finish();
            }

            @Override
            public void onError(FacebookException exception) {
                new AlertDialog.Builder(LVATabUtilities.mainActivity, 5)
                        .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.failed)))
                        .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pls_try_again)))
                        .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {}
                        }).show();
                finish();
            }
        });
    }

    /**
     * Reads and trims the three inputs and posts them with the app id as form fields. A successful
     * response marks the email sign-in; a failure only shows a dialog.
     */
    private void registerUser(){
        EditText nameInput = (EditText) findViewById(R.id.name);
        EditText emailInput = (EditText) findViewById(R.id.email);
        EditText passwordInput = (EditText) findViewById(R.id.password);

        // Captured as finals so the anonymous getParams override can read them when Volley builds
        // the body.
        final String appID = LVATabUtilities.getAppId();
        final String name = nameInput.getText().toString().trim();
        final String email = emailInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //mark the user as signed in and confirm it
                        isEmailLoggedIn = true;
                        new AlertDialog.Builder(LVATabUtilities.mainActivity, 5)
                                .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.success)))
                                .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.you_are_signed_in)))
                                .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Unlocking is triggered only when the user taps OK on the
                                        // success dialog.
                                        Utilities.sendActionUnlockVideos();
                                    }
                                }).show();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        new AlertDialog.Builder(LVATabUtilities.mainActivity, 5)
                                .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.failed)))
                                .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pls_try_again)))
                                .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {}
                                }).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // getParams supplies the form-encoded POST body.
                Map<String, String> params = new HashMap<>();

                params.put(KEY_APPID, appID);
                params.put(KEY_NAME, name);
                params.put(KEY_EMAIL, email);
                params.put(KEY_PASSWORD, password);

                return params;
            }

        };

        // Queued on the shared queue; the listeners run later, after this screen has already
        // finished.
        LVATabUtilities.volleyRequestQueue.add(stringRequest);

        // Stored right away, before and regardless of the server's answer, so the static fields
        // hold the typed values even if registration fails.
        userName = name;
        emailAddress = email;
    }

    private void customTextView(TextView view) {
        // Builds "intro terms and privacy", placing each span by measuring back from the current
        // end after every append. For example, the intro "By joining" (10 characters) plus a space
        // gives 11; "Terms" (5) brings the length to 16, so the link covers 11 to 16. Appending "
        // and" gives 20, and the colour span runs from 20-3-1 = 16 to 20, space included.
        // Appending " Privacy" gives 28, so that link covers 20 to 28, its leading space included.
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.by_creating_an_account)) + " ");
        spanTxt.append(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.terms_of_service)));
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the terms page in a browser the user picks through a chooser.
                String url = "http://company.example/terms-and-conditions";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                Intent chooser = Intent.createChooser(i, LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pls_choose_a_browser)));
                startActivity(chooser);
            }
        }, spanTxt.length() - LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.terms_of_service)).length(), spanTxt.length(), 0);
        spanTxt.append(" " + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.and)));
        spanTxt.setSpan(new ForegroundColorSpan(Color.BLACK), spanTxt.length() - LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.and)).length() - 1, spanTxt.length(), 0);
        spanTxt.append(" " + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.privacy_policy)));
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Same chooser flow as the terms link, for the privacy page.
                String url = "http://company.example/privacy-policy";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                Intent chooser = Intent.createChooser(i, LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pls_choose_a_browser)));
                startActivity(chooser);
            }
        }, spanTxt.length() - (" " + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.privacy_policy))).length(), spanTxt.length(), 0);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // BufferType.SPANNABLE keeps the spans on the text that is set.
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }
}
