/*
 * Builds the request body that takes a video off the watchlist and sends it through the service's
 * putWatchList call, with the list name "watchlist".
 */
package com.brideno.watchlistAndFavorites;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.body.BrowseBody;
import com.brideno.usecase.RetrofitRequestUseCase;

import retrofit2.Call;
import retrofit2.Callback;

public class DeleteWatchlistUseCase extends RetrofitRequestUseCase<Object, String> {
    protected DeleteWatchlistUseCase(String videoId) {
        super(videoId);
    }

    @Override
    protected Call<Object> request(Callback<Object> callback) {
        BrowseBody body = new BrowseBody();
        body.dataSource = LVATabUtilities.getDataSource();
        // For the VHX data source, only the source id is sent, in the videoId field, and
        // sourceVideoId is left unset; other sources send the app id and the source id separately.
        if(LVATabUtilities.getDataSource().equals("VHX")){
            body.videoId = LVATabUtilities.vidAppVideos.get(""+getParams()).getSourceId();

        }else{
            body.videoId = getParams();
            body.sourceVideoId = LVATabUtilities.vidAppVideos.get(getParams()).getSourceId();
        }
        return getRequest().getService().putWatchList(LVATabUtilities.getAppId(), Utilities.getExternalCustomerID(), "watchlist", body);
    }
}
