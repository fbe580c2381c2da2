package com.brideno.fullScreenWebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the details screen's About text, laid out inside its NestedScrollView;
 * FullScreenWebViewHandler plays its HTML5 videos full screen.
 */
public class VideoEnabledWebViewExtendNestedScrollView extends WebView {

    public VideoEnabledWebViewExtendNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
