// Stand-in for the YouTube Android Player API's YouTubePlayer (not served here): the members the app calls.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    enum PlayerStyle {
        DEFAULT
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void setPlayerStyle(PlayerStyle style);

    void setFullscreenControlFlags(int flags);

    void setFullscreen(boolean fullscreen);

    void loadVideo(String videoId);

    void play();
}
