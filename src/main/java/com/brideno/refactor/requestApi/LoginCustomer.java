/*
 * Builds a login body from the shared user email and password, adding each only when the login
 * config requires it, and sends it only when a connection exists. A 200 response with a body and a
 * non-zero source customer id saves the customer id and email, refreshes calendar and schedule
 * data, flags externally purchased products, stores a Pivotshare token when that is the data
 * source, runs the login handler and then passes the response to the caller. A refused login or a
 * transport failure clears the shared email and reports an Error to the caller's onFailure.
 * Offline, the email is cleared and a dialog is shown, and the callback is never invoked.
 */
package com.brideno.refactor.requestApi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.brideno.config.LoginConfig;
import com.brideno.core.IntegrationPivotshare;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.body.LoginBody;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.core.api.modules.response.ProductResponse;
import com.brideno.core.api.request.LoginRequest;
import com.brideno.helper.LoginHandler;
import com.brideno.scheduleAndTrack.ScheduleAndTrackHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginCustomer {
    /**
     * The single callback carries both outcomes: onResponse on success, or onFailure with an Error
     * whose message is the localized title and whose cause carries the localized detail text.
     */
    public static void customerLogin(final Callback<LoginResponse> callbackSuccess){
        LoginBody loginBody = new LoginBody();
        if (LoginConfig.emailRequiredForLogin())
            loginBody.setEmail(LVATabUtilities.userEmailAddress);
        if (LoginConfig.passwordRequiredForLogin())
            loginBody.setSecret(LVATabUtilities.userPassword);
        if(LVATabUtilities.isConnected()) {
            LoginRequest loginRequest = new LoginRequest(loginBody);
            loginRequest.execute(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    LoginResponse res = response.body();
                    // All three checks must pass; for example a 200 whose body has
                    // sourceCustomerId 0 is handled as a refused login.
                    if (response.code() == 200 && res != null && res.getSourceCustomerId() != 0) {
                        Log.e("VIDAPP", "Logged in - sourceCustomerId - " + res.getSourceCustomerId());

                        Utilities.saveExternalCustomerID(String.valueOf(res.getSourceCustomerId()));

                        Utilities.updateCalendarFragment();

                        Utilities.saveCustomerEmail(LVATabUtilities.userEmailAddress);

                        ScheduleAndTrackHandler.getWatchedAndScheduledEvents();

                        // Each returned source product id is looked up among local products by its
                        // string form; ids without a local product are skipped.
                        if(res.getProducts() != null) {
                            for (ProductResponse product : res.getProducts()) {
                                Log.e("VIDAPP", "Unlocked - sourceProductId - " + product.getSourceProductId());
                                Product unlockedProduct = Utilities.getProductFromSourceId(String.valueOf(product.getSourceProductId()));
                                if (unlockedProduct != null)
                                    unlockedProduct.setPurchasedExternal(true);
                            }
                        }

                        //This is for Pivotshare token
                        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                            IntegrationPivotshare.saveAccessToken(res.getAccessToken());
                        }

                        // Runs after the customer id, email and product flags are stored and
                        // before the caller hears of the success.
                        LoginHandler.loginHandler();
                        callbackSuccess.onResponse(call, response);
                    } else {
                        // A refused sign-in leaves nobody signed in.
                        LVATabUtilities.userEmailAddress = "";

                        // Default title and detail; the branches below replace one or both
                        // depending on the shape of the body's error.
                        String message = LVATabUtilities.context.getString(R.string.error_text);
                        String error = LVATabUtilities.context.getString(R.string.create_an_account_or_try_another_email);

                        // A missing body or error keeps the default title but swaps the detail for
                        // a fixed English text; a string error replaces the title and keeps the
                        // default detail.
                        if (res == null || res.getError() == null) {
                            error = "Something went wrong. Please try again later.";
                        } else if (res.getError() instanceof String) {
                            message = res.getError().toString();

                        } else if (res.getError() instanceof LinkedTreeMap) {
                            // Gson parses an untyped JSON object into a LinkedTreeMap, so an error
                            // object lands here; its message key becomes the title and its error
                            // key the detail, each only when present.
                            LinkedTreeMap errorMap = (LinkedTreeMap) res.getError();

                            Object className = errorMap.get("message");
                            if (className != null)
                                message = className.toString();

                            className = errorMap.get("error");
                            if (className != null)
                                error = className.toString();
                        } else {
                            error = "Something went wrong. Please try again later.";
                        }

                        callbackSuccess.onFailure(call, new Error(LVATabUtilities.getLocalizedString(message),
                                new Throwable(LVATabUtilities.getLocalizedString(error))));
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    // On a transport failure, a non-empty message of t becomes the title and a
                    // non-empty message of its cause becomes the detail, otherwise the defaults
                    // stay.
                    LVATabUtilities.userEmailAddress = "";
                    String message = LVATabUtilities.context.getString(R.string.error_text);
                    String error = LVATabUtilities.context.getString(R.string.check_your_login_details);
                    if(t != null) {
                        if (!TextUtils.isEmpty(t.getMessage())) {
                            message = t.getMessage();
                        }

                        if (t.getCause() != null && !TextUtils.isEmpty(t.getCause().getMessage())) {
                            error = t.getCause().getMessage();
                        }
                    }

                    callbackSuccess.onFailure(call, new Error(LVATabUtilities.getLocalizedString(message),
                            new Throwable(LVATabUtilities.getLocalizedString(error))));
                }
            });
        } else {
            // if we have no connection, we show a dialog
            LVATabUtilities.userEmailAddress = "";
            // The OK button's listener does nothing, so pressing it only dismisses the dialog.
            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_internet_connection)))
                    .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again)))
                    .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }
}
