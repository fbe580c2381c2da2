/*
 * Downloads one URL over HttpURLConnection into a ".part" file beside the target and renames it
 * onto the target name at the end, so the target exists only when complete. A pause flag guarded
 * by the object's monitor blocks the reading loop between chunks until resume() wakes it; because
 * downloadFile blocks its caller, pause and resume take effect from another thread. The optional
 * listener gets percent progress on the downloading thread.
 */
package com.brideno.helper;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into destDirPath, named by the last path segment of its url. The transfer
 * blocks the calling thread, and waits while paused. The file appears under its name only once
 * it is complete.
 */
public class FileDownloader {
    private final String id;
    private final String url;
    private final File file;
    private FileDownloaderListener fileDownloaderListener;
    private boolean pause = false;

    public FileDownloader(String id, String url, String destDirPath) {
        this.id = id;
        this.url = url;
        // split drops trailing empty strings, so both ".../x.pdf" and ".../x.pdf/" name the file
        // x.pdf; a query string stays part of the name.
        String[] segments = url.split("/");
        this.file = new File(destDirPath, segments[segments.length - 1]);
    }

    public void setFileDownloaderListener(FileDownloaderListener fileDownloaderListener) {
        this.fileDownloaderListener = fileDownloaderListener;
    }

    public File getFileFromStorage() {
        return file.exists() ? file : null;
    }

    public synchronized void pause() {
        pause = true;
    }

    public synchronized void resume() {
        pause = false;
        notifyAll();
    }

    public synchronized boolean isPause() {
        return pause;
    }

    private synchronized void waitWhilePaused() throws InterruptedException {
        // Looping on the flag makes a wakeup while still paused wait again; resume clears the flag
        // before notifyAll.
        while (pause) {
            wait();
        }
    }

    /**
     * Returns the downloaded file, or null when the download fails.
     */
    public File downloadFile() {
        // Writing to a sibling ".part" file keeps getFileFromStorage from returning a half-written
        // download.
        File partFile = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 returns null before any file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("FileDownloader", id + ": HTTP " + connection.getResponseCode() + " for " + url);
                return null;
            }
            // This is -1 when the server sends no length, and progress is then not reported.
            long length = connection.getContentLength();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(partFile);
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int count;
                while ((count = input.read(buffer)) != -1) {
                    // Checking between a read and its write means a pause holds at most one
                    // 8192-byte buffer while the connection stays open.
                    waitWhilePaused();
                    output.write(buffer, 0, count);
                    total += count;
                    if (length > 0 && fileDownloaderListener != null) {
                        // For example 4096 of 16384 bytes reports 25; the multiplication is done
                        // in long so large files do not overflow.
                        fileDownloaderListener.onPercentProgress((int) (total * 100 / length));
                    }
                }
            } finally {
                output.close();
                input.close();
            }
            // Only here does the file take its final name; if the rename fails the result is null.
            return partFile.renameTo(file) ? file : null;
        } catch (Exception e) {
            Log.e("FileDownloader", id + ": " + e);
            // Any failure, including an interrupted wait while paused, removes the partial file.
            partFile.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface FileDownloaderListener {
        void onPercentProgress(int percent);
    }
}
