/*
 * Shows a compact player bar for the shared AudioPlayerImpl, with title, artwork, play/pause, skip
 * buttons and close. The bar is visible only while audio plays. It follows broadcasts sent through
 * MiniAudioController, using an inner receiver registered on the host activity in onCreateView and
 * unregistered in onDestroy. When playback pauses or completes, a ten-second timer starts, and the
 * bar is hidden at its end if audio is still not playing. Tapping the bar itself opens the detail
 * screen for the current audio.
 */
package com.brideno.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.details_video.VideoDetailScreen2;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.SetUrlImageIntoImageView;
import com.brideno.refactor.navigator.FullScreenNavigator;

public class MiniAudioControllerFragment extends Fragment implements View.OnClickListener {
    private View view;
    private ImageView play;
    private ImageView backward;
    private ImageView forward;
    private ImageView imageTitle;
    private TextView title;
    private ImageView icClose;
    private CountDownTimer countDownTimer;
    /**
     * Registered in onCreateView and unregistered in onDestroy, so it only receives broadcasts
     * between those calls.
     */
    private ActiveAudioPlayer activeAudioPlayer;
    private AudioPlayer audioPlayer;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mini_audio_controller, container, false);
        activeAudioPlayer = new ActiveAudioPlayer();
        audioPlayer = AudioPlayerImpl.getInstance();
        // Only the first call creates the controller singleton; later fragments reuse it.
        MiniAudioController.init(this);
        setupView(view);
        Log.d("MiniAudioControler", "onCreateView: isPlaying " + audioPlayer.isPlaying());
        // Initial visibility mirrors the player state, because the fragment may be created while
        // audio is already playing.
        if (audioPlayer.isPlaying()) {
            view.setVisibility(View.VISIBLE);
            setupInfo();
        } else
            view.setVisibility(View.GONE);
        view.setClickable(true);
        registerUnlockOrLockVideos();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ten seconds with ignored ticks works as a delayed hide. getView() is checked because the
        // fragment's view may be gone when the timer finishes.
        countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (!audioPlayer.isPlaying() && getView() != null) {
                    getView().setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void setupView(View view) {
        backward = view.findViewById(R.id.backward);
        com.bumptech.glide.Glide.with(LVATabUtilities.context)
                .load(R.drawable.rewind_15_seconds)
                .into(backward);
        backward.setOnClickListener(this);
        forward = view.findViewById(R.id.forward);
        com.bumptech.glide.Glide.with(LVATabUtilities.context)
                .load(R.drawable.fastforward_15_seconds)
                .into(forward);
        forward.setOnClickListener(this);
        play = view.findViewById(R.id.play);
        com.bumptech.glide.Glide.with(LVATabUtilities.context)
                .load(R.drawable.ic_pause_media)
                .into(play);
        play.setOnClickListener(this);
        imageTitle = view.findViewById(R.id.imageTitle);
        title = view.findViewById(R.id.title);
        icClose = view.findViewById(R.id.ic_close);
        icClose.setOnClickListener(this);
        // A tap anywhere on the bar outside the buttons opens the detail screen for the sourceId
        // of the player's current audio.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoDetailScreen2 videoDetailScreen2 = new VideoDetailScreen2();
                videoDetailScreen2.setVideoId(audioPlayer.getAudio().sourceId);
                FullScreenNavigator.open(videoDetailScreen2, "DetailsScreen");
            }
        });
    }

    /**
     * Does nothing when the player has no audio. Otherwise the icon shows pause while playing and
     * play when stopped, and the text and controls are tinted with the highlight colour.
     */
    private void setupInfo() {
        Audio audio = audioPlayer.getAudio();
        if (audio != null) {
            if (audioPlayer.isPlaying())
                com.bumptech.glide.Glide.with(LVATabUtilities.context)
                        .load(R.drawable.ic_pause_media)
                        .into(play);
            else
                com.bumptech.glide.Glide.with(LVATabUtilities.context)
                        .load(R.drawable.ic_play_media)
                        .into(play);
            int highlightHEX = GetPropertiesApp.getHighlightHEX();
            title.setText(audio.title);
            SetUrlImageIntoImageView.setUrlImageIntoWithoutFitCenter(imageTitle, audio.urlImage);
            title.setTextColor(highlightHEX);
            play.setColorFilter(highlightHEX);
            forward.setColorFilter(highlightHEX);
            backward.setColorFilter(highlightHEX);
            icClose.setBackgroundColor(highlightHEX);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play:
                // Pausing shows the play icon and starts the hide countdown. Resuming cancels it,
                // so the bar stays up while audio plays.
                if (audioPlayer.isPlaying()) {
                    com.bumptech.glide.Glide.with(LVATabUtilities.context)
                            .load(R.drawable.ic_play_media)
                            .into(play);
                    audioPlayer.pause();
                    countDownTimer.start();
                } else {
                    audioPlayer.resume();
                    com.bumptech.glide.Glide.with(LVATabUtilities.context)
                            .load(R.drawable.ic_pause_media)
                            .into(play);
                    countDownTimer.cancel();
                }
                break;
            case R.id.backward:
                audioPlayer.backward();
                break;
            case R.id.forward:
                audioPlayer.forward();
                break;
            // Close pauses playback and hides the bar at once, without waiting for the timer.
            case R.id.ic_close:
                audioPlayer.pause();
                this.view.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onDestroy() {
        unregisterUnlockOrLockVideos();
        super.onDestroy();
    }

    /**
     * Checks extras in order: completion first, then the hide/show flag. That flag defaults to
     * true, so an intent with neither extra hides the bar. On completion the bar stays visible
     * with a play icon until the timer ends. A show request makes the bar visible only while audio
     * plays, and otherwise hides a visible bar.
     */
    private class ActiveAudioPlayer extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(MiniAudioController.ACTION_COMPLETED_VIDEO, false)) {
                countDownTimer.start();
                com.bumptech.glide.Glide.with(LVATabUtilities.context)
                        .load(R.drawable.ic_play_media)
                        .into(play);
            } else if (intent.getBooleanExtra(MiniAudioController.SCREEN_WITHOUT_MINI_AUDIO_CONTROLLER, true)) {
                view.setVisibility(View.GONE);
            } else {
                if (AudioPlayerImpl.getInstance().isPlaying()) {
                    view.setVisibility(View.VISIBLE);
                    setupInfo();
                } else if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Registered on the activity context, so it receives the context.sendBroadcast calls made by
     * MiniAudioController.
     */
    private void registerUnlockOrLockVideos() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MiniAudioController.ACTION_MINI_CONTROLLER);
        getActivity().registerReceiver(activeAudioPlayer, intentFilter);
    }

    private void unregisterUnlockOrLockVideos() {
        getActivity().unregisterReceiver(activeAudioPlayer);
    }

}
