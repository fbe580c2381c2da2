package com.brideno.usecase;

import android.content.Context;
import android.provider.Settings;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;

import java.util.HashMap;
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
        Map<String, String> body = new HashMap<String, String>();
        body.put("AppId", LVATabUtilities.getAppId());
        body.put("Platform", "Android");
        body.put("Email", Utilities.getCustomerEmail());
        body.put("DataSource", LVATabUtilities.getDataSource());
        body.put("SourceCustomerId", Utilities.getExternalCustomerID());
        body.put("CustomerId", "");
        body.put("Device", "Android");
        body.put("DeviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return body;
    }

    @Override
    protected Call<Object> request(Callback<Object> callback) {
        return getRequest().getService().postLoginTracking(LVATabUtilities.getAppId(), getParams());
    }
}
