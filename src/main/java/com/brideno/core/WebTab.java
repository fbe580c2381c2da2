/*
 * Fragment that shows a tab's website in a WebView. The URL comes from the tab's "Website"
 * property, else the app-wide one; with neither, a placeholder text is returned instead. The page
 * loads at once when online, otherwise a background thread waits for a connection before loading.
 * URLs containing certain hosts are handed to an external browser and no view is returned.
 * Downloads begun in the page are kept in static fields and enqueued with DownloadManager once
 * storage permission is granted, either right away or from the permission callback;
 * mIsWebViewAvailable gates loadUrl and getWebView between view creation and onDestroyView, and
 * onDestroy destroys the WebView.
 */
package com.brideno.core;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brideno.helper.CheckoutApp;
import com.brideno.helper.Config;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.TabLayoutNavigator;

/**
 * A simple web view fragment in order to provide a interface to interact with a web view from
 * another class.
 */
public class WebTab extends LVAFragment {
    /**
     * Boolean flag indicating if the fragment's web view is available to be used or
     * not. It is set when the view is created and cleared in onDestroyView().
     */
    private boolean mIsWebViewAvailable;
    /** The actual web view that will be used to show web-based content. */
    private WebView mWebView = new WebView(LVATabUtilities.context);
    /** The URL that should be loaded into the WebView. */
    private String mUrl;

    /**
     * Declared here but not assigned in this class.
     */
    private View lockedOverlay;
    private RelativeLayout webViewRL;
    ProgressBar progressBar;
    /** Thread polling for connectivity while offline; interrupted in onDestroyView(). */
    private Thread mConnectionThread;
    /**
     * Static so the static download method and the permission callback can read the request after
     * the permission dialog returns; a second download started before then overwrites them.
     */
    public static String fileDownloadURL, fileDownloadContentDisposition, fileDownloadMimeType;

    /**
     * Must be set, through setTabId, before onCreateView so the tab can be looked up.
     */
    public String tabId;
    private Tab tab;

