// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (not served here): initialises once its view exists, then loads the video it is given and shows its id and whether it plays; it decodes nothing.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the loaded video id with a playing or paused label as text, rather than playing video as
 * the real fragment does; it initialises from initialize or onStart once a view exists, and any
 * non-empty key succeeds.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private String developerKey;
    private YouTubePlayer.OnInitializedListener listener;
    private StandInPlayer player;
    private TextView screen;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.developerKey = developerKey;
        this.listener = listener;
        if (screen != null) initializePlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        return screen;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (player == null && listener != null) initializePlayer();
    }

    @Override
    public void onDestroyView() {
        screen = null;
        player = null;
        super.onDestroyView();
    }

    private void initializePlayer() {
        if (TextUtils.isEmpty(developerKey)) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            return;
        }
        player = new StandInPlayer();
        listener.onInitializationSuccess(this, player, false);
    }

    private final class StandInPlayer implements YouTubePlayer {
        private String videoId;
        private boolean playing;

        /**
         * Style and fullscreen calls are ignored here.
         */
        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
        }

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            playing = true;
            show();
        }

        @Override
        public void play() {
            playing = videoId != null;
            show();
        }

        private void show() {
            if (screen != null) screen.setText("YouTube " + videoId + (playing ? " (playing)" : " (paused)"));
        }
    }
}
