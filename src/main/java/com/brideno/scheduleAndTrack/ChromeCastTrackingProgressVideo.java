package com.brideno.scheduleAndTrack;

import com.brideno.refactor.fragment.ChromeCastMiniControllerFragment;

/**
 * Returns the static position and duration last stored by ChromeCastMiniControllerFragment, in
 * seconds; it does not query the cast session.
 */
class ChromeCastTrackingProgressVideo implements BaseTrackingProgressVideo {
    @Override
    public long getCurrentTimeVideo() {
        return ChromeCastMiniControllerFragment.approximateStreamPosition / 1000;
    }

    @Override
    public long getTotalTimeVideo() {
        return ChromeCastMiniControllerFragment.streamDuration / 1000;
    }
}