    /**
     * Builds the web view for the tab's website, a placeholder text when there is no
     * website, or opens certain sites in an external browser and returns null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A missing tab leaves mUrl as it was, so a value from setUrl is then used.
        tab = LVATabUtilities.vidAppTabs.get(tabId);

        // Destroys the WebView made when the fragment was constructed, or by an earlier view
        // creation, before a new one replaces it below.
        if (mWebView != null) {
            mWebView.destroy();
        }

        if ( tab != null && tab.getProperties() != null ) {
            // Overwrites any value from setUrl and may yield null when the tab lacks a "Website"
            // entry, which the fallback below handles.
            mUrl = (String) tab.getProperties().get("Website");
        }

        if ( TextUtils.isEmpty(mUrl) ) {
            mUrl = LVATabUtilities.appProperties.get("Website");
        }

        // mIsWebViewAvailable is not set on this path, so loadUrl only logs a warning afterwards.
        if ( TextUtils.isEmpty(mUrl) ) {
            TextView emptyBackground = new TextView(LVATabUtilities.mainActivity);
            emptyBackground.setClickable(true);
            emptyBackground.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            emptyBackground.setGravity(Gravity.CENTER);
            emptyBackground.setTextColor(GetPropertiesApp.getColorText());
            emptyBackground.setTypeface(LVATabUtilities.getCustomFont1());
            emptyBackground.setBackgroundColor(GetPropertiesApp.getColorScheme());
            emptyBackground.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.there_is_no_content_to_load)));
            return emptyBackground;
        }

        Log.d("URL_WEB", mUrl);

        webViewRL = new RelativeLayout(LVATabUtilities.context);
        webViewRL.setId(getId());
        webViewRL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webViewRL.setBackgroundColor(Color.WHITE);

        progressBar = new ProgressBar(LVATabUtilities.context);
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarParams);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
        progressBar.setId(LVAConstants.PROGRESS_BAR);
        // Both the spinner and the layout get bottom padding equal to the tab bar height so
        // content is not drawn under the tab bar.
        progressBar.setPadding(0, 0, 0, LVATabUtilities.getTabBarHeight());

        webViewRL.setPadding(0, 0, 0, LVATabUtilities.getTabBarHeight());

        mWebView = new WebView(LVATabUtilities.context);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        LVAWebViewClient webViewClient = new LVAWebViewClient();
        webViewClient.setActivity(LVATabUtilities.mainActivity);

        mWebView.setWebViewClient(webViewClient);

        // Set before any load so loadUrl and getWebView work from this point on.
        mIsWebViewAvailable = true;

        if (LVATabUtilities.isConnected() ) {
            mWebView.loadUrl(mUrl);
        } else {
            // While offline, a background thread polls connectivity once a second. The loop ends
            // once a connection exists, and the load is then posted to the WebView's own
            // thread, or when the thread is interrupted as the view is destroyed.
            Thread thread = new Thread() {
                @Override
                public void run() {

                    while ( !LVATabUtilities.isConnected() ) {
                        Log.d("BRIDENO", "WebTab - Still not connected to the internet!");
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            Log.d("BRIDENO", "WebTabFragment ERROR", e);
                            return;
                        }
                    }

                    Log.d("BRIDENO", "WebTabFragment - Connected!");

                    try {
                        // post runs the load on the WebView's own thread, since a WebView may not
                        // be used from this background thread.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                // onDestroy may have nulled mWebView before the posted runnable
                                // runs.
                                if (mWebView != null) {
                                    mWebView.loadUrl(mUrl);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            mConnectionThread = thread;
            thread.start();
        }

        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                fileDownloadURL = url;
                fileDownloadContentDisposition = contentDisposition;
                fileDownloadMimeType = mimetype;

                // Either downloads now or asks for permission, in which case
                // onRequestPermissionsResult finishes the download.
                checkPermissionsAndDownloadFile();
            }

        });

        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Non-down events are consumed only for the back key; other keys' releases reach
                // the WebView. Back steps through page history and leaves via the activity only
                // when there is none.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return keyCode == KeyEvent.KEYCODE_BACK;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else
                        LVATabUtilities.mainActivity.onBackPressed();
                    return true;
                }

                return false;
            }

        });

        // Plain substring checks on the URL; a match hands the page to an external app and the
        // fragment returns null instead of the layout.
        if ( mUrl.contains("zoom.us") || mUrl.contains("//m.me/") || mUrl.contains("tryinteract.com") ) {

            Log.e("BRIDENO", "Open in external browser.");

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tries Chrome first; when it is not installed the catch below retries with whatever
            // app handles the intent.
            intent.setPackage("com.android.chrome");

            try {
                LVATabUtilities.context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {

                if ( mUrl.contains("//m.me/") ) {
                    // Messenger links fall back to the support URL from the app properties rather
                    // than the original link.
                    String facebookUrl = GetPropertiesApp.getUrlSupport();
                    intent.setPackage(null);
                    intent.setData(Uri.parse(facebookUrl));
                    LVATabUtilities.context.startActivity(intent);
                } else {
                    intent.setPackage(null);
                    LVATabUtilities.context.startActivity(intent);
                }
            }
        }
        else {

            Log.d("BRIDENO", "NORMAL PROCEDURE!");
            // The spinner is added first, so the WebView is drawn above it where they overlap.
            webViewRL.addView(progressBar);
            webViewRL.addView(mWebView);

            return webViewRL;
        }

        return null;
    }

    /**
     * Method to be called when this fragment is to load a URL.
     * @param url The URL to be loaded.
     */
    public void loadUrl(String url) {
        // When unavailable, the URL is not stored either, so the call has no effect beyond the
        // warning.
        if (mIsWebViewAvailable) {
            WebView webView = getWebView();
            mUrl = url;
            webView.loadUrl(url);

        } else {
            Log.w("OLDLVAWebViewFragment",
                    "WebView cannot be found. Check the view and fragment have been loaded.");
        }
    }

