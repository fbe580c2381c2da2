/*
 * Shows the download state of one audio source, with update methods that each make exactly one of
 * three views visible: a download icon, a delete icon or a progress bar. Clicks become
 * Mp3Downloader calls keyed by sourceId: the download icon starts a download if the device is
 * online, the progress bar cancels it, and the delete icon asks for confirmation before deleting
 * the file. setSourceData has to be called before any click, and callers drive the shown state and
 * progress through the update methods.
 */
package com.brideno.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;

public class DownloadMp3Layout extends RelativeLayout implements View.OnClickListener {

    private ImageView btnDownloadMp3;
    private ImageView btnDeleteMp3;
    /**
     * Highlight color read in every constructor and applied as a color filter to both icons.
     */
    private @ColorInt
    final int intColor;
    private DownloadMp3ProgressBar downloadMp3ProgressBar;
    private String sourceId;
    private String title;
    private String url;

    public DownloadMp3Layout(Context context) {
        super(context);
        intColor = GetPropertiesApp.getHighlightHEX();
        init();
    }

    public DownloadMp3Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        intColor = GetPropertiesApp.getHighlightHEX();
        init();
    }

    public DownloadMp3Layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        intColor = GetPropertiesApp.getHighlightHEX();
        init();
    }

    /**
     * Only changes whether the download icon reacts to clicks; its visibility is left as it is.
     */
    public void setDisableDownload(boolean disableDownload) {
        if (btnDownloadMp3 != null) {
            if (disableDownload) {
                btnDownloadMp3.setClickable(false);
            } else {
                btnDownloadMp3.setClickable(true);
            }
        }
    }

    /**
     * sourceId keys every Mp3Downloader call made from this view; url and title are passed along
     * when a download starts.
     */
    public void setSourceData(String sourceId, String title, String url) {
        this.sourceId = sourceId;
        this.title = title;
        this.url = url;
    }

    private void init() {
        // Inflates the layout as children of this view; the three views are then looked up by id.
        View view = inflate(getContext(), R.layout.layout_download_mp3, this);

        btnDownloadMp3 = view.findViewById(R.id.img_download_icon);
        btnDeleteMp3 = view.findViewById(R.id.img_delete_icon);
        downloadMp3ProgressBar = view.findViewById(R.id.custom_download_progress);

        // Icons load through Glide with the application context held by LVATabUtilities and are
        // then tinted with the highlight color.
        Glide.with(LVATabUtilities.context).load(R.drawable.ic_download_mp3).into(btnDownloadMp3);
        btnDownloadMp3.setColorFilter(intColor);
        Glide.with(LVATabUtilities.context).load(R.drawable.ic_delete_download_mp3).into(btnDeleteMp3);
        btnDeleteMp3.setColorFilter(intColor);

        btnDeleteMp3.setOnClickListener(this);
        btnDownloadMp3.setOnClickListener(this);
        downloadMp3ProgressBar.setOnClickListener(this);

    }

    /**
     * Passes the value straight to the progress bar's setValue without any range check.
     */
    public void updatePercentProgressBar(int progress) {
        downloadMp3ProgressBar.setValue(progress);
    }

    /**
     * Pending shows only the download icon, downloading only the progress bar, completed only the
     * delete icon.
     */
    public void updatePending() {
        btnDownloadMp3.setVisibility(View.VISIBLE);
        btnDeleteMp3.setVisibility(View.GONE);
        downloadMp3ProgressBar.setVisibility(View.GONE);
    }

    public void updateDownloading() {
        btnDownloadMp3.setVisibility(View.GONE);
        btnDeleteMp3.setVisibility(View.GONE);
        downloadMp3ProgressBar.setVisibility(View.VISIBLE);
    }

    public void updateCompleted() {
        btnDownloadMp3.setVisibility(View.GONE);
        btnDeleteMp3.setVisibility(View.VISIBLE);
        downloadMp3ProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // All three views share this listener, so the clicked view's id picks the action.
        switch (view.getId()) {
            case R.id.custom_download_progress: {
                // Tapping the progress bar cancels the running download and returns to the pending
                // state.
                Mp3Downloader.getInstance().cancelDownload(sourceId);
                updatePending();
                break;
            }
            case R.id.img_delete_icon: {
                showDeletingDialog();
                break;
            }
            case R.id.img_download_icon: {
                // Without a connection only a localized toast is shown and the state is left
                // unchanged.
                if (LVATabUtilities.isConnected()) {
                    Mp3Downloader.getInstance().startDownload(sourceId, url, title);
                    // The progress view is shown as soon as the download is requested.
                    updateDownloading();
                } else {
                    Toast.makeText(view.getContext(), LVATabUtilities.getLocalizedString(getContext().getString(R.string.check_connection_and_try_again)), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    private void showDeletingDialog() {
        // The dialog uses the main activity held by LVATabUtilities as its context; yes is wired
        // to the negative button and cancel to the positive one, and only yes acts.
        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(LVATabUtilities.getLocalizedString(getContext().getString(R.string.would_like_to_delete_this_file)))
                .setNegativeButton(LVATabUtilities.getLocalizedString(getContext().getString(R.string.yes)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deletes the stored file for sourceId and returns to the pending state.
                        Mp3Downloader.getInstance().deleteCurrentFile(sourceId);
                        updatePending();
                    }
                })
                .setPositiveButton(LVATabUtilities.getLocalizedString(getContext().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
    }

    /**
     * Exposes the icons so callers can change them directly.
     */
    public ImageView getBtnDownloadMp3() {
        return btnDownloadMp3;
    }

    public String getSourceId() {
        return sourceId;
    }

    public ImageView getBtnDeleteMp3() {
        return btnDeleteMp3;
    }
}
