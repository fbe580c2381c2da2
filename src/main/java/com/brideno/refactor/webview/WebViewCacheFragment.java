/*
 * Deprecated fragment whose whole view is a new JavaScript-enabled WebView. The URL given to
 * newInstance is stored in the arguments and loaded when the view is created. With no arguments or
 * an empty URL, the WebView stays blank.
 */
package com.brideno.refactor.webview;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brideno.core.LVAFragment;

/**
 * A simple fragment that preload and do html fragment
 */

@Deprecated
public class WebViewCacheFragment extends LVAFragment {

    private static final String URL = "URL";
    private WebView view;

    public WebViewCacheFragment() {
        // Required empty public constructor
    }

    public static WebViewCacheFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        WebViewCacheFragment fragment = new WebViewCacheFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = new WebView(getContext());
        // LOAD_DEFAULT uses cached resources while valid and the network otherwise, so pages
        // loaded here can fill the WebView cache.
        view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        view.getSettings().setJavaScriptEnabled(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String url = arguments.getString(URL);
            if (!TextUtils.isEmpty(url)) {
                view.loadUrl(url);
            }
        }
        return view;
    }
}
