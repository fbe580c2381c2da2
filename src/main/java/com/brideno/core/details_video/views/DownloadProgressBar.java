/*
 * Turns the inherited download layout into a per-item download control that starts, cancels and
 * deletes files and shows their progress. A click looks up the item by the view's source id in the
 * shared item map. Downloads are registered in a shared task map under the item's video id so a
 * later cancel can find them. The task then reports back through the callback methods, which
 * update the view's states.
 */
package com.brideno.core.details_video.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brideno.audio.DownloadMp3Layout;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.details_video.DownloadCallback;
import com.brideno.core.details_video.VideoDownloadTask;
import com.brideno.helper.Config;
import com.brideno.masterproject.PDFViewerActivity;

public class DownloadProgressBar extends DownloadMp3Layout implements View.OnClickListener, DownloadCallback {

    /**
     * Set on every click and read later by complete(), so completion is judged against the item
     * last clicked.
     */
    private Video video;
    private ImageView btnDownload, btnDelete;

    public DownloadProgressBar(Context context) {
        super(context);
        init();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Both buttons come from the parent layout; clearing the color filter drops any tint so the
     * loaded icons show in their own colors.
     */
    private void init() {
        btnDownload = getBtnDownloadMp3();
        Glide.with(LVATabUtilities.context).load(R.drawable.icon_download_new).into(btnDownload);
        btnDownload.clearColorFilter();
        btnDownload.setOnClickListener(this);

        btnDelete = getBtnDeleteMp3();
        Glide.with(LVATabUtilities.context).load(R.drawable.icon_delete_download).into(btnDelete);
        btnDelete.setPadding(16, 18, 16, 18);
        btnDelete.clearColorFilter();
        btnDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The item is looked up again on each click, so it matches whatever source id the view
        // holds at that moment.
        video = LVATabUtilities.vidAppVideos.get(getSourceId());
        switch (v.getId()) {
            case R.id.img_download_icon:
                // When offline, only an alert is shown and the branch exits before the view state
                // changes.
                if (!LVATabUtilities.isConnected()) {
                    new AlertDialog.Builder(LVATabUtilities.mainActivity, 5)
                            .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_internet_connection)))
                            .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again)))
                            .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .show();
                    break;
                }

                // The view moves to downloading at 0% before any task runs.
                updateDownloading();
                updatePercentProgressBar(0);
                String url = "";
                VideoDownloadTask videoDownloadTask = new VideoDownloadTask(video, false, -1);
                videoDownloadTask.setDownloadCallback(DownloadProgressBar.this);
                // The task is stored before it starts, so the cancel branch can reach it even
                // before progress arrives.
                LVATabUtilities.videoDownloadTasks.put(video.getVideoId(), videoDownloadTask);
                // For this source the task goes to downloadVHXVideo with the source id and is not
                // executed here.
                if (video.getDataSource().equals("VHX")) {  //for vhx video
                    LVATabUtilities.downloadVHXVideo(video.getSourceId(), videoDownloadTask);
                } else {
                    // A PDF is handed to the viewer, which downloads it itself, and the view
                    // returns to pending. The url stays empty, so no task runs.
                    if (video.getOriginalFilename().endsWith(".pdf")) {
                        PDFViewerActivity.openPDFViewerWithIntentAutoDownload(LVATabUtilities.mainActivity, video.getVideoId(), Config.getUrlPDF(video.getOriginalFilename()));
                        updatePending();
                    } else
                        url = video.getDownloadFileUrl();
                    // The thread pool executor lets several downloads run at once instead of one
                    // after another.
                    if (!url.equals("")) {
                        videoDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                    }
                }
                break;
            case R.id.img_delete_icon:
                // The type comes from the lowercased name, so "Talk.MP3" gives "audio file"; only
                // "PDF" changes what the delete does.
                final String typeFile;
                if (video.getOriginalFilename().toLowerCase().endsWith(".pdf")) {
                    typeFile = "PDF";
                } else if (video.getOriginalFilename().toLowerCase().endsWith(".mp3")) {
                    typeFile = "audio file";
                } else {
                    typeFile = "video";
                }

                new AlertDialog.Builder(LVATabUtilities.mainActivity, 5)
                        .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.would_like_to_delete_this_file)))
                        .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (typeFile.equals("PDF")) {
                                            video.deletePDF();
                                        } else {
                                            video.deleteVideo(LVATabUtilities.context);
                                            Utilities.reloadDownloadFragment();
                                        }
                                        updatePending();
                                    }
                                })
                        .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.cancel)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .show();
                break;
            // Tapping the progress view cancels the download. The view is reset first, the task is
            // interrupted if one is registered, and the partly downloaded file is removed.
            case R.id.custom_download_progress:
                updatePending();
                VideoDownloadTask task = LVATabUtilities.videoDownloadTasks.get(video.getVideoId());
                if (task != null)
                    task.cancel(true);
                LVATabUtilities.videoDownloadTasks.remove(video.getVideoId());
                video.deleteVideo(LVATabUtilities.context);
                break;
            default:
        }
    }

    public ImageView getBtnDownload() {
        return btnDownload;
    }

    @Override
    public void downloadProgress(Integer progress, String key) {
        // Progress is applied only for this view's source id. complete() gets the task's result,
        // not an id, so it checks that the view still shows the video whose download it started.
        if (key.equals(getSourceId())) {
            updatePercentProgressBar(progress);
            updateDownloading();
        }
    }

    @Override
    public void complete(String key) {
        // If the view has since been bound to another item, the ids differ and the completed state
        // is not shown.
        if (video.getVideoId().equals(getSourceId()))
            updateCompleted();
    }

    /**
     * Nothing is needed here, because onClick already set the downloading state.
     */
    @Override
    public void startDownload() {

    }
}
