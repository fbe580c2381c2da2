package com.brideno.watchlistAndFavorites;

import com.android.volley.Cache;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.api.GsonRequest;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * Reads of the app's server that can be answered from Volley's cache when the device is offline.
 */
public class BaseRespositiory {

    /**
     * Hands the last answer cached for the URL to the listener, or an error when there is none.
     */
    public static <T> void getApiFromCache(String url, Response.Listener<T> listener, Response.ErrorListener errorListener, Class<T> clazz) {
        Cache.Entry entry = LVATabUtilities.volleyRequestQueue.getCache().get(url);
        if (entry == null) {
            errorListener.onErrorResponse(new VolleyError("No cached answer for " + url));
            return;
        }
        try {
            listener.onResponse(GsonRequest.gson.fromJson(new String(entry.data, "UTF-8"), clazz));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            errorListener.onErrorResponse(new ParseError(e));
        }
    }
}
