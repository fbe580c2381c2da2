package com.brideno.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brideno.audio.Audio;
import com.brideno.audio.AudioPlayer;
import com.brideno.audio.AudioPlayerImpl;

/**
 * The older resource list's audio player, joined to the app's one player (AudioPlayerImpl): it
 * plays through it and posts the progress to the given Handler as message 3 with
 * "current_position" and "duration" in milliseconds.
 */
public class VidAppAudioPlayer implements AudioPlayerImpl.FeedBackAudio {
    private final Handler handler;
    private final AudioPlayer player = AudioPlayerImpl.getInstance();

    public VidAppAudioPlayer(Handler handler) {
        this.handler = handler;
    }

    public void playOnline(String url) {
        Audio audio = new Audio();
        audio.idAudio = url;
        audio.urlAudio = url;
        player.setFeedBackAudio(this);
        player.play(audio);
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.resume();
    }

    public void stop() {
        player.setFeedBackAudio(null);
        player.stop();
    }

    public void forward10() {
        player.forward();
    }

    @Override
    public void onSeekTo(float startTime) {
        Message message = handler.obtainMessage(3);
        Bundle bundle = new Bundle();
        bundle.putInt("current_position", (int) startTime);
        bundle.putInt("duration", player.getTotalTimeAudio());
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onSeekToPercent(float leftTime) {
    }

    @Override
    public void completed() {
    }
}
