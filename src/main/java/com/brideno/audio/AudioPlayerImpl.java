/*
 * Plays one Audio at a time through a single shared Android MediaPlayer, reached through
 * getInstance. Two atomic flags carry the state: isAudioPlaying records that playback is wanted
 * and isAudioPrepared that the asynchronous prepare has finished, and the MediaPlayer callbacks
 * onPrepared, onCompletion and onError update them. play picks a downloaded file or the stream URL
 * and calls prepareAsync, and onPrepared starts playback only if it is still wanted. While
 * playing, a Runnable posted on a Handler reports position and percentage to the registered
 * FeedBackAudio once per second.
 */
package com.brideno.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.annotation.MainThread;

import com.brideno.core.LVATabUtilities;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.annotation.ThreadSafe;

/**
 * Implementation of {@link AudioPlayer}
 *
 */
@ThreadSafe
public class AudioPlayerImpl implements AudioPlayer, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private static AudioPlayerImpl instance;
    private AtomicBoolean isAudioPlaying = new AtomicBoolean(false);
    private AtomicBoolean isAudioPrepared = new AtomicBoolean(false);
    /**
     * Forward and backward seek steps in milliseconds, so each call moves the position by 15
     * seconds.
     */
    private static final int FORWARD = 15000;
    private static final int BACKWARD = 15000;
    private static final boolean isLooping = false;
    private MediaPlayer mediaPlayer;
    private Handler handler;
    private Runnable updateSongTime;
    private Audio audio;
    private FeedBackAudio feedBackAudio;

    /**
     * Private constructor. To get the instance
     */
    private AudioPlayerImpl() {
        // The Handler is created first and new Handler() binds to the looper of the calling
        // thread, so the first getInstance call needs a thread with a looper, such as the main
        // thread, and progress updates then run on it.
        initSeekBar();
        initMediaPlayer();
    }

    /**
     * Init the mediaPlayer
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(isLooping);
    }

    private void initSeekBar() {
        handler = new Handler();
        // Reports position and percentage, then reposts itself after 1000 ms; once the listener is
        // null or either flag is false the chain ends and needs a new post to restart. Example: at
        // 30000 ms of a 120000 ms track it sends onSeekTo(30000) and onSeekToPercent(25).
        updateSongTime = new Runnable() {
            public void run() {
                if (feedBackAudio != null && isAudioPlaying.get() && isAudioPrepared.get()) {
                    float startTime = mediaPlayer.getCurrentPosition();
                    feedBackAudio.onSeekTo(startTime);
                    float leftTime = ((startTime / mediaPlayer.getDuration()) * 100f);
                    feedBackAudio.onSeekToPercent(leftTime);
                    handler.postDelayed(this, 1000);
                }
            }
        };
    }

    /**
     * Used to get the implementation of {@link AudioPlayerImpl}
     *
     * @return the shared instance of {@link AudioPlayerImpl}
     */
    @MainThread
    public static AudioPlayer getInstance() {
        // Locks on the interface class so concurrent first calls create only one instance.
        synchronized (AudioPlayer.class) {
            if (instance == null) {
                instance = new AudioPlayerImpl();
            }
        }
        return instance;
    }

    /**
     * Play the audio if isn't the same
     *
     * @param audio
     * @return false if is the same audio
     */
    @Override
    public boolean play(Audio audio) {
        // A request for the URL already loaded, while it is playing or prepared, does not reload:
        // a paused track resumes and play returns true, a playing one is left alone and play
        // returns false.
        if (this.audio != null && audio.urlAudio.equals(this.audio.urlAudio)
                && (isPlaying() || isAudioPrepared.get())) {
            if (!isPlaying()) {
                resume();
                if (feedBackAudio != null) {
                    // On resume the listener gets progress 0 before onStart.
                    feedBackAudio.onSeekToPercent(0f);
                    feedBackAudio.onStart();
                }
                return true;
            }
            return false;
        }
        try {
            // Every other case rebuilds the source: reset returns the MediaPlayer to the idle
            // state that setDataSource requires, and the prepared flag stays false until
            // onPrepared fires again.
            mediaPlayer.reset();
            isAudioPrepared.set(false);
            if (audio != null) {
                this.audio = audio;
                File file = Mp3Downloader.getDownloadedMp3(audio.idAudio);
                // A local copy is used only when the file exists and Mp3Downloader is not still
                // loading this id; otherwise the audio streams from urlAudio.
                if (file.exists()
                        && !Mp3Downloader.getInstance().isLoadingResourceId(audio.idAudio)) {
                    mediaPlayer.setDataSource(file.getPath());
                } else {
                    mediaPlayer.setDataSource(audio.urlAudio);
                }
            }
            mediaPlayer.prepareAsync();
            // Marks playback as wanted so onPrepared starts it; a pause before preparation ends
            // clears this and the track stays paused once ready.
            isAudioPlaying.set(true);

            return true;
        } catch (final Exception e) {
            // Any failure in reset, setDataSource or prepareAsync clears the playing flag and play
            // returns false.
            isAudioPlaying.set(false);
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && isAudioPlaying.get()){
            // Before preparation ends only the flag is cleared, since the MediaPlayer has not been
            // started yet.
            if (isAudioPrepared.get()) {
                mediaPlayer.pause();
            }
            isAudioPlaying.set(false);
        }
    }

    @Override
    public void resume() {
        if (mediaPlayer != null){
            mediaPlayer.start();
            isAudioPlaying.set(true);
            if (feedBackAudio != null) {
                // Restarts the once-per-second update chain, which ends when the playing flag is
                // cleared.
                handler.post(updateSongTime);
            }
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            // After stop the MediaPlayer must be prepared again, so clearing the prepared flag
            // sends the next play of the same URL down the full reload path.
            mediaPlayer.stop();
        }
        isAudioPlaying.set(false);
        isAudioPrepared.set(false);
    }

    @Override
    public void backward() {
        // Moves 15000 ms back from the current position, for example from 20000 to 5000, then
        // posts an update so the listener sees the new position at once.
        int currentPosition = mediaPlayer.getCurrentPosition() - BACKWARD;
        mediaPlayer.seekTo(currentPosition);
        handler.post(updateSongTime);
    }

    @Override
    public void forward() {
        // Same as backward, but 15000 ms ahead.
        int currentPosition = mediaPlayer.getCurrentPosition() + FORWARD;
        mediaPlayer.seekTo(currentPosition);
        handler.post(updateSongTime);
    }

    @Override
    public boolean isPlaying() {
        return isAudioPlaying.get();
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    @Override
    public void setFeedBackAudio(FeedBackAudio audio) {
        this.feedBackAudio = audio;
        // Posts an update so a new listener gets the current position right away; nothing is sent
        // unless audio is playing and prepared.
        handler.post(updateSongTime);
    }

    /**
     * Whether audio is playing and the current audio has the given id
     *
     * @param id id of the audio to check
     * @return true if the audio with this id is playing
     */
    @Override
    public boolean isPlaying(String id) {
        // The idAudio match ignores case and counts only while the playing flag is set.
        return isAudioPlaying.get() && id.equalsIgnoreCase(audio.idAudio);
    }

    @Override
    public int getTotalTimeAudio() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isReally() {
        // True from onPrepared until stop, the reset in play, or onError clears it.
        return isAudioPrepared.get();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // completed and the 100 percent progress go out only after a successful prepare; after an
        // error the prepared flag is already false.
        if (feedBackAudio != null && isAudioPrepared.get()) {
            feedBackAudio.completed();
            feedBackAudio.onSeekToPercent(100f);
        }
        isAudioPlaying.set(false);
        // MiniAudioController is told about completion in every case, using the application
        // context held by LVATabUtilities.
        MiniAudioController.getInstance()
                .onCompletedVideo(LVATabUtilities.context);
    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        isAudioPrepared.set(true);
        // Playback no longer wanted, for example paused during preparation: stay prepared but do
        // not start.
        if (!isAudioPlaying.get()) {
            return;
        }
        mediaPlayer.start();
        if (feedBackAudio != null) {
            feedBackAudio.onStart();
            handler.post(updateSongTime);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        isAudioPrepared.set(false);
        if (feedBackAudio != null) {
            feedBackAudio.onError();
        }
        // Returning false makes MediaPlayer call onCompletion next, which clears the playing flag.
        return false;
    }

    /**
     * The object provided will be implement
     * The behavior of the client
     */
    public interface FeedBackAudio {

        /**
         * Receives the current position in milliseconds.
         */
        void onSeekTo(float startTime);

        void onStart();

        void onError();

        /**
         * Receives position divided by duration times 100, and 100 on completion.
         */
        void onSeekToPercent(float leftTime);

        void completed();

    }
}
