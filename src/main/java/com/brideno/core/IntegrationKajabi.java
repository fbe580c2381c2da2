/*
 * Looks up a customer by email through the Kajabi customer search. On an exact match it stores the
 * email and the record's id, then runs the shared login handler. Every other outcome, including a
 * failed request, ends in a "not found" alert. The request goes on the shared Volley queue, so
 * both outcomes arrive asynchronously after getCustomer has returned.
 */
package com.brideno.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brideno.helper.LoginHandler;
import com.brideno.masterproject.OnBoardingActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Signs a Kajabi (or DAP) member in by email, through the customer search of the Kajabi API
 * (property KajabiApiBaseURL).
 */
public class IntegrationKajabi {

    public static void getCustomer(final String email, final Context context) {
        // The trimmed email is URL-encoded into filter[search], where %5B and %5D are the encoded
        // brackets. The response list is checked again below, so only an exact address counts as a
        // match.
        String url = LVATabUtilities.getAppProperty("KajabiApiBaseURL") + "customers?filter%5Bsearch%5D=" + Uri.encode(email.trim());
        LVATabUtilities.volleyRequestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray customers = response.optJSONArray("data");
                for (int i = 0; customers != null && i < customers.length(); i++) {
                    JSONObject attributes = customers.optJSONObject(i).optJSONObject("attributes");
                    if (attributes != null && attributes.optString("email").equalsIgnoreCase(email.trim())) {
                        Utilities.saveCustomerEmail(email.trim());
                        Utilities.saveExternalCustomerID(customers.optJSONObject(i).optString("id"));
                        // The onboarding screen is updated only while it exists and is not
                        // finishing. Login proceeds either way.
                        if (LVATabUtilities.onBoardingActivity != null && !LVATabUtilities.onBoardingActivity.isFinishing()) {
                            OnBoardingActivity.PlaceholderFragment.showEmailMatch();
                        }
                        LoginHandler.loginHandler();
                        return;
                    }
                }
                // Reached when "data" is missing, empty, or holds no exact match.
                showCustomerNotFound(context);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BRIDENO", "Kajabi customer request failed - " + error);
                showCustomerNotFound(context);
            }
        }));
    }

    /**
     * Builds the alert from localized strings. The OK button does nothing beyond closing the
     * dialog. context must be able to show a dialog.
     */
    private static void showCustomerNotFound(Context context) {
        new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(LVATabUtilities.getLocalizedString(context.getString(R.string.login_failed)))
                .setMessage(LVATabUtilities.getLocalizedString(context.getString(R.string.cant_find_user_matching_this_email)))
                .setPositiveButton(LVATabUtilities.getLocalizedString(context.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }
}
