/*
 * Shows an EPUB book one page at a time. openEPUBViewerWithIntentAutoDownload passes the video id
 * and download url as extras. onCreate builds a web view above a previous/status/next bar, then
 * starts OpenBook. On a background thread, OpenBook takes the stored file or downloads it, unzips
 * it into a sibling folder and reads the spine. Its result replaces pages on the main thread, and
 * showPage keeps page, the status text and both buttons in step. Missing extras, any failure while
 * opening, or a book with no pages all end in the time-out dialog, which closes the activity.
 */
package com.brideno.refactor.epub;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.Config;
import com.brideno.helper.FileDownloader;
import com.brideno.helper.TimeOutLoadingDialog;
import com.brideno.refactor.epub.utils.ZipUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an EPUB book. The file is downloaded into the video's folder (a later open reuses it),
 * unzipped beside it, and its pages are shown one at a time in the order of the book's spine.
 */
public class EPubViewerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra keys shared by the launcher method and onCreate.
     */
    private static final String VIDEO_ID = "video_id";
    private static final String URL_DOWNLOAD_EPUB_FILE = "url_download_epub_file";

    private WebView webView;
    private TextView status;
    private Button previous, next;
    /**
     * Starts empty, so the first showPage call in onCreate disables both buttons until the book
     * has been read.
     */
    private List<File> pages = new ArrayList<>();
    private int page;
    private OpenBook openBook;

    public static void openEPUBViewerWithIntentAutoDownload(Activity activity, String videoId, String url) {
        Intent intent = new Intent(activity, EPubViewerActivity.class);
        intent.putExtra(VIDEO_ID, videoId);
        intent.putExtra(URL_DOWNLOAD_EPUB_FILE, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setAllowFileAccess(true);
        previous = new Button(this);
        previous.setText(LVATabUtilities.getLocalizedString(getString(R.string.previous_page)));
        previous.setOnClickListener(this);
        next = new Button(this);
        next.setText(LVATabUtilities.getLocalizedString(getString(R.string.next_page)));
        next.setOnClickListener(this);
        status = new TextView(this);
        status.setGravity(Gravity.CENTER);
        status.setText(LVATabUtilities.getLocalizedString(getString(R.string.loading_with_dot)));

        LinearLayout bar = new LinearLayout(this);
        bar.addView(previous, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(status, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(next, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The web view gets weight 1 with zero height, so it fills whatever height the bar leaves.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // With pages still empty, this only disables both buttons, and the status keeps its
        // loading text.
        showPage(0);

        String videoId = getIntent().getStringExtra(VIDEO_ID);
        String url = getIntent().getStringExtra(URL_DOWNLOAD_EPUB_FILE);
        // Without both extras there is nothing to open, and an empty url counts as missing.
        if (videoId == null || url == null || url.isEmpty()) {
            showError();
            return;
        }
        openBook = new OpenBook(new FileDownloader(videoId, url, Config.getPathStorageDownloadedPdf(videoId)));
        openBook.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a finished task
        // no longer touches this destroyed activity's views.
        if (openBook != null) {
            openBook.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on previous is taken as next. showPage ignores indexes outside the
        // book.
        showPage(v == previous ? page - 1 : page + 1);
    }

    private void showPage(int index) {
        // Button states come from the requested index before the range check. For three pages,
        // index 0 enables only next and index 2 enables only previous.
        previous.setEnabled(index > 0);
        next.setEnabled(index < pages.size() - 1);
        // An index outside the pages leaves page and the web view unchanged; with no pages this
        // always returns here.
        if (index < 0 || index >= pages.size()) return;
        page = index;
        // The status shows a 1-based page number, e.g. "2 / 5" for index 1 of five pages.
        status.setText((index + 1) + " / " + pages.size());
        webView.loadUrl(Uri.fromFile(pages.get(index)).toString());
    }

    private void showError() {
        // The listener dismisses the dialog and finishes the activity.
        TimeOutLoadingDialog.show(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * The pages in reading order: container.xml names the package file, whose spine lists the
     * manifest items to read.
     */
    static List<File> readSpine(File bookDir) throws Exception {
        // The first rootfile's full-path names the package file, relative to the book folder. A
        // missing container or rootfile throws, which OpenBook turns into a failed open.
        File opf = new File(bookDir, readElements(new File(bookDir, "META-INF/container.xml"), "rootfile", "full-path").get(0)[0]);
        Map<String, String> items = new HashMap<>();
        // Maps each manifest id to its href; a later item with the same id replaces the earlier
        // one.
        for (String[] item : readElements(opf, "item", "id", "href")) {
            items.put(item[0], item[1]);
        }
        List<File> spine = new ArrayList<>();
        // Spine order is reading order, and idrefs with no matching manifest item are skipped.
        for (String[] itemRef : readElements(opf, "itemref", "idref")) {
            String href = items.get(itemRef[0]);
            if (href != null) {
                // Hrefs are relative to the package file's folder and may be percent-encoded, e.g.
                // "Text/Chapter%201.xhtml" becomes "Text/Chapter 1.xhtml".
                spine.add(new File(opf.getParentFile(), URLDecoder.decode(href, "UTF-8")));
            }
        }
        return spine;
    }

    /**
     * The given attributes of every element with that name, prefixes ignored.
     */
    private static List<String[]> readElements(File xml, String name, String... attributes) throws Exception {
        List<String[]> result = new ArrayList<>();
        InputStream input = new FileInputStream(xml);
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(input, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only start tags count, and the name is cut after its last colon, so "opf:item"
                // matches "item".
                if (event != XmlPullParser.START_TAG || !parser.getName().replaceFirst("^.*:", "").equals(name)) continue;
                // Each slot lines up with its attribute name; an attribute the element lacks stays
                // null.
                String[] values = new String[attributes.length];
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    for (int j = 0; j < attributes.length; j++) {
                        if (parser.getAttributeName(i).equals(attributes[j])) values[j] = parser.getAttributeValue(i);
                    }
                }
                result.add(values);
            }
        } finally {
            // Closed even when parsing throws, and the exception still reaches the caller.
            input.close();
        }
        return result;
    }

    /**
     * Loads the book on a worker thread and shows download percentages in the status text through
     * publishProgress.
     */
    private class OpenBook extends AsyncTask<Void, Integer, List<File>> implements FileDownloader.FileDownloaderListener {
        private final FileDownloader downloader;

        OpenBook(FileDownloader downloader) {
            this.downloader = downloader;
        }

        @Override
        protected List<File> doInBackground(Void... voids) {
            try {
                File book = downloader.getFileFromStorage();
                if (book == null) {
                    // The listener is attached only when a download is needed, so percentages
                    // appear only then.
                    downloader.setFileDownloaderListener(this);
                    book = downloader.downloadFile();
                }
                if (book == null) return null;
                // The unzip folder is the book's path plus "_unzipped". A container.xml already
                // there marks an earlier unzip, which is reused.
                File bookDir = new File(book.getPath() + "_unzipped");
                if (!new File(bookDir, "META-INF/container.xml").exists()) {
                    ZipUtil.unzipAll(book, bookDir);
                }
                return readSpine(bookDir);
            } catch (Exception e) {
                Log.e("EPubViewerActivity", "Cannot open the book: " + e);
                return null;
            }
        }

        @Override
        public void onPercentProgress(int percent) {
            // publishProgress hands the value to onProgressUpdate on the main thread, where status
            // can be changed.
            publishProgress(percent);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            status.setText(values[0] + " %");
        }

        @Override
        protected void onPostExecute(List<File> result) {
            // An empty spine counts as a failure, since there would be no page to show.
            if (result == null || result.isEmpty()) {
                showError();
                return;
            }
            // The list is replaced before showPage, whose button states and range check read its
            // size.
            pages = result;
            showPage(0);
        }
    }
}
