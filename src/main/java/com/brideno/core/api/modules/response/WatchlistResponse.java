/*
 * Read from the Responses key; the initial empty list stays when the answer omits it.
 */
package com.brideno.core.api.modules.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos in the customer's watchlist.
 */
public class WatchlistResponse {
    @SerializedName("Responses")
    public List<BrowseResponse> responses = new ArrayList<>();
}
