package com.brideno.core;

import android.webkit.WebView;

/**
 * For HTML text shown in a WebView (descriptions, about pages): a tapped link opens outside the
 * app.
 */
public class LVADetailsViewWebClient extends LVAWebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        openOutside(view, url);
        return true;
    }
}
