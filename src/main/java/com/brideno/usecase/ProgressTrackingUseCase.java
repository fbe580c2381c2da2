/*
 * Builds a progress report for a video from vidAppVideos and the customer's identity. It posts the
 * report through the shared Retrofit service with the app id.
 */
package com.brideno.usecase;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.api.modules.body.ProgressTrackingBody;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Reports how far the customer has watched a video.
 */
public class ProgressTrackingUseCase extends RetrofitRequestUseCase<Object, ProgressTrackingBody> {

    public ProgressTrackingUseCase(ProgressTrackingBody params) {
        super(params);
    }

    // The video must be in vidAppVideos.
    public static ProgressTrackingBody getDefaultParams(String videoId, long currentPosition, int percentComplete) {
        // The video's source id and data source are copied from the stored video; the other fields
        // come from the arguments and Utilities.
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        ProgressTrackingBody body = new ProgressTrackingBody();
        body.videoId = videoId;
        body.sourceVideoId = video.getSourceId();
        body.dataSource = video.getDataSource();
        body.customerId = Utilities.getExternalCustomerID();
        body.email = Utilities.getCustomerEmail();
        body.currentSeconds = currentPosition;
        body.percentComplete = percentComplete;
        // The event time is taken when the body is built, not when it is sent.
        body.eventDate = Utilities.getCurrentDateTime();
        return body;
    }

    @Override
    protected Call<Object> request(Callback<Object> callback) {
        // The callback is not used here; execute enqueues it on the returned call.
        return getRequest().getService().postProgressTracking(LVATabUtilities.getAppId(), getParams());
    }
}
