/*
 * Singleton that downloads MP3 files in the background into an "mp3" folder under the app's files
 * directory, one file per sourceId. It keeps two maps keyed by sourceId: the running download
 * tasks and the layout currently showing each id's state. Tasks look up their layout at every
 * callback, so a layout attached later with setLayout still receives progress. A task leaves the
 * task map when it finishes or fails, and cancelDownload removes it and deletes its file.
 */
package com.brideno.audio;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class Mp3Downloader {
    private final static String TAG = "Mp3Downloader";
    private final static String dir = "mp3";
    private Map<String, DownloadFileAsync> downloadFileAsyncs = new ArrayMap<>();
    private Map<String, DownloadMp3Layout> downloadMp3LayoutMap = new ArrayMap<>();

    private static Mp3Downloader instance;

    public static Mp3Downloader getInstance() {
        if (instance == null) {
            instance = new Mp3Downloader();
        }
        return instance;
    }

    /**
     * Linear scan over running task ids; true means a download for this id is still tracked.
     */
    public boolean isLoadingResourceId(String id) {
        for (String s : downloadFileAsyncs.keySet())
            if (s.equals(id))
                return true;

        return false;

    }

    private Mp3Downloader() {
    }

    /**
     * Any earlier layout for the same id is replaced. The layout then immediately shows the id's
     * current state.
     */
    public void setLayout(DownloadMp3Layout layout, String sourceId) {
        Log.d(TAG, "setLayout: " + sourceId);
        if (downloadMp3LayoutMap.get(sourceId) == null)
            downloadMp3LayoutMap.put(sourceId, layout);
        else {
            downloadMp3LayoutMap.remove(sourceId);
            downloadMp3LayoutMap.put(sourceId, layout);
        }

        updateStatusLayout(layout, sourceId);

    }

    /**
     * The target file already exists while a download runs, because getRealFile creates it. A
     * tracked task therefore takes precedence, and only a file with no running task counts as
     * completed.
     */
    private void updateStatusLayout(DownloadMp3Layout layout, String sourceId) {
        DownloadFileAsync downloadFileAsync = downloadFileAsyncs.get(sourceId);
        if (getDownloadedMp3(sourceId).exists() && downloadFileAsync == null) {
            layout.updateCompleted();
        } else if (downloadFileAsync != null)
            layout.updateDownloading();
        else
            layout.updatePending();

    }

    public void deleteCurrentFile(String sourceId) {
        File currentFile = getDownloadedMp3(sourceId);
        if (currentFile.exists()) {
            currentFile.delete();
        }
    }

    @NonNull
    public static File getDownloadedMp3(String sourceId) {
        // For sourceId "42" this gives <filesDir>/mp3/42.mp3, the same path getRealFile writes to.
        // It does not create anything.
        return new File(LVATabUtilities.context.getFilesDir() + "/" + dir + "/" + sourceId + ".mp3");
    }

    /**
     * executeOnExecutor runs onPreExecute on the calling thread before the task is put in the map.
     * Tasks run in parallel on the shared thread pool.
     */
    public void startDownload(final String sourceId, String url, String title) {
        Log.d(TAG, "startDownload: " + sourceId);
        DownloadFileAsync downloadFileAsync = new DownloadFileAsync(sourceId, title);
        downloadFileAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        downloadFileAsyncs.put(sourceId, downloadFileAsync);
    }

    /**
     * Interrupts the task if it is still running, stops tracking it, and deletes any partial file.
     */
    public void cancelDownload(String sourceId) {
        DownloadFileAsync downloadFileAsync = downloadFileAsyncs.get(sourceId);
        if (downloadFileAsync != null) {
            if (!downloadFileAsync.isCancelled())
                downloadFileAsync.cancel(true);
            downloadFileAsyncs.remove(sourceId);
            deleteCurrentFile(sourceId);
        }
    }


    class DownloadFileAsync extends AsyncTask<String, Integer, String> {
        String title;
        String sourceId;
        /**
         * Set in the background thread on any error and read in onPostExecute to choose between
         * the failure and success paths.
         */
        boolean failed;

        DownloadFileAsync(String sourceId, String title) {
            this.title = title;
            this.sourceId = sourceId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows 10 at once; onProgressUpdate ignores values of 10 or below, so the bar never
            // drops back under this start.
            if (getLayout() != null)
                getLayout().updatePercentProgressBar(10);
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            URLConnection conexion = null;
            try {

                URL url = new URL(aurl[0]);
                conexion = url.openConnection();
                conexion.connect();


                // Taken from the response; it is used only to compute the percentage.
                int lengthOfFile = conexion.getContentLength();


                // The body is read through a second stream opened from the URL, not from conexion.
                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(getRealFile(sourceId + ".mp3"));

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // Checked once per 1024-byte chunk, so cancel(true) turns into an IOException.
                    // The catch block treats it as a failure and deletes the partial file.
                    if (isCancelled())
                        throw new IOException("Download cancelled");
                    total += count;

                    // For 512000 of 1024000 bytes this is 50. If the length is unknown, the values
                    // fall below 10 and are dropped by onProgressUpdate.
                    publishProgress((int) ((float) total / lengthOfFile * 100.0F));
                    output.write(data, 0, count);
                }

                output.flush();


                output.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                File file = getRealFile(sourceId + ".mp3");
                if (file != null)
                    try {
                        file.delete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            } finally {
                // Closing again after a successful close is harmless, and this also releases the
                // streams on the failure path. Only HTTP connections are disconnected.
                try {
                    if (output != null) output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (input != null) input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conexion instanceof HttpURLConnection)
                    ((HttpURLConnection) conexion).disconnect();
            }
            return null;

        }

        /**
         * Creates the folder and an empty file if needed, and returns null if either step fails. A
         * null result makes the FileOutputStream constructor throw, which counts as a failed
         * download.
         */
        private File getRealFile(String id) {
            File file = new File(LVATabUtilities.context.getFilesDir() + "/" + dir);
            boolean isOkFolder = true;
            if (!file.exists()) {
                isOkFolder = file.mkdirs();
            }

            if (isOkFolder) {
                File currentMp3 = new File(file, id);
                boolean isOkFileExists = true;
                if (!currentMp3.exists())
                    try {
                        isOkFileExists = currentMp3.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        isOkFileExists = false;
                    }
                if (isOkFileExists)
                    return currentMp3;
            }
            return null;

        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            Log.d("ANDRO_ASYNC", "" + progress[0]);
            if (getLayout() != null && progress[0] > 10)
                getLayout().updatePercentProgressBar(progress[0]);
        }

        @Override
        protected void onPostExecute(String unused) {
            // On failure the task stops being tracked and its layout returns to the pending state,
            // with no toast.
            if (failed) {
                downloadFileAsyncs.remove(sourceId);
                if (getLayout() != null)
                    getLayout().updatePending();
                return;
            }
            if (getLayout() != null)
                getLayout().updateCompleted();
            // Success shows a short toast with the localized completion text and the title on its
            // own line, centred when the message TextView can be found.
            Toast toast = Toast.makeText(LVATabUtilities.context, LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.download_complete)) + "\n" + title, Toast.LENGTH_SHORT);
            TextView v = toast.getView().findViewById(android.R.id.message);
            if (v != null) v.setGravity(Gravity.CENTER);
            toast.show();
            downloadFileAsyncs.remove(sourceId);
        }

        /**
         * Looked up on every call, so a replaced or cleared layout takes effect for updates
         * already in flight.
         */
        private DownloadMp3Layout getLayout() {
            return downloadMp3LayoutMap.get(sourceId);
        }
    }

    /**
     * Running downloads continue but update no view until a layout is registered again with
     * setLayout.
     */
    public void resetLayout() {

        downloadMp3LayoutMap.clear();
    }
}
