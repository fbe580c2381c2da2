/*
 * Deprecated fragment that hosts a JavaScript-enabled WebView and hands it to the CacheFileWebView
 * singleton to preload either the support page or the Fags page. Each factory stores one boolean
 * flag in the arguments. onCreateView inflates the preload layout, finds the WebView and checks
 * both flags.
 */
package com.brideno.refactor.webview;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brideno.core.LVAFragment;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;

/**
 * A simple fragment to preload support or fags fragment
 */

@Deprecated
public class ShowCachingSupportAndFagsFragment extends LVAFragment {

    private WebView view;
    private static final String SUPPORT = "SUPPORT";
    private static final String FAGS = "FAGS";

    public ShowCachingSupportAndFagsFragment() {
        // Required empty public constructor
    }

    /**
     * SUPPORT and FAGS are separate keys, and each factory sets only its own.
     */
    public static ShowCachingSupportAndFagsFragment newInstanceSupport() {
        Bundle args = new Bundle();
        args.putBoolean(SUPPORT, true);
        ShowCachingSupportAndFagsFragment fragment = new ShowCachingSupportAndFagsFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public static ShowCachingSupportAndFagsFragment newInstanceFaqs() {
        Bundle args = new Bundle();
        args.putBoolean(FAGS, true);
        ShowCachingSupportAndFagsFragment fragment = new ShowCachingSupportAndFagsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.preload_content_web_fragment, container, false);
        view = (WebView) inflatedView.findViewById(R.id.webview);
        view.getSettings().setJavaScriptEnabled(true);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // getBoolean yields false for an absent key, so only the flag its factory set triggers
            // a preload. Both URLs come from GetPropertiesApp.
            boolean support = arguments.getBoolean(SUPPORT);
            if(support) {
                CacheFileWebView.getInstance().preloadSupport(GetPropertiesApp.getUrlSupport(), view);
            }
            boolean fags = arguments.getBoolean(FAGS);
            if(fags) {
                CacheFileWebView.getInstance().preloadFaqs(GetPropertiesApp.getUrlFags(), view);
            }

        }
        return inflatedView;
    }
}
