/*
 * Callbacks through which the video-tab adapters hand a bound row or carousel page, together with
 * its views, to the host for further setup. Each caller checks the listener for null first.
 */
package com.brideno.core.video_tab;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brideno.core.Feature;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;

public interface CollectionOrVideoListener {
    void setUpTabItem(TabItem tabItem, ViewGroup itemView, RelativeLayout linearLayoutView, TextView textView, View symbolLock);

    void setUpTabItem(TabItem tabItem, ViewGroup itemView, View symbolLock);

    void onErrorNullVideo();

    void onPivotShareCarouselItemClick(Feature feature, RelativeLayout linearLayoutView, Tab tab);
}
