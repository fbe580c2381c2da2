/*
 * View holder that shows a tab item's video description in a web view. The constructor colors the
 * web view and, for one page layout, gives it full width, wrapped height and zero margins. bind
 * renders the description, or a placeholder when it is empty, unless the item has no video while
 * the global video list is empty and a handler exists, in which case it reports the error to the
 * handler and renders nothing.
 */
package com.brideno.refactor.viewHolder;

import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.adapter.SetupTabItemHandler;

public class SectionHeaderHolder extends BaseHolder<TabItem> {
    private WebView webView;
    private SetupTabItemHandler setUpTabItem;

    public SectionHeaderHolder(View view, SetupTabItemHandler setUpTabItem, String typeLayoutPage) {
        super(view);
        webView = view.findViewById(R.id.webView);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(GetPropertiesApp.getColorScheme());
        // Exact text match; other layouts keep the params from the inflated layout.
        if(typeLayoutPage.equals("Videos (Large Thumbnails Top Title)")){
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0,0,0,0);
            webView.setLayoutParams(params);
        }

        this.setUpTabItem = setUpTabItem;
    }

    @Override
    public void bind(TabItem item, int position) {
        super.bind(item, position);
        Video video = item.getVideo();
        String description = "";
        // With no video but a non-empty video list, or with no handler, the description stays
        // empty and the placeholder is shown.
        if(video== null){
            if(LVATabUtilities.vidAppVideos.size() == 0){
                if(setUpTabItem != null){
                    setUpTabItem.onErrorNullVideo();
                    return;
                }

            }
        }
        else description = video.getDescription();
        SpannableString s = new SpannableString(description);
        Linkify.addLinks(s, Linkify.ALL);
        if(description.equals(""))
            s = new SpannableString("No description.");
        // The text goes into the body as it is, so any HTML in the description is rendered by the
        // web view.
        String originalHtmlStr = "<body>" + s + "</body>";
        // Relative references in the HTML resolve against the app's drawable resources.
        String baseURL = "file:///android_res/drawable/";
        String mimeType = "text/html";
        String encoding = "UTF-8";

        webView.loadDataWithBaseURL(baseURL, originalHtmlStr, mimeType, encoding, null);

    }
}
