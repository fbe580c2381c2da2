/*
 * Shows one app tab's website in a WebView fragment, or a centered "no content" text view when the
 * tab has no usable address. onCreateView looks up the tab by the id stored in the arguments and
 * resolves its URL. It inflates the web layout only when a URL is found, and onViewCreated then
 * configures the WebView and loads that URL. Some addresses are sent to an external browser, and a
 * no-internet panel with a reload button stands in for loading while offline. Page file pickers
 * return through onActivityResult with request code 101. Downloads are kept in static fields until
 * the storage permission check lets them be enqueued.
 */
package com.brideno.refactor.webview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.LVAWebViewClient;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.helper.Config;
import com.brideno.helper.GetPropertiesApp;

public class LVAWebTab extends LVAFragment {
    private WebView mWebView;
    private String url;
    private ProgressBar progressBar;
    /**
     * Set only when onCreateView inflated the web layout after finding a URL. onViewCreated uses
     * it to decide whether there are WebView views to set up, and onDestroy clears it.
     */
    private boolean mIsWebViewAvailable;
    private Tab tab;
    private static final String ID_TAB = "idTab";
    /**
     * Pending file-chooser callbacks: the single-Uri one comes from openFileChooser and the array
     * one from onShowFileChooser. onActivityResult answers whichever of them is set.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> afterLolipop;

    public LVAWebTab() {
    }

    /**
     * The tab id goes into the arguments bundle, so it survives fragment recreation and is read
     * back in onCreateView and getTabId.
     */
    public static LVAWebTab newInstance(String idTab) {
        Bundle args = new Bundle();
        args.putString(ID_TAB, idTab);
        LVAWebTab fragment = new LVAWebTab();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every failure returns the invalid-tab text view: no arguments, an empty id, an id missing
     * from LVATabUtilities.vidAppTabs, or no resolvable URL. Only the success path sets
     * mIsWebViewAvailable.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (getArguments() != null) {
            String idTab = getArguments().getString(ID_TAB);
            if (!TextUtils.isEmpty(idTab)) {
                Tab tab = LVATabUtilities.vidAppTabs.get(idTab);
                if (tab != null) {
                    this.tab = tab;
                    // isValidWebTab also fills the url field as a side effect, and
                    // setupBusinessLogic later loads that value.
                    if (!isValidWebTab()) {
                        return getInvalidWebTab();
                    }
                    mIsWebViewAvailable = true;
                    return inflater.inflate(R.layout.fragment_webtab, container, false);
                } else {
                    return getInvalidWebTab();
                }
            }
        }
        return getInvalidWebTab();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fallback text view has none of the web layout's views, so setup runs only after the
        // web layout was inflated.
        if (mIsWebViewAvailable) {
            setupView(view);
            setupBusinessLogic();
        }
    }

    private void setupBusinessLogic() {
        loadUrl(url);
    }

    /**
     * Resolves url from the tab's own "Website" property first and the app-wide "Website" property
     * second. For example, a tab whose property is missing or empty uses the app value. Returns
     * false only when both are empty.
     */
    private boolean isValidWebTab() {
        if (tab != null && tab.getProperties() != null) {
            url = (String) tab.getProperties().get("Website");
        }
        if(TextUtils.isEmpty(url)){
            url = LVATabUtilities.appProperties.get("Website");
        }
        if (!TextUtils.isEmpty(url)) {
            return true;
        }
        return false;
    }

