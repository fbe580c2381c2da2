/*
 * Runs an email sign-in screen and logs the user in against one of three customer back ends,
 * picked by the app's configured data source string. onCreateView inflates and colours the form,
 * then setUpVerifyPassword wires the login button. On the default branch, the button queries
 * customers by email through the shared Volley queue; when exactly one customer matches, it stores
 * that customer and calls completeLogin, which refreshes the current fragment. A separate path
 * starts with sendVHXLoginConfirmationEmail, which posts a login request.
 * handleResultForEmailConfirmation then turns any returned status URL into a poll that
 * startEmailLoginTimerForStatusURL repeats until it confirms, fails or times out. The static
 * customerID, emailUser and the two edit texts carry state between instances and asynchronous
 * callbacks.
 */
package com.brideno.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brideno.helper.LoginHandler;
import com.brideno.masterproject.LoginScreen;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances built by newInstanceInTab carry an argument that makes completeLogin hide the main
 * activity's login container; instances built any other way leave it alone.
 */
public class LoginFragment extends LVAFragment {

    /**
     * Argument key read only by completeLogin; when the key is absent, Bundle.getBoolean returns
     * false, so the container is not hidden.
     */
    private static final String IN_TAB = "in_tab";

    /**
     * Static, so it outlives any one fragment. It is empty until a lookup matches, then holds that
     * customer's "id", and completeLogin saves it.
     */
    public static String customerID = "";

    TextView loginTitleTV;
    TextView loginSubTitleTV;
    Button loginBtn;
    /**
     * Static so that the request callbacks and completeLogin read the text fields. Each
     * onCreateView call reassigns both to the newest inflated view, so older instances read the
     * latest screen.
     */
    static EditText emailEdt;
    static EditText passwordEdt;

    LinearLayout loginPage;
    LinearLayout loginPageSuccess;

    /**
     * Set true when the customer lookup is queued, and set back to false after a single match or
     * when the not-found dialog is dismissed.
     */
    boolean waitingForPurchaseQueryToReturn = false;

    /**
     * While the lookup runs, its children are replaced by a spinner; it is emptied again on
     * not-found and on a no-connection error.
     */
    LinearLayout purchaseButtonLL;

    /**
     * Copy of the typed email, taken by showEmailMatch once exactly one customer matches.
     */
    public static String emailUser = "";

