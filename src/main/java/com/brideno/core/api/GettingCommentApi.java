/*
 * Builds the Retrofit call that fetches comments for the string parameter given to the
 * constructor, together with the app id and data source.
 */
package com.brideno.core.api;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.api.modules.response.CommentsRepository;
import com.brideno.usecase.RetrofitRequestUseCase;

import retrofit2.Call;
import retrofit2.Callback;

public class GettingCommentApi extends RetrofitRequestUseCase<CommentsRepository, String> {

    public GettingCommentApi(String params) {
        super(params);
    }

    @Override
    protected Call<CommentsRepository> request(Callback<CommentsRepository> callback) {
        // The stored string goes between the app id and the data source, both read from
        // LVATabUtilities when the call is built.
        return getRequest().getService().getComments(LVATabUtilities.getAppId(), getParams(), LVATabUtilities.getDataSource());
    }
}
