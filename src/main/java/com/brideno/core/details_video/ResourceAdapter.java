/*
 * Lists a video's attached resources, leaving out zip entries, and handles taps by resource type.
 * PDF and PNG taps are forwarded to the listener, while MP3 taps play the track inline through one
 * VidAppAudioPlayer held by the adapter. The adapter remembers which position last started audio.
 * Each Resource carries a playing flag that bind reads to show or hide that row's audio controls.
 * Starting a new track stops and discards the old player, clears the old row's flag and refreshes
 * the list. Every tap first checks the parent video's purchase state and may ask for a purchase
 * instead.
 */
package com.brideno.core.details_video;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Resource;
import com.brideno.core.VidAppAudioPlayer;
import com.brideno.core.Video;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;

import java.util.ArrayList;
import java.util.List;

public class ResourceAdapter extends BaseAdapter<Resource, BaseHolder> {

    private int textColor;
    private OnItemClickListener listener;
    private Video parentVideo;

    private VidAppAudioPlayer audioPlayer;
    private Handler handler;

    /**
     * Position of the row whose audio was last started, or -1 before any has been; tapping that
     * same row again does nothing.
     */
    private int iPreviousAudioPlayingPosition = -1;

    public ResourceAdapter(LayoutInflater inflater, int textColor, OnItemClickListener listener, Video parentVideo) {
        super(inflater);
        this.textColor = textColor;
        this.listener = listener;
        this.parentVideo = parentVideo;
    }