    /**
     * Method to set the URL to be loaded.
     * @param url The URL to be loaded.
     */
    public void setUrl(String url) {
        // Only stores the URL; onCreateView may replace it with a tab's or the app's "Website"
        // property.
        this.mUrl = url;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /**
     * Method when the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // mWebView is null after onDestroy, so any exception here is caught and printed.
            mWebView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When this fragment's view is destroyed, the WebView cannot be referenced
     * any further.
     */
    @Override
    public void onDestroyView() {
        mIsWebViewAvailable = false;
        if (mConnectionThread != null) {
            // Interrupting ends the polling thread: its sleep throws InterruptedException,
            // immediately if the interrupt arrives between sleeps, and run returns without
            // loading.
            mConnectionThread.interrupt();
            mConnectionThread = null;
        }
        super.onDestroyView();
    }

    /**
     * When the fragment is destroyed, the WebView is destroyed and released.
     */
    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }

        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * @return The WebView if it can be used with certainty, otherwise null.
     */
    public WebView getWebView()
    {
        // Null once onDestroyView has run, or before a view with a WebView was built.
        return mIsWebViewAvailable ? mWebView : null;
    }

    @Override
    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    /**
     * Requesting through the fragment routes the user's answer to this fragment's
     * onRequestPermissionsResult.
     */
    public void checkPermissionsAndDownloadFile() {
        if (ContextCompat.checkSelfPermission(LVATabUtilities.mainActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.e("VIDAPP","Permission is granted");
            downloadFileAfterPemissionGranted();
        } else {
            Log.e("VIDAPP","Permission is revoked");
            requestPermissions(new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, Config.fileDownloadRequestCode);
        }
    }

    /**
     * Reads the static fields set by the download listener. DownloadManager.Request accepts only
     * http and https URIs and throws IllegalArgumentException otherwise, in which case nothing is
     * enqueued and no toast shows.
     */
    public static void downloadFileAfterPemissionGranted() {

        DownloadManager.Request request;
        try {
            request = new DownloadManager.Request(Uri.parse(fileDownloadURL));
        } catch (IllegalArgumentException e) {
            Log.e("VIDAPP", "Download URL not supported", e);
            return;
        }
        // The name is guessed from the URL, content disposition and MIME type, and the file goes
        // to the public Downloads directory with a notification when it completes.
        String fileName = URLUtil.guessFileName(fileDownloadURL, fileDownloadContentDisposition, fileDownloadMimeType);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager dm = (DownloadManager) LVATabUtilities.mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
        Toast.makeText(LVATabUtilities.context, LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.download_file)), Toast.LENGTH_LONG).show();

    }

    @Override
    public boolean isShowLoginScreen() {

        // The login screen is required only when the user is signed out, the tab exists, is a main
        // tab ("1") and has LockedUntilSignIn set to "1".
        if (!CheckoutApp.loggedIn() ) {
            if ( tab != null && tab.getIsMainTab().equals("1") && tab.getProperties() != null ) {

                if ( tab.getProperties().get("LockedUntilSignIn") != null && tab.getProperties().get("LockedUntilSignIn").equals("1")) {
                    return true;
                }

            }
        }

        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Checked once the activity exists, since the navigator shows the login screen over this
        // fragment.
        if (isShowLoginScreen()) {
            TabLayoutNavigator.showLoginScreen(this);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == Config.fileDownloadRequestCode) {
            // Only the first result is checked; a denial or an empty result leaves the download
            // undone with no message.
            if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("VIDAPP", "Permission: " + permissions[0] + "was " + grantResults[0]);
                //resume tasks needing this permission
                downloadFileAfterPemissionGranted();
            }
        }
    }

}
