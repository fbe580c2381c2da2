package com.brideno.scheduleAndTrack;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Reads position and duration from the local ExoPlayer, in seconds; 0 while no player is set.
 */
class ExoPlayerTrackingProgressVideo implements BaseTrackingProgressVideo {
    private SimpleExoPlayer exoPlayer;

    void setExoPlayer(SimpleExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    void removeExoPlayer() {
        exoPlayer = null;
    }

    @Override
    public long getCurrentTimeVideo() {
        return exoPlayer == null ? 0 : exoPlayer.getCurrentPosition() / 1000;
    }

    @Override
    public long getTotalTimeVideo() {
        return exoPlayer == null ? 0 : Math.max(0, exoPlayer.getDuration()) / 1000;
    }
}
