/*
 * Reports viewing progress for the current video to a server every thirty seconds while playback
 * runs, through one shared handler instance. The two static getters pause any running countdown
 * and switch the progress source between a cast source and an ExoPlayer source. Callers then drive
 * the handler with onPlay, onPause and onStop. Each timer cycle reads position and duration from
 * the active source, turns them into a percentage and passes them to ProgressTrackingUseCase, and
 * stopping posts a final 100% report. The field count carries the remaining milliseconds across a
 * pause, and a negative count means no video id is known, which keeps the timer from starting.
 */
package com.brideno.scheduleAndTrack;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.helper.SharedPreferences;
import com.brideno.refactor.exoPlayer.LVAWatchVideoUsingExoPlayer;
import com.brideno.refactor.fragment.ChromeCastMiniControllerFragment;
import com.brideno.usecase.ProgressTrackingUseCase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProgressTrackingHandler<T extends BaseTrackingProgressVideo> {
    private static ProgressTrackingHandler progressTrackingHandler = new ProgressTrackingHandler();
    private ChromeCastTrackingProgressVideo chromeCastTrackingProgressVideo = new ChromeCastTrackingProgressVideo();
    private ExoPlayerTrackingProgressVideo exoPlayerTrackingProgressVideo = new ExoPlayerTrackingProgressVideo();
    private T trackingProgressVideo;
    protected static final int DEFAULT_TIMER = 30 * 1000;
    protected long count = DEFAULT_TIMER;
    protected CountDownTimer countDownTimer;
    /**
     * The value "FIRST" means no id has been set yet; getVideoId swaps it for the stored id on
     * first read.
     */
    private String videoId = "FIRST";
    private Callback<Object> callback;
    private ProgressTrackingUseCase progressTrackingUseCase;

    private ProgressTrackingHandler() {
    }


    public void setVideoId(String videoId) {
        if (videoId == null) throw new NullPointerException("videoId must not be null");
        this.videoId = videoId;
    }

    /**
     * Any countdown is only paused here, not restarted, so the caller must call onPlay before
     * reports resume.
     */
    public static ProgressTrackingHandler getChromeCastTrackingProgressHandler() {
        progressTrackingHandler.onPause();
        if (progressTrackingHandler.trackingProgressVideo instanceof ExoPlayerTrackingProgressVideo) {
            ((ExoPlayerTrackingProgressVideo) progressTrackingHandler.trackingProgressVideo).removeExoPlayer();
        }
        progressTrackingHandler.trackingProgressVideo = new ChromeCastTrackingProgressVideo();
        return progressTrackingHandler;
    }

    /**
     * The one ExoPlayer source object is reused, and only its player is replaced.
     */
    public static ProgressTrackingHandler getExoPlayerTrackingProgressHandler(SimpleExoPlayer simpleExoPlayer) {
        progressTrackingHandler.onPause();
        progressTrackingHandler.exoPlayerTrackingProgressVideo.setExoPlayer(simpleExoPlayer);
        progressTrackingHandler.trackingProgressVideo = progressTrackingHandler.exoPlayerTrackingProgressVideo;
        return progressTrackingHandler;
    }

    /**
     * The first start, with no timer, posts at once. Later starts cancel the old timer and resume
     * from the remaining count, so pausing at 12000 ms left and playing again waits 12000 ms, not
     * 30000.
     */
    private void startCountDownTimer() {
        if (countDownTimer == null) {
            postProgressTracking(false);
        } else {
            countDownTimer.cancel();
        }
        // A negative count (no video id) leaves no timer running.
        if (count < 0) return;
        countDownTimer = new CountDownTimer(count, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ProgressTrackingHandler.this.count = millisUntilFinished;
                Log.e("tracking", "onTick: " + ProgressTrackingHandler.this.count);
            }

            @Override
            public void onFinish() {
                // Reset to the full thirty seconds before restarting. The timer is non-null at
                // this point, so the restart does not post a second time.
                ProgressTrackingHandler.this.count = DEFAULT_TIMER;
                postProgressTracking(false);
                startCountDownTimer();
            }
        };
        countDownTimer.start();
    }

    private void postProgressTracking(Boolean watchedComplete) {
        if (TextUtils.isEmpty(getVideoId())) {
            count = -1;
            return;
        }

        if (LVATabUtilities.vidAppVideos.get(getVideoId()) == null) {
            return;
        }
        // The source values are whole seconds, because both sources divide milliseconds by 1000.
        long totalTimeSeconds = trackingProgressVideo.getTotalTimeVideo();
        long currentSeconds;
        int percentComplete;
        if (watchedComplete) {
            try {
                // A null or non-numeric stored duration makes parseLong throw
                // NumberFormatException, which falls back to 0 seconds.
                currentSeconds = Long.parseLong(LVATabUtilities.vidAppVideos.get(videoId).getDurationSeconds());
            } catch (NumberFormatException e) {
                currentSeconds = 0;
            }
            percentComplete = 100;
        } else {
            currentSeconds = trackingProgressVideo.getCurrentTimeVideo();
            // For example, 45 of 180 seconds gives 0.25 * 100 = 25 percent, truncated to an int.
            percentComplete = (int) (((float) currentSeconds / totalTimeSeconds) * 100);
        }
        Log.d("tracking", "videoId: " + getVideoId());
        Log.d("tracking", "Current date: " + Utilities.getCurrentDateTime());
        Log.d("tracking", "totalTimeSeconds: " + String.valueOf(totalTimeSeconds));
        Log.d("tracking", "currentSeconds: " + String.valueOf(currentSeconds));
        Log.d("tracking", "percentComplete: " + String.valueOf(percentComplete));
        Log.d("tracking", "sourceId: " + LVATabUtilities.vidAppVideos.get(getVideoId()).getSourceId());
        // One use case is built and then reused with fresh parameters on each post.
        if (progressTrackingUseCase == null) {
            progressTrackingUseCase = new ProgressTrackingUseCase(ProgressTrackingUseCase.getDefaultParams(getVideoId(), currentSeconds, percentComplete));
        } else {
            progressTrackingUseCase.setParams(ProgressTrackingUseCase.getDefaultParams(getVideoId(), currentSeconds, percentComplete));
        }
        if (callback == null)
            callback = new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    Log.e("tracking", "onResponse: " + response);
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    Log.e("tracking", "onFailure: " + t);
                }
            };
        progressTrackingUseCase.execute(callback);
    }

    /**
     * The first read can set count to -1 when the stored id is empty, which stops any later timer
     * start.
     */
    public String getVideoId() {
        if (videoId.equals("FIRST")) {
            videoId = SharedPreferences.getIdVideo();
            if (TextUtils.isEmpty(videoId)) count = -1;
        }
        return videoId;
    }


    public void onPlay() {
        if (count < 0) count = DEFAULT_TIMER;
        startCountDownTimer();
    }

    /**
     * The timer object and count are kept, so onPlay resumes the countdown instead of posting at
     * once.
     */
    public void onPause() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * The timer stops only when the class passed in matches the kind of source currently active.
     * Stopping an ExoPlayer source also detaches its player.
     */
    public void onStop(Class activity) {
        if (countDownTimer == null) return;

        if (activity.getName().equals(LVAWatchVideoUsingExoPlayer.class.getName()) && trackingProgressVideo instanceof ExoPlayerTrackingProgressVideo) {
            stopCountdownTimer();
        }

        if (activity.getName().equals(ChromeCastMiniControllerFragment.class.getName()) && trackingProgressVideo instanceof ChromeCastTrackingProgressVideo) {
            stopCountdownTimer();
        }

        if (activity.getName().equals(LVAWatchVideoUsingExoPlayer.class.getName()) && progressTrackingHandler.trackingProgressVideo instanceof ExoPlayerTrackingProgressVideo) {
            ((ExoPlayerTrackingProgressVideo) progressTrackingHandler.trackingProgressVideo).removeExoPlayer();
        }
    }

    /**
     * Clearing the timer makes the next start post at once, and the final report is sent as
     * complete.
     */
    private void stopCountdownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            postProgressTracking(true);
            count = DEFAULT_TIMER;
        }
    }
}
