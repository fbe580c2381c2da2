package com.brideno.scheduleAndTrack;

/**
 * A playback source that progress tracking samples: position and length of the video, in seconds.
 */
public interface BaseTrackingProgressVideo {
    long getCurrentTimeVideo();

    long getTotalTimeVideo();
}
