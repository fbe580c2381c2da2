/*
 * Builds the request body that takes a video off the favourites list and sends it through the
 * service's putWatchList call, with the list name "favourites".
 */
package com.brideno.watchlistAndFavorites;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.body.BrowseBody;
import com.brideno.usecase.RetrofitRequestUseCase;

import retrofit2.Call;
import retrofit2.Callback;

public class DeleteFavoritesUseCase extends RetrofitRequestUseCase<Object, String> {

    public DeleteFavoritesUseCase(String videoId) {
        super(videoId);
    }

    @Override
    protected Call<Object> request(Callback<Object> callback) {
        BrowseBody body = new BrowseBody();
        body.dataSource = LVATabUtilities.getDataSource();
        body.videoId = getParams();
        // The video id must be a key in vidAppVideos, because the looked-up entry supplies the
        // source id sent alongside the app's own id.
        body.sourceVideoId = LVATabUtilities.vidAppVideos.get(getParams()).getSourceId();
        return getRequest().getService().putWatchList(LVATabUtilities.getAppId(), Utilities.getExternalCustomerID(), "favourites", body);
    }
}
