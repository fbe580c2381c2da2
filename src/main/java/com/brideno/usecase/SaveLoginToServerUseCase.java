/*
 * Sends a login-tracking record for the stored customer to the app's server. getDefaultParams
 * builds the string map from the stored customer email, the data source and the external customer
 * id, with an empty last argument. request posts that map through postLoginTracking under the app
 * id.
 */
package com.brideno.usecase;

import android.content.Context;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Records a login of the stored customer on this device; the same call as
 * Utilities.saveSubscriberLogin.
 */
public class SaveLoginToServerUseCase extends RetrofitRequestUseCase<Object, Map<String, String>> {

    public SaveLoginToServerUseCase(Map<String, String> params) {
        super(params);
    }

    public static Map<String, String> getDefaultParams(Context context) {
        return Utilities.subscriberLogin(context, Utilities.getCustomerEmail(), LVATabUtilities.getDataSource(), Utilities.getExternalCustomerID(), "");
    }

    @Override
    protected Call<Object> request(Callback<Object> callback) {
        return getRequest().getService().postLoginTracking(LVATabUtilities.getAppId(), getParams());
    }
}
