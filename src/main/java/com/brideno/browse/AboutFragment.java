/*
 * Shows an about screen. A WebView renders the app's short and long descriptions as centered HTML
 * in the theme colors, and a header image is loaded from a configured URL over the configured
 * navigation-bar color. A back button closes the screen through the full-screen navigator. All
 * content is read from the shared app properties when the view is created.
 */
package com.brideno.browse;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brideno.core.LVADetailsViewWebClient;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.SetUrlImageIntoImageView;
import com.brideno.refactor.navigator.FullScreenNavigator;

public class AboutFragment extends LVAFragment implements View.OnClickListener{
    /**
     * Inserted as text before "px" in the header span's font-size, giving 17px. The body span uses
     * the next constant the same way, giving 13px.
     */
    public static final String SIZE_HEADER_CONTENT_WEB = "17";
    public static final String SIZE_CONTENT_WEB = "13";


    public static AboutFragment newInstance() {
        Bundle args = new Bundle();

        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        WebView webView = (WebView) view.findViewById(R.id.web_about);
        webView.setWebViewClient(new LVADetailsViewWebClient());

        // Text and page colors follow the dark-theme flag: white on black when it is set, black on
        // white otherwise.
        String colorForText = GetPropertiesApp.isDark ?"#ffffff":"#000000";
        int backgroundColor = GetPropertiesApp.isDark ?Color.BLACK:Color.WHITE;
        view.setBackgroundColor(backgroundColor);

        // The doubled %% makes String.format emit a literal percent for the text-size-adjust rule.
        // The five %s slots take, in order, the text color, the header size, the short
        // description, the body size and the long description.
        String data = "<body>" +
                String.format("<div style =' -webkit-text-size-adjust: 100%%; color: %s;font-family: Lato-Regular, HelveticaNeue; text-align: center; margin:20dp'>" +
                        "<span style =' font-size: %spx;'>%s</span></br></br>" +
                        "<span style =' font-size: %spx;'> %s </span></div>", colorForText, SIZE_HEADER_CONTENT_WEB, LVATabUtilities.appProperties.get("description_short")
                ,SIZE_CONTENT_WEB, LVATabUtilities.appProperties.get("description_long")

                ) +
                "</body>";
        // The drawable resource folder is the base URL, so relative references in the markup
        // resolve against packaged drawables.
        webView.loadDataWithBaseURL("file:///android_res/drawable/", data ,"text/html", "UTF-8", null);
        webView.setBackgroundColor(backgroundColor);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setVerticalScrollBarEnabled(false);



        ImageView og = (ImageView) view.findViewById(R.id.image_view);
        String url = LVATabUtilities.appProperties.get("NavBarTitleImage");
        Log.d("titleImage", "setupPropertiesLeftMenu: " + url);
        // The property is stored without the leading hash. A missing or malformed value makes
        // Color.parseColor throw IllegalArgumentException while the view is being built.
        int color = Color.parseColor("#" + LVATabUtilities.getAppProperty("NavBarBackgroundHEX"));
        og.setBackgroundColor(color);
        SetUrlImageIntoImageView.setUrlImageIntoWithoutFitCenter(og, url);

        // The back button gets the same header color as the title image, and its taps go to
        // onClick below.
        ImageView v = (ImageView) view.findViewById(R.id.about_back);
        v.setBackgroundColor(color);
        v.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_back:
                FullScreenNavigator.back();
                break;
        }
    }
}
