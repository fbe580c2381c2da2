/*
 * Downloads one URL to local storage on a background thread, holding a partial wake lock for the
 * whole transfer. With position -1 and isPDF false, the file is named after the video id;
 * otherwise it is named after the resource at that index in getResourcesWithoutZipType.
 * doInBackground returns an error string on failure. On success it returns that resource id, or
 * null for the video itself. onPostExecute tells error from success by comparing against those
 * values. Progress and lifecycle events go to an optional DownloadCallback, and the task removes
 * itself from LVATabUtilities.videoDownloadTasks when it finishes.
 */
package com.brideno.core.details_video;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.helper.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoDownloadTask extends AsyncTask<String, Integer, String> {
	/**
	 * Set in doInBackground to the video id for VHX sources and to the requested URL otherwise.
	 */
	public String urlBeingDownloaded;
	public Video video;
	private boolean isPDF;
    private DownloadCallback downloadCallback;
    private int position;
    /**
     * Highest percentage seen, used only to decide what to log.
     */
    private int progress = 0;

	/**
	 * A position of -1 selects the video file; any other value indexes the resource list.
	 */
	public VideoDownloadTask(Video video, boolean isPDF, int position) {
		super();
		this.video = video;
		this.isPDF = isPDF;
        this.position = position;
	}

    /**
     * Must be called before execute() for startDownload to be reached in onPreExecute.
     */
    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

	@Override
	protected String doInBackground(String... url) {
		// take CPU lock to prevent CPU from going off if the user
		// presses the power button during download
		PowerManager powerManager = (PowerManager) LVATabUtilities.context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
				.getName());
		// Released in the finally block, so every return path gives the lock back.
		mWakeLock.acquire();

		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;

		try {
			Log.e("BRIDENO", "VideoDownloadTask doInBackground("+url[0]+")");
			URL _url = new URL(url[0]);
			if (video.getDataSource().equals("VHX")) {
				urlBeingDownloaded = video.getVideoId();
			} else
				urlBeingDownloaded = url[0];
			connection = (HttpURLConnection) _url.openConnection();

			connection.connect();

		    // Waits two seconds on the background thread before reading the response code.
		    Thread.sleep(2000);
			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();

			// this will be useful to display download percentage
			// might be -1: server did not report the length
			int fileLength = connection.getContentLength();
			// download the file
			input = connection.getInputStream();
			// Stored even when it is -1 because the server sent no length.
			video.setFileSize(fileLength);

			// The target directory is created if missing, and the file takes the id as its name.
			if (!isPDF && position == -1) {
				// Creating a new directory for saving Videos

				String s = Config.getPathStorageDownloadedVideos(video.getVideoId());
				File f = new File(s);
				if (!f.exists())
					f.mkdirs();
				output = new FileOutputStream(f + "/" + video.getVideoId());
				Log.e("BRIDENO","Saving to filename is video - " + video.getVideoId());
			} else {
				String s = Config.getPathStorageDownloadedVideos(video.getResourcesWithoutZipType().get(position).getResourceId());
				File f = new File(s);
				if (!f.exists())
					f.mkdirs();
				output = new FileOutputStream(f + "/" + video.getResourcesWithoutZipType().get(position).getResourceId());
				Log.e("BRIDENO","Saving to filename is PDF - " + video.getResourcesWithoutZipType().get(position).getResourceId());
			}

			// Reads in 4 KB chunks until end of stream, or stops early once the task is cancelled.
			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				if(isCancelled()) {
					break;
				}
				total += count;
				// publishing the progress....
				if (fileLength > 0) // only if total length is known
					publishProgress((int) ((float) total / fileLength * 100.0F));
				output.write(data, 0, count);
			}
		} catch (Exception e) {
			// The exception text becomes the result that onPostExecute inspects, for example for
			// "No space".
			return e.toString();
		} finally {
			// An IOException while closing is ignored so that disconnect and lock release still
			// run.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();

			mWakeLock.release();
		}

        // Success values: the resource id for a resource download, null for the video file.
        if (position != -1) {
            return video.getResourcesWithoutZipType().get(position).getResourceId();
        }
        return null;
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.e("BRIDENO", "VideoDownloadTask PreExecute");
		if (downloadCallback != null) {
			downloadCallback.startDownload();
		}
	}

    @Override
    protected void onProgressUpdate(final Integer... values) {
        super.onProgressUpdate(values);
        // Only increases are logged, but the callback receives every value.
        if (values[0] > progress) {
            Log.e("BRIDENO", "Progress - " + values[0]);
            progress = values[0];
        }

        // Updates that arrive after cancellation are not forwarded.
        if (downloadCallback != null && !isCancelled()) {
            downloadCallback.downloadProgress(values[0], video.getVideoId());
        }
    }

	@Override
	protected void onPostExecute(String result) {
		try {

			// A result counts as an error when it is non-null and either this is the video file
			// (which succeeds with null) or it differs from the expected resource id.
			if (result != null && (position == -1 || !result.equals(video.getResourcesWithoutZipType().get(position).getResourceId()))){
				Log.d("BRIDENO", "LVAGridViewTab4 Download error: " + result);
				// Only out-of-space errors get a dialog, and only while the activity is not
				// finishing; other errors are just logged.
				if (result.contains("No space")){
					if (!LVATabUtilities.mainActivity.isFinishing()) {
                        new AlertDialog.Builder(LVATabUtilities.mainActivity, R.style.FullScreenDialogStyle)
                                .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.download_error)))
                                .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_space_left_on_device)))
                                .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {}
                                }).show();
                    }
				}
			}else{
                Toast.makeText(LVATabUtilities.context, LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.download_complete)),Toast.LENGTH_LONG).show();
                Utilities.reloadDownloadFragment();
			}



			// The task is removed from the tracking map on both error and success, before the
			// callback receives the raw result.
			LVATabUtilities.videoDownloadTasks.remove(video.getVideoId());

            if (downloadCallback != null) {
                downloadCallback.complete(result);
            }

		} catch (Exception e) {
			// Any exception here is printed and swallowed, which can skip the removal and the
			// complete callback.
			e.printStackTrace();
		}

	}
}
