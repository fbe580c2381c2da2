/*
 * Declares the Retrofit calls that the use cases make to the app's server. Every path begins with
 * the app id, and each method only builds a Call, which does nothing until the caller executes or
 * enqueues it.
 */
package com.brideno.usecase;

import com.brideno.core.api.modules.body.BrowseBody;
import com.brideno.core.api.modules.body.LoginBody;
import com.brideno.core.api.modules.body.ProgressTrackingBody;
import com.brideno.core.api.modules.response.CommentsRepository;
import com.brideno.core.api.modules.response.LoginResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The calls to the app's server that go through Retrofit (paths relative to apiBaseURL).
 */
public interface VidAppService {
    /**
     * The data source travels as the DataSource query parameter, appended to the comments path of
     * that video.
     */
    @GET("{appId}/videos/{videoId}/comments")
    Call<CommentsRepository> getComments(@Path("appId") String appId, @Path("videoId") String videoId, @Query("DataSource") String dataSource);

    @POST("{appId}/login")
    Call<LoginResponse> postLoginCustomer(@Path("appId") String appId, @Body LoginBody body);

    // Takes the video out of the customer's list ("watchlist" or "favourites").
    @HTTP(method = "DELETE", path = "{appId}/customers/{customerId}/{list}", hasBody = true)
    Call<Object> putWatchList(@Path("appId") String appId, @Path("customerId") String customerId, @Path("list") String list, @Body BrowseBody body);

    /**
     * The body is the flat string map from SaveLoginToServerUseCase.getDefaultParams, written out
     * by the Retrofit instance's converter.
     */
    @POST("{appId}/login/tracking")
    Call<Object> postLoginTracking(@Path("appId") String appId, @Body Map<String, String> body);

    @POST("{appId}/progress/tracking")
    Call<Object> postProgressTracking(@Path("appId") String appId, @Body ProgressTrackingBody body);
}
