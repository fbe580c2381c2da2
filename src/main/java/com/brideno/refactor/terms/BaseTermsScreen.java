/*
 * Base fragment for a terms screen whose layout a subclass supplies; on creation it wires accept
 * and decline buttons, a title, a web view showing the configured terms link with a loading
 * indicator, and nav-bar colors. Accept stores acceptance in shared preferences and then goes
 * back, while decline only goes back; each first notifies the optional listener with
 * classNameParent. When destroyed while terms are still unaccepted, the fragment presses back on
 * its activity once more unless the ONCE_CLOSE argument is true or the activity is finishing or
 * being recreated.
 */
package com.brideno.refactor.terms;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brideno.core.LVAFragment;
import com.brideno.core.R;
import com.brideno.helper.Config;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.ListenerTermActions;
import com.brideno.helper.SetupViewApp;
import com.brideno.helper.SharedPreferences;

public abstract class BaseTermsScreen extends LVAFragment
        implements View.OnClickListener{
    public static final String TAG = "TermsScreen";
    /**
     * Argument key; when its boolean is true, onDestroy skips the extra back press.
     */
    public static final String ONCE_CLOSE = "close_one";
    protected ProgressBar progressBar;
    public ListenerTermActions listenerTermActions;

    /**
     * The returned layout must hold the loading, decline, accept, title, webView,
     * contain_bottom_button and toolbar views, since setup uses them without null checks.
     */
    protected abstract @LayoutRes int getCreateView();

    /**
     * Passed unchanged to the listener on either button.
     */
    public String classNameParent;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getCreateView(), container, false);
        // Assigned before setupView because setupWebview shows this indicator.
        progressBar = view.findViewById(R.id.loading);

        setupView(view);
        return view;
    }


    protected void setupView(View view){
        Button decline = view.findViewById(R.id.decline);
        Button accept = view.findViewById(R.id.accept);
        TextView title = view.findViewById(R.id.title);
        setupDeclineBottom(decline);
        setupAcceptBottom(accept);
        setupToolbar(title);
        setupWebView(view);
        // Hook for subclasses, empty here, run after the web view is set up.
        setupContent();

        View containView = view.findViewById(R.id.contain_bottom_button);
        if(getContext()!= null)
            containView.setBackgroundColor(GetPropertiesApp.getBackgroundNavBar());

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if(getContext()!= null)
            toolbar.setBackgroundColor(GetPropertiesApp.getBackgroundNavBar());
    }

    protected void setupContent(){

    }

    protected void setupWebView(View view){
        WebView webView = view.findViewById(R.id.webView);
        setupWebview(webView);
    }


    private void setupAcceptBottom(Button button) {
        SetupViewApp.setupBottomButton(button, true);
        button.setOnClickListener(this);
    }

    private void setupDeclineBottom(Button button) {
        SetupViewApp.setupBottomButton(button, false);
        button.setOnClickListener(this);
    }

    private void setupWebview(WebView webView){
        SetupViewApp.setupWebView(webView, Config.getShowTermsLink());
        // Stays visible until the web view reports its first finished page.
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bundle bundle = getArguments();
        boolean isOnlyOne = false;
        if(bundle!= null){
            isOnlyOne = bundle.getBoolean(ONCE_CLOSE);
        }
        FragmentActivity activity = getActivity();
        // With terms still unaccepted, destroying this fragment triggers one more back press on
        // the activity; skipped for ONCE_CLOSE and while the activity is finishing or changing
        // configuration, such as on rotation.
        if(!SharedPreferences.isCustomTermsAccepted()
                && !isOnlyOne
                && activity != null
                && !activity.isFinishing()
                && !activity.isChangingConfigurations())
            activity.onBackPressed();
    }

    private void setupToolbar(TextView title){
        SetupViewApp.setupTitleToolbar(title);
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.decline) {
            if (listenerTermActions != null)
                listenerTermActions.onClickDecline(classNameParent);
            getActivity().onBackPressed();
        } else if (id == R.id.accept) {
            if (listenerTermActions != null)
                listenerTermActions.onClickAccept(classNameParent);
            handleClickOnAccept();
        }
    }


    private void handleClickOnAccept(){
        // Saved before going back so that onDestroy finds the terms accepted and adds no second
        // back press.
        SharedPreferences.setCustomTermAccepted(true);
        getActivity().onBackPressed();
    }

}
