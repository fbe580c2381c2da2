/*
 * Builds the Retrofit login call, posting the given login body with the app id and expecting a
 * LoginResponse back.
 */
package com.brideno.core.api.request;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.api.modules.body.LoginBody;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.usecase.RetrofitRequestUseCase;

import retrofit2.Call;
import retrofit2.Callback;

public class LoginRequest extends RetrofitRequestUseCase<LoginResponse, LoginBody> {

    public LoginRequest(LoginBody params) {
        super(params);
    }

    @Override
    protected Call<LoginResponse> request(Callback<LoginResponse> callback) {
        // Unlike the comments call, this passes no data source, only the app id and the body.
        return getRequest().getService().postLoginCustomer(LVATabUtilities.getAppId(), getParams());
    }
}
