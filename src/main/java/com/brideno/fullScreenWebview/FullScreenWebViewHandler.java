/*
 * Loads an HTML string into the given web view and moves an HTML5 video that asks for full screen
 * into videoLayout. The anonymous WebChromeClient's show and hide callbacks share videoView and
 * videoViewCallback: show stores them, hides nonVideoLayout and sets the window full screen, while
 * hide undoes each step and then tells the web view through the stored callback. Link handling is
 * left to LVADetailsViewWebClient.
 */
package com.brideno.fullScreenWebview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;

import com.brideno.core.LVADetailsViewWebClient;

/**
 * Shows HTML in the web view; an embedded HTML5 video asking for full screen is moved into
 * videoLayout over a full-screen window while the rest of the screen is hidden, and back when it
 * leaves full screen. Tapped links open outside the app.
 */
public class FullScreenWebViewHandler {

    /**
     * Non-null only while a video is shown full screen; this is what both callbacks check first.
     */
    private View videoView;
    private WebChromeClient.CustomViewCallback videoViewCallback;

    public FullScreenWebViewHandler(final Activity activity, VideoEnabledWebViewExtendNestedScrollView webView,
                                    final ViewGroup videoLayout, final LinearLayout nonVideoLayout, String html) {
        webView.getSettings().setJavaScriptEnabled(true);
        LVADetailsViewWebClient webViewClient = new LVADetailsViewWebClient();
        webViewClient.setActivity(activity);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second full-screen request while one is already shown is refused at once
                // through its own callback, so videoLayout never holds two video views.
                if (videoView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                videoView = view;
                videoViewCallback = callback;
                nonVideoLayout.setVisibility(View.INVISIBLE);
                videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                videoLayout.setVisibility(View.VISIBLE);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            @Override
            public void onHideCustomView() {
                // A hide with no shown video is ignored, so a repeated hide does not remove views
                // or clear window flags twice.
                if (videoView == null) {
                    return;
                }
                videoLayout.removeView(videoView);
                videoLayout.setVisibility(View.INVISIBLE);
                nonVideoLayout.setVisibility(View.VISIBLE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The web view is told only after the layouts and window are restored; videoView
                // is cleared last so the next show request is accepted again.
                videoViewCallback.onCustomViewHidden();
                videoView = null;
            }
        });
        // With a null base URL the page resolves against about:blank, so relative links and
        // resources in the HTML have no origin to load from.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
