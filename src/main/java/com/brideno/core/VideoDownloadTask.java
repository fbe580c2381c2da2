/*
 * Downloads a video's file over HTTP in the background into the app's private files directory,
 * named by the video id, holding a partial wake lock until the work ends. onPreExecute shows the
 * preview progress bar, hides the title and running time and turns the round button into a cancel
 * button. Progress percentages published by the read loop reach the screen only while this task's
 * URL matches the download URL of the video currently shown. The background work returns null on
 * success or cancellation and an error message otherwise, which onPostExecute turns into a toast
 * or a no-space dialog before rebuilding the current page.
 */
package com.brideno.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The constructor's context is not stored; the task reads the shared context and activity held by
 * LVATabUtilities.
 */
class VideoDownloadTask extends AsyncTask<String, Integer, String> {

    public VideoDownloadTask(Context context) {

    }

    /**
     * Set from the first argument just before connecting, and compared in onProgressUpdate and
     * cancelVideoDownload against the URL built from the displayed video.
     */
    public String urlBeingDownloaded;
    /**
     * Highest percentage seen so far, kept only to log each new maximum once.
     */
    private int progress = 0;
    // The video shown when the download was asked for; the screen may show another by the time it runs.
    private final Video video = VideoDetailScreen.video;

    @Override
    protected String doInBackground(String... sUrl) {
        PowerManager pm = (PowerManager) LVATabUtilities.context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // The lock is released in the outer finally, so every return path, including errors and
        // cancellation, lets the device sleep again.
        wl.acquire();

        try {
            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;
            try {
                Log.d("BRIDENO", "VideoDetailScreen doInBackground(" + sUrl[0] + ")");
                URL url = new URL(sUrl[0]);
                urlBeingDownloaded = sUrl[0];
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // The returned text reaches onPostExecute, where only messages containing "No
                    // space" raise a dialog; other errors are only logged.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                // May record -1 when the server sends no length.
                video.setFileSize(fileLength);
                output = new FileOutputStream(LVATabUtilities.context.getFilesDir() + "/" +  video.getVideoId());
                Log.e("BRIDENO", "Saving to filename - " + video.getVideoId());
                // The file is copied in 4096-byte chunks; count is the number of bytes each read
                // filled, which can be fewer than 4096.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        // Cancellation is checked once per chunk, so cancel(true) stops the copy
                        // at the next read; a cancelled AsyncTask calls onCancelled instead of
                        // onPostExecute, so no toast or dialog follows.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) ((float) total / fileLength * 100.0F));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception, including a write failing on a full disk, becomes its toString
                // text as the task result.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
        } finally {
            wl.release();
        }
        // Null marks success for onPostExecute.
        return null;
    }

    /**
     * Makes the video title and running time text invisible.
     */
    public void hideVideoTitleAndRunningTime() {
        TextView runningTimeTV = (TextView) LVATabUtilities.mainActivity.findViewById(R.id.fullScreenPreviewRunningTime);
        runningTimeTV.setTextColor(Color.TRANSPARENT);

        TextView videoTitleTV = (TextView) LVATabUtilities.mainActivity.findViewById(R.id.fullScreenPreviewVideoTitle);
        videoTitleTV.setTextColor(Color.TRANSPARENT);
    }

    /**
     * Cancels every task in VideoDetailScreen's list whose URL matches the displayed video's
     * download URL, turned into its https form with "&download=1" appended, then deletes that
     * video and reattaches the current pager page.
     */
    public static void cancelVideoDownload() {

        Log.e("BRIDENO", "CANCEL VIDEO DOWNLOADED");

        for ( int i = 0; i < VideoDetailScreen.videoDownloadTasks.size(); i++ ) {

            // The URL is rebuilt the same way as in onProgressUpdate, so only tasks for the
            // displayed video are cancelled; others keep running.
            if ( VideoDetailScreen.videoDownloadTasks.get(i).urlBeingDownloaded.equals((VideoDetailScreen.video.getDownloadFileUrl() + "&download=1").replace("http:", "https:")) ) {
                VideoDetailScreen.videoDownloadTasks.get(i).cancel(true);
            }
        }

        VideoDetailScreen.video.deleteVideo(LVATabUtilities.context);
        LVATabUtilities.detachAndAttachFragment(LVATabUtilities.viewPager.getCurrentItem());
    }

    public void changeRoundButtonToCancelButton() {

        ViewGroup baseRelativeLayut = (ViewGroup) LVATabUtilities.mainActivity.findViewById(R.id.titleRunningTimeAndButtonsRL);
        ImageButton roundButton = (ImageButton) baseRelativeLayut.findViewWithTag("RoundButton");
        Glide.with(LVATabUtilities.context).load(R.drawable.delete_filled).into(roundButton);

        // Padding is a quarter of the button's layout width on every side, so a 120-pixel button
        // gets 30 pixels each way and 60 pixels for the icon.
        int padding = roundButton.getLayoutParams().width / 4;

        roundButton.setPadding(padding, padding, padding, padding);

        // Pressing the button now cancels the download instead of its earlier action.
        roundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelVideoDownload();
            }
        });
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.e("BRIDENO", "VideoDetailScreen DownloadTask PreExecute");

        ProgressBar progressBar = (ProgressBar)LVATabUtilities.mainActivity.findViewById(R.id.fullScreenPreviewProgressBar);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        progressBar.setProgress(0);
        hideVideoTitleAndRunningTime();
        changeRoundButtonToCancelButton();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        // Only the log and the stored maximum depend on this check; the bar below is set to each
        // published value.
        if (progress[0] > this.progress) {
            Log.e("BRIDENO", "Progress - " + progress[0]);
            this.progress = progress[0];
        }

        // Guards against drawing this task's progress over a different video the screen now shows.
        if ( urlBeingDownloaded.equals((VideoDetailScreen.video.getDownloadFileUrl() + "&download=1").replace("http:", "https:")) ) {
            try {
                if ( !this.isCancelled() ) {
                    ProgressBar progressBar = (ProgressBar) LVATabUtilities.mainActivity.findViewById(R.id.fullScreenPreviewProgressBar);
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    progressBar.setProgress(progress[0]);
                    hideVideoTitleAndRunningTime();
                    // Reapplied on each update, presumably because the screen may have been
                    // rebuilt since onPreExecute.
                    changeRoundButtonToCancelButton();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    protected void onPostExecute(String result) {

        try {
            if (result != null) {
                Log.d("BRIDENO", "LVAGridViewTab4 Download error: " + result);
                if (result.contains("No space")) {

                    // A dialog cannot be shown for an activity that is finishing, so the error is
                    // then only logged.
                    if ( !LVATabUtilities.mainActivity.isFinishing() ) {
                        new AlertDialog.Builder(LVATabUtilities.mainActivity, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.download_error)))
                                .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_space_left_on_device)))
                                .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }

                }
            }
            else
                Toast.makeText(LVATabUtilities.context, LVATabUtilities.getLocalizedString("Download complete!"), Toast.LENGTH_LONG).show();

            // Runs after both success and failure so the current page is rebuilt with the video's
            // new state.
            LVATabUtilities.detachAndAttachFragment(LVATabUtilities.viewPager.getCurrentItem());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
