/*
 * Shows a PDF inside the activity, taken either from a file path in the launching intent or from a
 * document that is reused from local storage or downloaded first. Launching goes through one of
 * two static helpers that set intent extras. onCreate reads those extras and then renders at once,
 * starts a background DownloadFile task, or shows an error dialog. DownloadFile wraps a
 * FileDownloader, relays its percent progress to the loading label and hands the resulting file to
 * setupPdf. Pause and resume are forwarded to the downloader, and a render requested while it is
 * paused is deferred through a flag until onResume.
 */
package com.brideno.masterproject;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Video;
import com.brideno.helper.Config;
import com.brideno.helper.FileDownloader;
import com.brideno.helper.GetPropertiesApp;

import java.io.File;

public class PDFViewerActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra keys. A non-empty path extra takes priority in onCreate, and the id and URL
     * extras are read only when it is empty.
     */
    public static final String VIDEO_ID             = "video_id";
    public static final String URL_DOWNLOAD_PDF_FILE= "url_download_pdf_file";
    public static final String PATH_EXISTED_FILE    = "path_existed_file";
    private TextView percentLoading;
    private DownloadFile downloadFile;
    private ImageView icShare;
    /**
     * Set by setupPdf when the downloader reports paused, so that onResume renders the stored file
     * once the activity is back in the foreground; onResume clears it before rendering.
     */
    private boolean isWaitingForegroundToSetUpPDF   = false;

    /**
     * Opens the PDF viewer, which downloads the PDF document (or uses the locally cached copy) and displays it.
     *
     * @param activity
     * @param documentId The id of the PDF document, also used for its local storage path
     * @param documentUrl The document's URL on the server
     */
    public static void openPDFViewerWithIntentAutoDownload(Activity activity, String documentId, String documentUrl){
        // No path extra is set, so onCreate takes the download branch, which reuses a stored copy
        // when FileDownloader finds one.
        Intent intent = new Intent(activity, PDFViewerActivity.class);

        intent.putExtra(URL_DOWNLOAD_PDF_FILE, documentUrl);
        intent.putExtra(VIDEO_ID, documentId);

        activity.startActivity(intent);
    }

    /**
     * Opens the PDF viewer with a PDF file that already exists on the device.
     *
     * @param activity
     * @param pathExistedFile
     */
    public static void openPDRViewerWithIntentExistFile(Activity activity, @NonNull String pathExistedFile){
        // Only the path extra is set; if no file exists at that path, onCreate shows an error
        // dialog instead of the viewer.
        Intent intent = new Intent(activity, PDFViewerActivity.class);

        intent.putExtra(PATH_EXISTED_FILE, pathExistedFile);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf_viewer);
        // Must run before any setupPdf call, because setupPdf makes the share icon visible through
        // the icShare field assigned here.
        setupToolbar();

        percentLoading = findViewById(R.id.percent_loading);

        //If PDF is downloaded
        if(getIntent() != null){
            // In this branch downloadFile stays null, so the share button does nothing and the
            // pause, resume and destroy hooks skip the downloader.
            String pathExistedFile = getIntent().getStringExtra(PATH_EXISTED_FILE);
            if(!TextUtils.isEmpty(pathExistedFile)){
                File file = new File(pathExistedFile);
                if(file.exists()){
                    setupPdf(file);
                }
                else{
                    // The 5 is passed as the builder's theme argument as it stands. The dialog
                    // only dismisses itself and leaves the activity open.
                    new AlertDialog.Builder(this, 5)
                            .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.cant_open_pdf)))
                            .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again)))
                            .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }

            //If PDF is not downloaded
            else{
                String videoId = getIntent().getStringExtra(VIDEO_ID);
                String url = getIntent().getStringExtra(URL_DOWNLOAD_PDF_FILE);

                Log.e("PDF", "onCreate: " + url);
                // Both extras must be non-empty, with null counting as empty, or the error dialog
                // below is shown.
                if(!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(url) && url.length() > 0)
                {
                    // The task object is created even when a stored copy exists, because onClick
                    // shares its getExistedFile and onPause and onResume call into it.
                    downloadFile = new DownloadFile(new FileDownloader(videoId, url, Config.getPathStorageDownloadedPdf(videoId)));

                    //Exist file
                    if(downloadFile.isExistedFile())
                    {
                        // The task is never executed on this path, so isCancelled stays false and
                        // onPause and onResume still forward to the downloader.
                        setupPdf(downloadFile.getExistedFile());
                    }
                    //Need to download
                    else
                    {
                        // Shows the loading view and starts the task; the file, or null on
                        // failure, arrives in onPostExecute.
                        downloadPdf();
                    }
                }
                else
                {
                    new AlertDialog.Builder(this, 5)
                            .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.cant_open_pdf)))
                            .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again)))
                            .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // This pauses the FileDownloader, not the AsyncTask itself; a render requested while
        // paused is held back by setupPdf.
        if(downloadFile != null && !downloadFile.isCancelled()) {

            downloadFile.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(downloadFile == null){
            return;
        }

        if(!downloadFile.isCancelled()) {

            downloadFile.onResume();
        }

        // The downloader is resumed first, then a render deferred by setupPdf is carried out with
        // the file FileDownloader finds in storage rather than the file the task returned.
        if(isWaitingForegroundToSetUpPDF){

            isWaitingForegroundToSetUpPDF = false;
            File fileExisted = downloadFile.getExistedFile();
            setupPdf(fileExisted);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no render or dialog
        // is attempted after destruction.
        if(downloadFile != null && !downloadFile.isCancelled()){
            downloadFile.cancel(true);
        }

    }

    private void setupPdf(File file){

        // While the downloader reports paused, rendering is deferred and the flag makes onResume
        // call this again. When downloadFile is null, as on the path-extra route, the file is
        // rendered at once.
        if(downloadFile != null && downloadFile.isPause()){

            isWaitingForegroundToSetUpPDF = true;
            return;
        }

        hideLoading();
        // Sharing is offered only once a document is on screen.
        icShare.setVisibility(View.VISIBLE);

        PDFView pdfView = findViewById(R.id.pdfView);
        pdfView.setVisibility(View.VISIBLE);
        // Renders from page 0 with vertical scrolling, no password, no scroll handle and
        // annotation rendering turned off.
        pdfView.fromFile(file)
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                .spacing(0) // in dp
                .load();
    }

    private void downloadPdf(){

        showLoading();
        // An AsyncTask can be executed only once, and a second call throws IllegalStateException;
        // onCreate is the only caller.
        downloadFile.execute();


    }

    private void setupToolbar() {

        ConstraintLayout toolbar = findViewById(R.id.toolbar);
        ImageView ic_back = toolbar.findViewById(R.id.ic_back);
        ImageView navBarImageView = toolbar.findViewById(R.id.title_image);
        icShare = toolbar.findViewById(R.id.ic_share);
        icShare.setVisibility(View.GONE);

        //Coloring navbar.
        ic_back.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        icShare.setColorFilter(GetPropertiesApp.getNavBarHighlight());

        //Sets up the title image of the NavBar
        if (LVATabUtilities.appProperties.get("NavBarTitleImage") != null && !LVATabUtilities.appProperties.get("NavBarTitleImage").equals("")) {

            Log.e("BRIDENO","Displaying NavBarTitleImage!");
            // For the Pivotshare data source the property string goes straight to Glide. Otherwise
            // the text before the first dot is looked up as a drawable name, so "logo.png" loads
            // drawable "logo".
            if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                Glide.with(LVATabUtilities.context).load(LVATabUtilities.appProperties.get("NavBarTitleImage")).fitCenter().into(navBarImageView);
            } else {
                Glide.with(this).load(LVATabUtilities.mainActivity.getResources().getIdentifier(LVATabUtilities.appProperties.get("NavBarTitleImage").split("\\.")[0], "drawable", LVATabUtilities.context.getPackageName())).into(navBarImageView);
            }
        }

        String statusBarHexColor = LVATabUtilities.getAppProperty("NavBarBackgroundHEX");

        // -1 marks "no valid color". A missing property gives "#null", which parseColor rejects,
        // so -1 is kept. -1 is also opaque white, so a configured FFFFFF takes the same fallback
        // on the toolbar.
        int colorInt = -1;

        try
        {
            colorInt = Color.parseColor("#" + statusBarHexColor);
        }
        catch(IllegalArgumentException iae)
        {
            // keep the default color
        }

        // The status bar receives colorInt even when it is still -1, while the toolbar below
        // substitutes R.color.background.
        LVATabUtilities.setStatusBarColor(this, colorInt);

        toolbar.setBackgroundColor(colorInt == -1 ? getResources().getColor(R.color.background) : colorInt);

        ic_back.setOnClickListener(this);
        icShare.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_back:
                finish();
                break;

            case R.id.ic_share:
                // On the path-extra route there is no task, so sharing does nothing.
                if(downloadFile == null) {
                    break;
                }
                // The URI comes from the FileProvider whose authority is
                // R.string.authorities_provider, and getUriForFile throws if the file lies outside
                // the paths that provider exposes.
                Uri uriPath = FileProvider.getUriForFile(this, getString(R.string.authorities_provider), downloadFile.getExistedFile());
                final Intent intent = new Intent(Intent.ACTION_SEND);

                // The chooser opens only while FileDownloader still finds the stored file. The
                // grant flags let the receiving app read the content URI.
                if(downloadFile.isExistedFile()) {
                    intent.setType("application/pdf");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uriPath);
                    startActivity(Intent.createChooser(intent, "Share File"));
                }
                break;
        }
    }

    private void showLoading(){
        findViewById(R.id.content_loading).setVisibility(View.VISIBLE);

        ImageView thumbnail = findViewById(R.id.thumbnail);
        // The thumbnail appears only when the layout has one and the id extra matches an entry in
        // LVATabUtilities.vidAppVideos; its "medium" thumbnail is loaded.
        if(thumbnail != null && getIntent() != null){

            String videoId = getIntent().getStringExtra(VIDEO_ID);
            if(videoId != null){
                Video video = LVATabUtilities.vidAppVideos.get(videoId);

                if(video != null){

                    Glide.with(LVATabUtilities.context).load(video.getThumbnailURI("medium")).into(thumbnail);
                }

            }
        }
    }

    private void hideLoading(){

        findViewById(R.id.content_loading).setVisibility(View.GONE);

    }

    // Downloads the PDF in the background
    private class DownloadFile extends AsyncTask<String, Integer, File> implements FileDownloader.FileDownloaderListener {

        /**
         * Holds the storage path and the transfer; every query and pause call below delegates to
         * it.
         */
        private FileDownloader downloader;

        DownloadFile(FileDownloader downloader)
        {
            this.downloader = downloader;
        }

        void onPause()
        {
            downloader.pause();
        }

        void onResume()
        {
            downloader.resume();
        }

        boolean isPause(){
           return downloader.isPause();
        }

        boolean isExistedFile(){
            // Both existence helpers ask the downloader on each call, so they reflect storage at
            // that moment, not the task's returned file.
            return downloader.getFileFromStorage() != null;
        }

        File getExistedFile(){
            return downloader.getFileFromStorage();
        }

        @Override
        protected File doInBackground(String... strings) {

            // publishProgress in onPercentProgress carries each value to onProgressUpdate on the
            // UI thread.
            downloader.setFileDownloaderListener(this);

            // A null result means failure and leads to the error dialog in onPostExecute.
            File file = downloader.downloadFile();

            return file;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // For example, a progress value of 42 is shown as "42 %".
            percentLoading.setText(values[0].toString() + " %");
        }

        @Override
        protected void onPostExecute(File file) {

            if(file != null)
            {
                setupPdf(file);
            }
            else
            {
                // Skipped while the activity is finishing, so no dialog is attached to a closing
                // window.
                if(!isFinishing()){
                    new AlertDialog.Builder(PDFViewerActivity.this, 5)
                            .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.cant_open_pdf)))
                            .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again)))
                            .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        }

        @Override
        public void onPercentProgress(int percent) {

            publishProgress(percent);
        }
    }
}