    /**
     * Marks the fragment as shown inside a tab so that a finished login also hides the login
     * container.
     */
    public static LoginFragment newInstanceInTab() {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IN_TAB, true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment.
        View view = inflater.inflate(R.layout.fragment_on_boarding_login, container, false);

        loginBtn = (Button) view.findViewById(R.id.btnLogin);
        // The property holds the hex digits without '#', hence the prefix. A missing or malformed
        // value makes parseColor throw, and the view is never returned. This plain background is
        // replaced below by the tinted rounded drawable.
        loginBtn.setBackgroundColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("HighlightHEX")));

        emailEdt = (EditText) view.findViewById(R.id.email);
        passwordEdt = (EditText) view.findViewById(R.id.password);

        loginTitleTV = (TextView) view.findViewById(R.id.login_title);
        loginSubTitleTV = (TextView) view.findViewById(R.id.login_subtitle);

        // The subtitle is three localized pieces joined by single spaces, with the app name in the
        // middle.
        String loginSubTitle = LVATabUtilities.getLocalizedString(getString(R.string.sign_in_to_get_access)) +
                " " + LVATabUtilities.getLocalizedString(getString(R.string.app_name)) + " " +
                LVATabUtilities.getLocalizedString(getString(R.string.content));

        loginSubTitleTV.setText(loginSubTitle);


        purchaseButtonLL = (LinearLayout) view.findViewById(R.id.purchaseButtonLL);

        loginPage = (LinearLayout) view.findViewById(R.id.login_page);
        loginPageSuccess = (LinearLayout) view.findViewById(R.id.login_page_success);

        String highlightHEX = LVATabUtilities.getAppProperty("HighlightHEX");
        Drawable buttonBg = getResources().getDrawable(R.drawable.rounded_button);
        // SRC_IN keeps the drawable's rounded shape (its alpha) and fills all of it with the
        // highlight colour, so the button shape matches the theme colour.
        buttonBg.setColorFilter(
                new PorterDuffColorFilter(
                        Color.parseColor("#" + highlightHEX),
                        PorterDuff.Mode.SRC_IN
                )
        );
        loginBtn.setBackground(buttonBg);

        // Always starts in form state; the success layout stays hidden and nothing in this class
        // shows it.
        loginPage.setVisibility(View.VISIBLE);
        loginPageSuccess.setVisibility(View.GONE);


        // Only the data source named in this check takes a password; for the others the field
        // keeps whatever visibility the layout gives it.
        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            passwordEdt.setVisibility(View.VISIBLE);
        }

        view.setBackgroundColor(Color.parseColor("#303030"));
        // An empty listener still makes the root view clickable, so taps on the fragment's
        // background are consumed instead of reaching views underneath.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Must run after loginBtn and both edit texts are assigned, because the click handler
        // reads them.
        setUpVerifyPassword();
        return view;
    }



    /**
     * The click handler first validates the email, then branches on the data source string, which
     * is read again for each comparison. Two branches hand off to integration helpers; the last
     * one runs its own customer lookup request.
     */
    public void setUpVerifyPassword() {

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("BRIDENO", "LoginFragment Login! Email is - " + emailEdt.getText().toString());

                // An empty or badly formed email shows a dialog titled with the localized "email"
                // string, and its OK button does nothing. No request is sent, so the user just
                // edits and taps again.
                if (emailEdt.getText().toString().equals("") || (!LVATabUtilities.isEmailValid(emailEdt.getText().toString()))) {
                    new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(LVATabUtilities.getLocalizedString(getString(R.string.email)))
                            .setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                } else {
                    if (LVATabUtilities.getDataSource().equals("Kajabi")) {
                        // This branch passes only the email and the button's context; every result
                        // is handled inside the integration helper.
                        IntegrationKajabi.getCustomer(emailEdt.getText().toString(), loginBtn.getContext());
                    } else if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                        // Only this branch trims the email; the password is passed exactly as
                        // typed. Results come back through the listener's success or fail.
                        IntegrationPivotshare.getCustomer("", emailEdt.getText().toString().trim(), passwordEdt.getText().toString(), new IntegrationPivotshare.ListenerResponse(){
                            public void success(String msg) {
                                // The thank-you dialog appears only for the active-user result.
                                // LoginHandler.loginHandler runs after every success message,
                                // whatever its value.
                                if(msg.equals(IntegrationPivotshare.RESULT_USER_ACTIVE)){
                                    new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(LVATabUtilities.getLocalizedString(getString(R.string.success)))
                                            .setMessage(LVATabUtilities.getLocalizedString(getString(R.string.thanks_for_sign_in)))
                                            .setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    LVATabUtilities.detachAndAttachCurrentFragment();
                                                }
                                            }).show();
                                }
                                LoginHandler.loginHandler();
                            }

                            public void fail(String msg){
                                // The title and message are fixed English text passed through
                                // getLocalizedString. Pressing OK refreshes the fragment, which
                                // clears the form.
                                new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(LVATabUtilities.getLocalizedString("Sorry, we can't find a user matching this email address!"))
                                        .setMessage(LVATabUtilities.getLocalizedString("Please double check your login details and try again."))
                                        .setPositiveButton(LVATabUtilities.getLocalizedString("OK"), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Utilities.detachAndAttachCurrentFragment();
                                            }
                                        }).show();
                            }
                        });
                    } else {

                        Log.e("BRIDENO", "Sending VHX login!");

                        String url = LVATabUtilities.getAppProperty("VHXApiBaseURL") + "customers?email="+ Uri.encode(emailEdt.getText().toString());
                        JsonObjectRequest jsObjRequest =   new JsonObjectRequest(Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                Log.e("BRIDENO", "Response for VHX Login - " + response.toString());

                                try {
                                    // Expects {"_embedded":{"customers":[...]}}. If either key is
                                    // missing, the outer catch swallows the JSONException: no
                                    // dialog is shown and the spinner stays.
                                    JSONObject embeddedObj = response.getJSONObject("_embedded");
                                    JSONArray customers = embeddedObj.getJSONArray("customers");
                                    Log.e("BRIDENO", "customersForThisEmail - " + customers);

                                    // Only a count of exactly one logs in. Zero matches and
                                    // several matches both show the not-found dialog.
                                    if (customers.length() == 1) {

                                        // Hides the keyboard and records the email before the IDs
                                        // are saved, so later steps see the email.
                                        showEmailMatch();

                                        try {
                                            // If reading the id throws, the inner catch swallows
                                            // it and completeLogin still runs with whatever
                                            // customerID held before.
                                            customerID = customers.getJSONObject(0).getString("id");

                                            Utilities.saveCustomerEmail(emailEdt.getText().toString());
                                            Utilities.saveExternalCustomerID(customerID);
                                            // Starts the purchased-products check after the
                                            // customer ID above has been saved, so it has that ID
                                            // to use.
                                            IntegrationVHX.getVHXData("checkVHXPurchasedProducts");

                                            // Records the login with the provider tag and the
                                            // matched customer id alongside the email.
                                            Utilities.saveSubscriberLogin(emailEdt.getText().toString(),
                                                    "VHX",
                                                    customerID, "");

                                            Log.e("BRIDENO", "Customer ID - " + customerID);
                                            waitingForPurchaseQueryToReturn = false;
                                            Log.e("BRIDENO", "Login complete! Pressing back if necessary to remove login and details screens!");

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // completeLogin saves the email and ID again, then
                                        // refreshes the fragment, which removes the spinner and
                                        // form.
                                        completeLogin();

                                    } else {

                                        Log.e("BRIDENO", "Email not found!");
                                        // Clears the spinner before the dialog. Dismissing the
                                        // dialog resets the waiting flag and refreshes the
                                        // fragment.
                                        purchaseButtonLL.removeAllViews();
                                        new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(LVATabUtilities.getLocalizedString(getString(R.string.login_failed)))
                                                .setMessage(LVATabUtilities.getLocalizedString(getString(R.string.cant_find_user_matching_this_email)))
                                                .setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        waitingForPurchaseQueryToReturn = false;
                                                        Utilities.detachAndAttachCurrentFragment();
                                                    }
                                                }).show();

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("BRIDENO", "VHX Login JSON Request Error");
                                // Only an exact NoConnectionError class shows a dialog, because
                                // the check compares classes and a subclass would not match.
                                // Timeouts, server errors and authorization failures are only
                                // logged, and the spinner stays.
                                if(error.getClass().equals(NoConnectionError.class)){
                                    purchaseButtonLL.removeAllViews();
                                    new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(LVATabUtilities.getLocalizedString(getString(R.string.no_internet_connection)))
                                            .setMessage(LVATabUtilities.getLocalizedString(getString(R.string.check_connection_and_try_again)))
                                            .setPositiveButton(LVATabUtilities.getLocalizedString(getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Utilities.detachAndAttachCurrentFragment();
                                                }
                                            }).show();
                                }
                                error.printStackTrace();
                            }
                        }){                    @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // The Authorization header is the configured property value sent as
                            // is; the status-URL poll builds the same header.
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Authorization", LVATabUtilities.getAppProperty("VHXHttpBasicAuthCredentials"));
                            return headers;
                        }
                        };

                        // The request is queued before the spinner is added. Volley delivers
                        // listener callbacks on the main thread, so the spinner is in place before
                        // any callback can remove it.
                        LVATabUtilities.volleyRequestQueue.add(jsObjRequest);

                        purchaseButtonLL.removeAllViews();

                        // The spinner is built with the shared application context and tinted with
                        // the white indeterminate drawable.
                        ProgressBar spinner = new ProgressBar(LVATabUtilities.context);
                        Drawable spinnerDrawable = getResources().getDrawable(R.drawable.white_indeterminate_loading_icon);
                        spinner.setIndeterminateDrawable(spinnerDrawable);

                        purchaseButtonLL.addView(spinner);

                        waitingForPurchaseQueryToReturn = true;

                    }
                }
            }
        });

    }

    /**
     * Posts the client credentials and the email as JSON. The listener and error listener only
     * log; the real handling runs in parseNetworkResponse and parseNetworkError, on Volley's
     * worker thread. Any exception while building the request is printed and nothing is queued.
     */
    public void sendVHXLoginConfirmationEmail(String customerEmailAdress){
        Log.e("BRIDENO", "sendVHXLoginConfirmationEmail");
        try {

            String url = LVATabUtilities.getAppProperty("VHXWebURL") + "/login.json";
            Log.e("BRIDENO", "URL - " + url);

            JSONObject postParams = new JSONObject();
            postParams.put("client_id", LVATabUtilities.getAppProperty("VHXClientID"));
            postParams.put("client_secret", LVATabUtilities.getAppProperty("VHXClientSecret"));
            postParams.put("email", customerEmailAdress);

            // A final copy is needed because the anonymous getBody below captures it. That
            // override returns the same JSON the request already carries, encoded explicitly as
            // UTF-8.
            final String requestBody = postParams.toString();

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, postParams,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.e("BRIDENO", "Response for send email confirmation - " + response.toString());

                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e("BRIDENO", "Response for send email confirmation - " + String.valueOf(error.networkResponse));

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
                    Log.e("BRIDENO", "parseNetworkResponse");

                    // Runs before parsing, so a returned status URL starts polling even when the
                    // body then fails to parse as JSON.
                    handleResultForEmailConfirmation(response);
                    try {
                        String responseString = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                        return com.android.volley.Response.success(new JSONObject(responseString),
                                HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return com.android.volley.Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return com.android.volley.Response.error(new ParseError(je));
                    }
                }

                @Override
                protected VolleyError parseNetworkError(VolleyError volleyError) {
                    // Only errors that carry an HTTP response, such as a non-2xx status, are
                    // handled. Errors with no response, such as a lost connection, skip straight
                    // to default error parsing.
                    if (volleyError.networkResponse != null) {
                        handleResultForEmailConfirmation(volleyError.networkResponse);
                    }
                    return super.parseNetworkError(volleyError);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            LVATabUtilities.volleyRequestQueue.add(req);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes 0, 404 and 401 are only logged. Any other code, success or error, has its body parsed,
     * and a non-empty "status_url" in it starts polling.
     */
    public void handleResultForEmailConfirmation(NetworkResponse response){

        int responseCode = response.statusCode;

        switch (responseCode){
            case 0:
                Log.e("BRIDENO", "handleResultForEmailConfirmation - Oops, there was a server error");
                break;

            case 404:
                //No user is set up with this email address.
                Log.e("BRIDENO", "handleResultForEmailConfirmation - No user is set up with this email");

                break;
            case 401:
                //Check the app secrets/keys and try again. No need to show the user an error though.
                Log.e("BRIDENO", "handleResultForEmailConfirmation - 401 Unauthorized, check client id & secret");

                break;
            default: {
                //Any other response may carry a status URL, which is polled until the user confirms the email.
                String utf8String = "";
                try {

                    // Null data leaves the string empty; the JSON parse then fails and is caught,
                    // so no poll starts.
                    if (response.data != null) {
                        utf8String = new String(response.data, "UTF-8");
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                try {
                    JSONObject result = new JSONObject(utf8String);

                    Log.d("BRIDENO", "handleResultForEmailConfirmation result- " + result.toString());

                    if (result.has("status_url")) {

                        if (!result.getString("status_url").equals("")) {

                            // The status URL is relative and is appended to the web base URL, so a
                            // base B and a "status_url" of "/s" give "B/s".
                            String statusUrl = LVATabUtilities.getAppProperty("VHXWebURL") + result.getString("status_url");

                            Log.d("BRIDENO", "handleResultForEmailConfirmation url - " + statusUrl);

                            // Starts the first poll at once. This can run on Volley's worker
                            // thread, which is why the poll hands later work to a main-thread
                            // Handler.
                            startEmailLoginTimerForStatusURL(statusUrl);

                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

    }

    /**
     * Counts 202 replies across every poll of this fragment. It returns to 0 only on timeout, so a
     * new confirmation started after an earlier success continues from the old count.
     */
    public int counter = 0;

    /**
     * Each call queues exactly one GET. Polling continues only because parseNetworkResponse
     * schedules the next call; nothing else repeats it.
     */
    public void startEmailLoginTimerForStatusURL(String url){

        JsonObjectRequest jsObjRequest =
                new JsonObjectRequest(Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {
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
        }){
            // Volley parses on its network thread; the login and the next poll run on the main thread.
            private final Handler mainThread = new Handler(Looper.getMainLooper());
            // Built once per request and posted for both success codes, so completeLogin always
            // runs on the main thread and can touch views.
            private final Runnable completeLoginOnMainThread = new Runnable() {
                @Override
                public void run() {
                    completeLogin();
                }
            };

            @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", LVATabUtilities.getAppProperty("VHXHttpBasicAuthCredentials"));
            return headers;
        }

            @Override
            protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                Log.e("BRIDENO", "startEmailLogintimerForStatusURL status code - " + response.statusCode);
                Log.e("BRIDENO", "startEmailLogintimerForStatusURL counter - " + counter);

                String utf8String = new String(response.data);

                // Codes without a case do nothing, so polling stops silently after them just as it
                // does after 401.
                switch (response.statusCode){
                    case 200:
                        //Success! The user successfully confirmed their email.
                        // Kill this event and complete the login process.
                        mainThread.post(completeLoginOnMainThread);

                        break;
                    case 201:
                        //Success! The user successfully confirmed their email.
                        // Kill this event and complete the login process.
                        mainThread.post(completeLoginOnMainThread);

                        break;
                    case 401:
                        //Unauthorized. Kill this event .

                        break;
                    case 202:
                        //The email confirmation has not yet been confirmed. Increment a counter.
                        counter ++;

                        // Trace: the 1st to 39th 202 replies each schedule another poll. The 40th
                        // raises counter to 40, fails this test, resets counter to 0 and stops.
                        if(counter < 40){
                            // Asks again in 3 s, so the 40 polls wait 2 minutes for the confirmation.
                            mainThread.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The lambda-free anonymous Runnable captures the method
                                    // parameter url, which works because url is never reassigned.
                                    startEmailLoginTimerForStatusURL(url);
                                }
                            }, 3000);
                        }else{

                            counter = 0;
                            //The email login process has timed out. Kill this event.
                        }

                        break;
                }

                // The default parse turns the body into the JSONObject handed to the listener,
                // which only logs it. A body that is not JSON becomes a ParseError for the error
                // listener.
                return super.parseNetworkResponse(response);
            }
        };

        LVATabUtilities.volleyRequestQueue.add(jsObjRequest);


    }

    /**
     * Reads the static email field, so it uses the text from the most recently created view. Saves
     * the email and customerID before any screen change.
     */
    public void completeLogin(){

        Utilities.saveCustomerEmail(emailEdt.getText().toString());
        Utilities.saveExternalCustomerID(customerID);

        // Fragments created without arguments skip this, so only instances from newInstanceInTab
        // hide the main activity's login container.
        Bundle arguments = getArguments();
        if (arguments != null) {
            boolean inTab = arguments.getBoolean(IN_TAB);
            if (inTab) {
                LVATabUtilities.mainActivity.findViewById(R.id.loginContainer).setVisibility(View.INVISIBLE);
            }
        }
        returnToAppAfterPurchaseComplete();

    }

    public void returnToAppAfterPurchaseComplete() {
        // The flag is set before the refresh, so the re-attached fragment can see the logged-in
        // state.
        LoginScreen.isEmailLoggedIn = true;
        Utilities.detachAndAttachCurrentFragment();
    }
    public void showEmailMatch() {

        // Hides the keyboard using the email field's window token so the success flow is not
        // covered.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailEdt.getWindowToken(), 0);

        // Stores the email in the static field and in saved storage; completeLogin saves it again
        // later.
        emailUser = emailEdt.getText().toString();
        Utilities.saveCustomerEmail(emailUser);
    }


}
