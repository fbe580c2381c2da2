/*
 * Caches the support and FAQ pages as files in a cache folder under the app's files directory and
 * shows them in web views from there. preload downloads support first and, from onPostExecute,
 * chains the FAQ download, with preloadFinish counting 2, 1, 0 and resetPreload blocking the
 * per-view methods until both are done. preloadSupport and preloadFaqs load an existing cached
 * file directly, otherwise keep a weak reference to the web view and start a download unless the
 * same page is already loading. A finished download is shown in the remembered web view only when
 * its file path contains the current flag. All state lives in a lazily created singleton with no
 * synchronization.
 */
package com.brideno.refactor.webview;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import com.brideno.core.LVATabUtilities;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.apache.http.annotation.NotThreadSafe;

/**
 * A class used to load faqs and support from cache file instead of call request for everytime.
 */
@Deprecated
@NotThreadSafe
public class CacheFileWebView {

    /**
     * Serves as both the task flag and the cache file name, matching getPathFagsFile, and is
     * searched for in result paths.
     */
    private static final String FAQS = "fags";
    private static final String SUPPORT = "support";

    private static CacheFileWebView instance;
    /**
     * Only the latest requester is kept, weakly, so a pending download does not hold the web view
     * in memory.
     */
    private WeakReference<WebView> currentWebView;

    /**
     * save the result of the preload expect
     * 2 : didn't preload anything
     * 1 : preload 1 webview -> support
     * 0 : preload 2 webview -> support and faqs
     */
    private final AtomicInteger preloadFinish = new AtomicInteger(2);

    /**
     * True from the start of preload until the second download posts; while true the per-view
     * methods return without loading anything.
     */
    private final AtomicBoolean resetPreload = new AtomicBoolean(false);

    private final AtomicBoolean isLoading = new AtomicBoolean(false);

    private String urlSupport, urlFaqs;
    private String urlFlag;

    private CacheFileWebView() {

    }

    public static void preload(String supportUrl, String faqUrl) {
        // Only runs while the counter is still 2; being offline leaves it at 2, so a later call
        // can retry.
        if(CacheFileWebView.getInstance().preloadFinish.get() == 2 && LVATabUtilities.isConnected()) {
            CacheFileWebView.getInstance().resetPreload.set(true);
            CacheFileWebView.getInstance().execute(supportUrl, SUPPORT);
            // Trace: 2 becomes 1 here; the support result sees 1, starts the FAQ download and
            // makes it 0; the FAQ result sees 0 and clears resetPreload.
            CacheFileWebView.getInstance().preloadFinish.getAndDecrement();
            CacheFileWebView.getInstance().urlFaqs = faqUrl;
        }
    }

    public static CacheFileWebView getInstance() {
        if(instance == null) {
            instance = new CacheFileWebView();
        }
        return instance;
    }

    /**
     * A new task per call, since an AsyncTask instance can be executed only once.
     */
    private void execute(String url, String flag) {
        PreloadContentWebView preloadContentWebView = new PreloadContentWebView();
        preloadContentWebView.execute(url, flag);
    }

    public void preloadSupport(String url, WebView webView) {
        if(resetPreload.get()) {
            return;
        }

        if(isExistSupport()) {
            webView.loadUrl("file://" + getPathSupporFile());
        } else {
            currentWebView = new WeakReference<>(webView);
            // Starts a download unless one for this same page is running; for example, asking for
            // support while FAQs load switches the flag and starts a second task.
            if(!isLoading.get() || !SUPPORT.equals(urlFlag)) {
                urlFlag = SUPPORT;
                execute(url, SUPPORT);
            }
        }
    }

    public void preloadFaqs(String url, WebView webView) {
        if(resetPreload.get()) {
            return;
        }

        if(isExistFaqsFile()) {
            webView.loadUrl("file://" + getPathFagsFile());
        } else {
            currentWebView = new WeakReference<>(webView);
            if(!isLoading.get() || !FAQS.equals(urlFlag)) {
                urlFlag = FAQS;
                execute(url, FAQS);
            }
        }
    }

    private class PreloadContentWebView extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... info) {
            File cache = null;
            urlFlag = info[1];
            isLoading.set(true);
            if(info[1].equalsIgnoreCase(SUPPORT)) {
                cache = createCacheSupport();
            } else {
                cache = createCacheFaqs();
            }
            try {
                // Overwrites the created file; on failure the file is deleted so the next
                // existence check triggers a new download, though the File is still returned.
                FileUtils.copyURLToFile(new URL(info[0]), cache);
            } catch(IOException e) {
                e.printStackTrace();
                FileUtils.deleteQuietly(cache);
            } catch(IllegalStateException e) {
                e.printStackTrace();
                FileUtils.deleteQuietly(cache);
            }
            return cache;
        }

        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            Log.d(CacheFileWebView.class.getSimpleName(), "call onPostExecute");
            // Paths end in the support or FAQ file name, so a result for the page no longer
            // flagged is not shown.
            if(result.getPath().contains(urlFlag)) {
                if(currentWebView != null) {
                    WebView webView = currentWebView.get();
                    // the web view may already have been collected
                    if(webView != null) {
                        webView.loadUrl("file://" + result.getPath());
                    }
                    // Cleared so a later result does not load into the same view.
                    currentWebView = null;
                }
            }

            if(preloadFinish.get() == 0) {
                resetPreload.set(false);
                Log.d(CacheFileWebView.class.getSimpleName(), "onPostExecute: done support and faqs");
            }
            if(preloadFinish.get() == 1) {
                urlSupport = null;
                if(urlFaqs != null) {
                    CacheFileWebView.getInstance().execute(urlFaqs, FAQS );
                    preloadFinish.getAndDecrement();
                }
            }
            isLoading.set(false);
        }
    }

    private File createCacheSupport() {
        File file = new File(getPathDirection());
        if(!file.exists()) {
            file.mkdirs();
        }

        file = new File(file, SUPPORT);
        try {
            file.createNewFile();
        } catch(IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    private File createCacheFaqs() {
        File file = new File(getPathDirection());
        if(!file.exists()) {
            file.mkdirs();
        }

        file = new File(file, FAQS);
        try {
            file.createNewFile();
        } catch(IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Lives inside the internal files directory, not the platform cache directory.
     */
    private String getPathDirection() {
        return LVATabUtilities.context.getFilesDir() + "/cache";
    }

    private String getPathSupporFile() {
        return getPathDirection() + "/support";
    }

    private String getPathFagsFile() {
        return getPathDirection() + "/fags";
    }

    private boolean isExistSupport() {
        File support = new File(getPathSupporFile());
        return support.exists();
    }

    private boolean isExistFaqsFile() {
        File support = new File(getPathFagsFile());
        return support.exists();
    }
}
