// Stand-in for ExoPlayer 2's Player interface (not served here): the members the app's player screen uses.
package com.google.android.exoplayer2;

public interface Player {
    interface EventListener {
        default void onIsPlayingChanged(boolean isPlaying) {
        }
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean isPlaying();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    void release();
}