    @Override
    public void setDataSource(List<Resource> dataSource) {
        try {
            this.dataSource = new ArrayList<>(dataSource.size());
            for (Resource resource : dataSource) {
                if (!resource.getType().equals("zip")) {
                    this.dataSource.add(resource);
                }
            }
            notifyDataSetChanged();
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.layout_item_resource, parent, false));
    }

    class ViewHolder extends BaseHolder<Resource> {

        private LinearLayout layoutAudioPlayerControl;
        private TextView textTitle;
        private TextView textInfo;
        private ImageView imgThumbnail;
        private ImageView imgPlayPauseAudio;
        private ImageView imgForwardAudio;
        private ProgressBar progressBarAudio;

        /**
         * Per row: true after the pause button has paused playback, so the next press resumes it.
         */
        private boolean isAudioPausing = false;

        ViewHolder(View itemView) {
            super(itemView);
            layoutAudioPlayerControl = itemView.findViewById(R.id.layout_audio_player_control);
            textTitle = itemView.findViewById(R.id.text_title);
            textTitle.setTextColor(textColor);
            textTitle.setTypeface(LVATabUtilities.getCustomFont1());
            textInfo = itemView.findViewById(R.id.text_info);
            textInfo.setTextColor(Color.rgb(153, 153, 153));
            textInfo.setTypeface(LVATabUtilities.getCustomFont1());
            imgThumbnail = itemView.findViewById(R.id.img_thumbnail);
            imgPlayPauseAudio = itemView.findViewById(R.id.img_play_pause_audio);
            imgForwardAudio = itemView.findViewById(R.id.img_forward_audio);
            Glide.with(LVATabUtilities.context).load(R.drawable.fastforward_15_seconds).into(imgForwardAudio);
            progressBarAudio = itemView.findViewById(R.id.progress_bar_duration_audio);
            // The thumbnail and both audio buttons are tinted with the app's highlight colour
            // once, when the holder is created.
            int colorInt = GetPropertiesApp.getHighlightHEX();
            imgThumbnail.setColorFilter(colorInt);
            imgPlayPauseAudio.setColorFilter(colorInt);
            imgForwardAudio.setColorFilter(colorInt);
        }

        @Override
        public void bind(Resource data, int position) {
            textTitle.setText(data.getTitle());

            // mp3 rows show their controls only while the resource is flagged as playing; pdf and
            // png rows always hide them.
            if (data.getType().equals("mp3")) {

                textInfo.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.audio)));
                Glide.with(LVATabUtilities.context).load(R.drawable.ic_volume).into(imgThumbnail);

                if (data.isResourcePlaying()) {
                    layoutAudioPlayerControl.setVisibility(View.VISIBLE);
                } else {
                    layoutAudioPlayerControl.setVisibility(View.GONE);
                }
            } else if (data.getType().equals("pdf")) {
                textInfo.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.pdf)));
                Glide.with(LVATabUtilities.context).load(R.drawable.ic_book_outlines).into(imgThumbnail);
                layoutAudioPlayerControl.setVisibility(View.GONE);
            } else if (data.getType().equals("png")) {
                textInfo.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.png)));
                Glide.with(LVATabUtilities.context).load(R.drawable.ic_book_outlines).into(imgThumbnail);
                layoutAudioPlayerControl.setVisibility(View.GONE);
            }

            imgPlayPauseAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Alternates between pausing and resuming, and swaps the icon to show the
                    // action the next press will take.
                    if (isAudioPausing) {
                        onResumeAudio();
                        Glide.with(LVATabUtilities.context).load(R.drawable.ic_pause_media).into(imgPlayPauseAudio);
                        isAudioPausing = false;
                    } else {
                        onPauseAudio();
                        Glide.with(LVATabUtilities.context).load(R.drawable.ic_play_media).into(imgPlayPauseAudio);
                        isAudioPausing = true;
                    }
                }
            });

            imgForwardAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onForwardAudio();
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unless the parent video is purchased or its product id is "0" or "Free", any
                    // tap asks for a purchase, whatever the resource type.
                    if (!parentVideo.isPurchased() && !parentVideo.getProductId().equals("0") && !parentVideo.getProductId().equals("Free")) {
                        listener.onPurchaseVideo();
                    } else if (data.getType().equals("pdf")) {
                        listener.onClickPDFListener(position);
                    } else if (data.getType().equals("png")) {
                        listener.onClickPNGListener(position);
                    } else if (data.getType().equals("mp3")) {
                        // Order matters here. onStopAudio drops the old player and handler, so
                        // onPlayAudio builds a new pair bound to this row's progress bar.
                        if (iPreviousAudioPlayingPosition != position) {
                            data.setResourcePlaying(true);
                            onStopAudio();
                            onPlayAudio(data.getFullUrl(), progressBarAudio);
                            layoutAudioPlayerControl.setVisibility(View.VISIBLE);
                            Glide.with(LVATabUtilities.context).load(R.drawable.ic_pause_media).into(imgPlayPauseAudio); // Pause icon
                            // The previously playing row loses its flag, and the refresh rebinds
                            // it with its controls hidden.
                            if (iPreviousAudioPlayingPosition != -1) {
                                getDataSource().get(iPreviousAudioPlayingPosition).setResourcePlaying(false);
                                notifyDataSetChanged();
                            }
                            isAudioPausing = false;
                            iPreviousAudioPlayingPosition = position;
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a player and handler only when none exists. The progress bar captured here is the one
     * that receives updates until onStopAudio discards them.
     */
    private void onPlayAudio(String url, final ProgressBar progressBar) {
        if (audioPlayer == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message inputMessage) {
                    // 3: playback progress update
                    if (inputMessage.what == 3) {
                        Bundle bundle = inputMessage.getData();
                        int position = bundle.getInt("current_position");
                        int duration = bundle.getInt("duration");

                        // The bar's range is the track duration and its value is the current
                        // position, both taken from the message bundle. With duration 180000 and
                        // position 45000, the bar shows one quarter.
                        progressBar.setMax(duration);
                        progressBar.setProgress(position);
                    }
                }
            };
            audioPlayer = new VidAppAudioPlayer(handler);
        }
        audioPlayer.playOnline(url);
    }

    /**
     * Pause, resume and forward do nothing until a player has been created.
     */
    private void onPauseAudio() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    private void onResumeAudio() {
        if (audioPlayer != null) {
            audioPlayer.resume();
        }
    }

    /**
     * Stops playback and nulls both references, so the next onPlayAudio starts with a new player
     * and handler.
     */
    private void onStopAudio() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
            handler = null;
        }
    }

    private void onForwardAudio() {
        if (audioPlayer != null) {
            audioPlayer.forward10();
        }
    }

    /**
     * PDF and PNG callbacks receive positions in the filtered list, not in the list passed to
     * setDataSource.
     */
    public interface OnItemClickListener {
        void onPurchaseVideo();

        void onClickPDFListener(int position);

        void onClickPNGListener(int position);
    }
}