    @NonNull
    private TextView getInvalidWebTab() {
        TextView textView = new TextView(getContext());
        // Being clickable, the placeholder takes touches itself instead of letting them fall
        // through to views behind it.
        textView.setClickable(true);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(GetPropertiesApp.getColorText());
        textView.setTypeface(LVATabUtilities.getCustomFont1());
        textView.setBackgroundColor(GetPropertiesApp.getColorScheme());
        textView.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.there_is_no_content_to_load)));
        return textView;
    }

    /**
     * Method for reload url in webView.
     *
     * @param url link to load
     */
    private void loadUrl(String url) {
        // Does nothing when the URL is empty or before setupView has assigned mWebView.
        if (!TextUtils.isEmpty(url) && mWebView != null) {
            //check internet connect.
            if (LVATabUtilities.isConnected()) {
                // Addresses containing any of the three listed fragments open outside the app, in
                // a fixed browser package, instead of in the WebView. The test reads the url
                // field, which is also what every caller in this file passes as the parameter.
                if (this.url.contains("zoom.us") || this.url.contains("//m.me/") || this.url.contains("tryinteract.com")) {
                    // Open in external browser
                    Log.e("BRIDENO", "Open in external browser.");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    // NEW_TASK is added because the intent is started from LVATabUtilities.context
                    // rather than from this fragment.
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    browserIntent.setPackage("com.android.chrome");

                    try {
                        LVATabUtilities.context.startActivity(browserIntent);

                    } catch (ActivityNotFoundException e) {
                        if (url.contains("//m.me/")) {
                            String fanUrl = GetPropertiesApp.getUrlSupport();
                            browserIntent.setPackage(null);
                            browserIntent.setData(Uri.parse(fanUrl));
                            LVATabUtilities.context.startActivity(browserIntent);
                        } else {
                            browserIntent.setPackage(null);
                            LVATabUtilities.context.startActivity(browserIntent);
                        }
                    }


                    // The WebView loads nothing in this branch, so onProgressChanged never hides
                    // the bar and it is hidden here instead.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                } else {
                    mWebView.loadUrl(url);
                }
                // Any no-internet panel left from an earlier offline attempt is hidden once a load
                // is attempted.
                hideNoInternetView();

            } else {
                showNoInternetView();
            }
        }
    }

    /**
     * Shows the content_no_internet panel and styles its message and reload button with the app's
     * colors, font and localized strings. Reload calls loadUrl again with the current url, which
     * shows this panel again if still offline.
     */
    private void showNoInternetView() {

        if (getView() != null) {
            View contentNoInternet = getView().findViewById(R.id.content_no_internet);
            if (contentNoInternet != null) {
                contentNoInternet.setVisibility(View.VISIBLE);

                TextView textView = (TextView) contentNoInternet.findViewById(com.facebook.R.id.message);
                Button reload = (Button) contentNoInternet.findViewById(R.id.reload);
                reload.setTextColor(GetPropertiesApp.getColorText());
                reload.setBackgroundColor(GetPropertiesApp.getColorScheme());
                reload.setTypeface(LVATabUtilities.getCustomFont1());
                reload.setAllCaps(false);
                reload.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.reload)));

                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(GetPropertiesApp.getColorText());
                textView.setTypeface(LVATabUtilities.getCustomFont1());
                textView.setBackgroundColor(GetPropertiesApp.getColorScheme());
                textView.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_internet_connection)));
                textView.setTextSize(23);

                reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadUrl(url);
                    }
                });
            }
        }

    }

    private void hideNoInternetView() {
        if (getView() != null) {
            View contentNoInternet = getView().findViewById(R.id.content_no_internet);
            if (contentNoInternet != null) {
                contentNoInternet.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run before setupSettingWebView and loadUrl, which rely on mWebView and progressBar
     * found in the fragment_webtab layout.
     */
    private void setupView(View view) {
        mWebView = (WebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.determinateBar);

        setupSettingWebView();
    }

    /**
     * Settings for WebView.
     */
    private void setupSettingWebView() {
        // JavaScript and DOM storage are on for web apps. Wide viewport with overview mode fits
        // the page width to the screen. Compatibility mixed-content mode lets an HTTPS page load
        // some HTTP resources.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        LVAWebViewClient lvaWebViewClient = new LVAWebViewClient();
        // The client receives the hosting activity before it is installed on the WebView.
        lvaWebViewClient.setActivity(getActivity());
        mWebView.setWebViewClient(lvaWebViewClient);

        mWebView.setWebChromeClient(new WebChromeClient() {
            // Carries no @Override because pre-Lollipop WebViews look this method up by name. It
            // keeps the single-Uri callback and opens the image picker with request code 101, the
            // code onActivityResult checks.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

                mUploadMessage = uploadMsg;
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 101);
                mUploadMessage = uploadMsg;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {

                // Starts the intent built from the page's file input. Returning true commits to
                // calling afterLolipop later, which onActivityResult does.
                startActivityForResult(fileChooserParams.createIntent(), 101);
                afterLolipop = valueCallback;
                return true;
            }

            public void onProgressChanged(WebView view, int progress) {

                Log.e("onProgressChanged", String.valueOf(progress));

                // While loading, the value goes straight to setProgress (40 sets 40) and the bar
                // is shown. At 100 the bar is hidden, and a value of 0 changes nothing.
                if (progress > 0 && progress < 100) {

                    progressBar.setProgress(progress);
                    progressBar.setVisibility(View.VISIBLE);


                } else if (progress == 100) {

                    progressBar.setVisibility(View.GONE);
                }

                super.onProgressChanged(view, progress);
            }

        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                fileDownloadURL = url;
                fileDownloadContentDisposition = contentDisposition;
                fileDownloadMimeType = mimetype;
                checkPermissionsAndDownloadFile();
            }


        });

        // Back walks the WebView's own history while it has any, and otherwise forwards back to
        // the main activity. Both cases consume the key.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes non-down events only for the back key; other keys' releases reach the
                // WebView.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        LVATabUtilities.mainActivity.onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Handles request code 101 from both choosers and answers only one callback per result, the
     * single-Uri one first. On success it receives the data Uri (null when there is no data), and
     * the array one receives FileChooserParams.parseResult. On cancel the single-Uri callback gets
     * null and the array callback gets parseResult of the cancel code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                Uri result = data == null ? null : data.getData();


                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);

                } else if (afterLolipop != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    afterLolipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    // Cleared after answering, so a later result cannot reach a chooser that has
                    // already finished.
                    afterLolipop = null;
                }
                mUploadMessage = null;

            } else {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                } else if (afterLolipop != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    afterLolipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, null));
                    afterLolipop = null;
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Keeps the WebView's pause and resume in step with the fragment. mWebView is null when
        // the fallback view was shown.
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The flag is cleared and the WebView destroyed before the parent's teardown runs.
        // mWebView is null for the fallback view.
        mIsWebViewAvailable = false;
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public String getTabId() {
        // Returns the id passed to newInstance, or the parent's id when there are no arguments.
        if (getArguments() != null) {
            return getArguments().getString(ID_TAB);
        } else {
            return super.getTabId();
        }
    }

    /*-----------------download file -------------------*/
    public static String fileDownloadURL;
    /**
     * Together with fileDownloadURL above, these static fields hold the last download any instance
     * requested. onDownloadStart fills them, and the static download method reads them, even after
     * a permission prompt returns.
     */
    public static String fileDownloadContentDisposition;
    public static String fileDownloadMimeType;

    /**
     * Downloads at once when write-external-storage is granted. Otherwise it requests the
     * permission with Config.fileDownloadRequestCode and leaves the download to
     * onRequestPermissionsResult.
     */
    public void checkPermissionsAndDownloadFile() {

        if (ContextCompat.checkSelfPermission(
                LVATabUtilities.mainActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED) {
            Log.e("VIDAPP", "Permission is granted");
            downloadFileAfterPemissionGranted();
        } else {
            Log.e("VIDAPP", "Permission is revoked");
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    Config.fileDownloadRequestCode);
        }
    }

    /**
     * Reads the three static fields, so onDownloadStart must have set them first. The file name is
     * guessed from URL, content disposition and MIME type. DownloadManager saves the file into the
     * public Downloads folder, makes it visible to the media scanner and shows a notification
     * during and after the download. A localized toast confirms the request.
     */
    public static void downloadFileAfterPemissionGranted() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileDownloadURL));
        String fileName = URLUtil.guessFileName(fileDownloadURL, fileDownloadContentDisposition, fileDownloadMimeType);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) LVATabUtilities.mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
        Toast.makeText(LVATabUtilities.context, LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.download_file)), Toast.LENGTH_LONG).show();
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Downloads only for the download request code with the first result granted. A denial or
        // an empty result array queues nothing.
        if (requestCode == Config.fileDownloadRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("VIDAPP", "Permission: " + permissions[0] + "was " + grantResults[0]);
            downloadFileAfterPemissionGranted();
        }
    }
}
