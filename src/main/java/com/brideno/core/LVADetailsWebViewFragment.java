/*
 * Fragment that shows one URL in a WebView with JavaScript, zoom, wide viewport and DOM storage
 * on. newInstance puts the URL in the arguments, and onCreateView binds the layout's WebView and
 * loads it. A modal CustomProgressBar covers the screen until onPageFinished or onBackPressed,
 * while the inline bar follows load percentage. The back key goes through WebView history before
 * passing to the main activity. File inputs launch a picker and store the WebView's callback,
 * which onActivityResult answers and clears. mIsWebViewAvailable is true from onCreateView until
 * onDestroyView and gates loadUrl and getWebView.
 */
package com.brideno.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.brideno.core.details_video.views.CustomProgressBar;

public class LVADetailsWebViewFragment extends LVAFragment {
    private static final String URL = "url";
    private String mUrl;
    private ProgressBar progressBar;
    private boolean mIsWebViewAvailable;
    /**
     * Created when the fragment object is constructed, from the shared context; onCreateView
     * destroys it before switching to the layout's WebView.
     */
    private WebView mWebView = new WebView (LVATabUtilities.context);
    private ValueCallback<Uri> mUploadMessage;
    private static final int FILECHOOSER_RESULTCODE = 101;
    private ValueCallback<Uri[]> afterLolipop;
    CustomProgressBar customProgressBar;

    public static LVADetailsWebViewFragment newInstance(String initialUrl) {
        Bundle arguments = new Bundle();
        arguments.putString(URL, initialUrl);
        LVADetailsWebViewFragment fragment = new LVADetailsWebViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_webview, container, false);
        // Destroys the field's current WebView (the initial one or one from a previous view)
        // before the reference is replaced.
        if(mWebView!=null){
            mWebView.destroy();
        }

        progressBar = (ProgressBar) view.findViewById(R.id.determinateBar);
        mWebView = (WebView) view.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, compatibility mode lets an HTTPS page load some HTTP
            // subresources instead of blocking all of them.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // A new dialog is made and shown each time the view is created; only onPageFinished and
        // onBackPressed cancel it.
        customProgressBar = new CustomProgressBar(LVATabUtilities.mainActivity);
        customProgressBar.show();
        LVAWebViewClient client = new LVAWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                customProgressBar.cancel();
            }
        };

        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Non-DOWN events are consumed only for the back key, so only ACTION_DOWN drives
                // back navigation and other keys' releases reach the WebView.
                if(event.getAction() != KeyEvent.ACTION_DOWN) {
                    // Trace for the back key: its release returns true here and its press is
                    // handled below, so the WebView never receives it. For other keys the release
                    // returns false and goes to the WebView.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
                // History first: while canGoBack() is true each press goes one page back; only at
                // the first page does the activity's back handling run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(mWebView.canGoBack()) {
                        mWebView.goBack();
                    }else{
                        LVATabUtilities.mainActivity.onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });
        // The client gets the hosting activity before it is attached to the WebView.
        client.setActivity(getActivity());
        mWebView.setWebViewClient(client);

        mWebView.setWebChromeClient(new WebChromeClient() {

            // No @Override: the public WebChromeClient API declares no such method, so this runs
            // only if the WebView calls it by name.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, FILECHOOSER_RESULTCODE);
                mUploadMessage = uploadMsg;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is stored right after the launch, before onActivityResult can run.
                // Returning true tells the WebView that a result will be delivered.
                startActivityForResult(fileChooserParams.createIntent(), FILECHOOSER_RESULTCODE);
                afterLolipop = filePathCallback;
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.e("onProgressChanged",String.valueOf(progress));
                // Progress 0 changes nothing, 1 to 99 (for example 45) sets and shows the bar, and
                // 100 hides it.
                if (progress > 0 && progress < 100) {
                    progressBar.setProgress(progress);
                    progressBar.setVisibility(View.VISIBLE);
                } else if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }


                super.onProgressChanged(view, progress);
            }
        });

        // A URL set earlier by setUrl or loadUrl wins over the argument; with neither, loadUrl
        // gets null.
        if (mUrl == null && getArguments() != null) {
            mUrl = getArguments().getString(URL);
        }
        mWebView.loadUrl(mUrl);
        mIsWebViewAvailable = true;

        return view;
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent intent) {
        if(requestCode == FILECHOOSER_RESULTCODE) {
            Uri result = null;
            if(resultCode == Activity.RESULT_OK) {
                result = (intent == null) ? null : intent.getData();
                // If both callbacks are set, the single-Uri callback wins and the array callback
                // is left untouched.
                if(mUploadMessage!=null){
                    mUploadMessage.onReceiveValue(result);
                }

                else if(afterLolipop!=null&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    // parseResult turns the result intent into the Uri array the WebView expects.
                    // Clearing the field stops a later result from answering the same request
                    // again.
                    afterLolipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    afterLolipop = null;
                }
                mUploadMessage = null;
            }
            else {
                if (mUploadMessage != null) {
                    // On cancel each callback gets an empty answer, so the page's file input gets
                    // a result.
                    mUploadMessage.onReceiveValue(null);
                }
                else if(afterLolipop!=null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    afterLolipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, null));
                    afterLolipop = null;
                }
            }
        }
    }

    public void loadUrl(String url) {
        // Stores the URL as it loads, so the next onCreateView reloads this URL rather than the
        // first one. Before the view exists, the call only logs a warning and loads nothing.
        if (mIsWebViewAvailable) getWebView().loadUrl(mUrl = url);
        else Log.w("OLDLVAWebViewFragment", "WebView cannot be found. Check the view and fragment have been loaded.");
    }

    public void setUrl(String url) {
        // Only stores the value; it is loaded at the next onCreateView.
        mUrl = url;
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // An exception from resuming is printed and not rethrown, so the fragment still
            // resumes.
            mWebView.onResume();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // From here getWebView returns null and loadUrl only logs, though the WebView itself is
        // destroyed only in onDestroy.
        mIsWebViewAvailable = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Because LVAFragment retains the instance, this runs only when the fragment is finally
        // removed; nulling the field makes later calls through it fail fast.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    public WebView getWebView() {
        return mIsWebViewAvailable ? mWebView : null;
    }

    @Override
    public boolean onBackPressed() {
        // Dismisses the loading dialog, then defers to the base class, which reports the press as
        // not handled.
        customProgressBar.cancel();
        return super.onBackPressed();
    }
}
