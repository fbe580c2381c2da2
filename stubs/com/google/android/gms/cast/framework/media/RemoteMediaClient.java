// Stand-in for the Cast framework's RemoteMediaClient (not served here): the stand-in Cast device's player; it keeps the loaded media, its state and position, and tells its listeners. It reads the media's length as the ExoPlayer stand-in does (0 while unknown).
package com.google.android.gms.cast.framework.media;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long position;
    private long duration;
    /** elapsedRealtime when playing (re)started at {@link #position}. */
    private long playingSince;

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs synchronously and returns nothing, probing the length on the calling thread; the real
     * call returns a PendingResult and the device loads asynchronously.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        Log.d("RemoteMediaClient", "load " + mediaInfo.getContentId() + " at " + playPosition + " ms");
        for (Listener l : new ArrayList<>(listeners)) l.onSendingRemoteMediaRequest();
        this.mediaInfo = mediaInfo;
        try {
            duration = Math.max(0, SimpleExoPlayer.probeDurationMs(Uri.parse(mediaInfo.getContentId())));
        } catch (IOException | RuntimeException e) {
            duration = 0;
        }
        position = Math.max(0, playPosition);
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        for (Listener l : new ArrayList<>(listeners)) l.onMetadataUpdated();
        setState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
    }

    public void togglePlayback() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            setState(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
        } else if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
            setState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
        }
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean hasMediaSession() {
        return mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mediaInfo == null ? null : new MediaStatus(playerState, idleReason);
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    /** Milliseconds: the position reached, counting the time played since the last change. */
    public long getApproximateStreamPosition() {
        // Never capped at the duration, and playback never reaches IDLE with IDLE_REASON_FINISHED
        // at the end, as a real receiver reports.
        return playerState == MediaStatus.PLAYER_STATE_PLAYING ? position + SystemClock.elapsedRealtime() - playingSince : position;
    }

    /** Milliseconds; 0 while unknown. */
    public long getStreamDuration() {
        return duration;
    }

    private void setState(int state, int reason) {
        position = getApproximateStreamPosition();
        playingSince = SystemClock.elapsedRealtime();
        playerState = state;
        idleReason = reason;
        for (Listener l : new ArrayList<>(listeners)) l.onStatusUpdated();
    }
}
