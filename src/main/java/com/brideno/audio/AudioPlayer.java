/*
 * Defines the controls a player exposes: starting an Audio, pause, resume, stop, seeking back and
 * forward, state queries and registering a feedback listener.
 */
package com.brideno.audio;

/**
 * Interface used to the implementation of the Player
 *
 */

public interface AudioPlayer {


    void pause();

    void resume();

    void stop();

    void backward();

    void forward();

    boolean isPlaying();

    boolean isPlaying(String id);

    Audio getAudio();

    void setFeedBackAudio(AudioPlayerImpl.FeedBackAudio audio);

    boolean play(Audio song);

    int getTotalTimeAudio();

    boolean isReally();

}
