/*
 * Keeps http and https pages inside the WebView and hands any other scheme to an outside app
 * through an ACTION_VIEW intent. If no app can open the link, it is only logged and the WebView
 * still does not load it.
 */
package com.brideno.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web pages inside the WebView; links of other schemes (mailto:, tel:, market: ...) go to
 * the app that handles them.
 */
public class LVAWebViewClient extends WebViewClient {

    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        openOutside(view, url);
        return true;
    }

    protected void openOutside(WebView view, String url) {
        // The activity from setActivity takes precedence; without it the WebView's own context is
        // used.
        Context context = activity != null ? activity : view.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("BRIDENO", "No app opens " + url);
        }
    }
}
