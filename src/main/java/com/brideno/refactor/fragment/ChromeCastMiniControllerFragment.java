/*
 * Cast mini controller that, when progress-video tracking is enabled, mirrors remote playback into
 * static fields and passes player-state changes to the Chromecast progress tracking handler.
 * onStart reads the current status once, then registers a listener so each later status update
 * runs the same handler. statusUpdatedHandler copies position and duration, then maps the player
 * state to a play, pause, stop or reset action. onCreateView shows a hidden empty view when Google
 * Play services is unavailable or the superclass cannot build its view.
 */
package com.brideno.refactor.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.scheduleAndTrack.ProgressTrackingHandler;

public class ChromeCastMiniControllerFragment extends MiniControllerFragment {
    /**
     * Static, so every instance writes the same values and other code can read them; they hold the
     * values from the latest status update, in milliseconds, and are zeroed on a cancel.
     */
    public static long approximateStreamPosition;
    public static long streamDuration;

    public void onStart() {
        super.onStart();
        // With tracking off, no listener is registered and the static fields keep their last
        // values.
        if(!ConditionUsingFeature.isTrackingProgressVideo())return;
        // Run once up front so a state already in place before any update is still picked up.
        statusUpdatedHandler();
            if (getUIMediaController() != null) {
                // Only onStatusUpdated acts; the other callbacks below do nothing.
                getUIMediaController().setPostRemoteMediaClientListener(new RemoteMediaClient.Listener() {
                    @Override
                    public void onStatusUpdated() {
                        statusUpdatedHandler();
                    }

                    @Override
                    public void onPreloadStatusUpdated() {
                    }

                    @Override
                    public void onSendingRemoteMediaRequest() {
                    }

                    @Override
                    public void onAdBreakStatusUpdated() {

                    }

                    @Override
                    public void onQueueStatusUpdated() {

                    }

                    @Override
                    public void onMetadataUpdated() {

                    }
                });
            }
    }

    private void statusUpdatedHandler() {
        Log.d("tracking", "onStatusUpdated: ");
        if (getUIMediaController() != null) {
            RemoteMediaClient remoteMediaClient = getUIMediaController().getRemoteMediaClient();
            if (remoteMediaClient != null) {
                approximateStreamPosition = remoteMediaClient.getApproximateStreamPosition();
                streamDuration = remoteMediaClient.getStreamDuration();
                updatePlaybackState(remoteMediaClient);
            }
        }
    }

    private  void updatePlaybackState(RemoteMediaClient remoteMediaClient){
        int status=remoteMediaClient.getPlayerState();
        int idleReason=remoteMediaClient.getIdleReason();
        remoteMediaClient.getMediaStatus();
        Log.d("RemoteMediaClient", "status "+status +"idleReason"+idleReason);
        // Only some states trigger tracking: idle acts only for the finished or canceled reasons,
        // buffering only logs, and unknown states are ignored.
        switch (status){
            case MediaStatus.PLAYER_STATE_IDLE:
                if(idleReason==MediaStatus.IDLE_REASON_FINISHED){
                    onFinishVideoChromeCast();
                }
                if(idleReason==MediaStatus.IDLE_REASON_CANCELED){
                    onCancelChromeCast();
                }
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                onPauseChromeCast();
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                onPendingChromeCast();
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                remoteMediaClient.getApproximateStreamPosition();
                onPlayChromeCast();
                break;
            case MediaStatus.PLAYER_STATE_UNKNOWN:
                break;
        }
    }
    private void onCancelChromeCast(){
        // Zeroed so readers see no position or duration after a cancel.
        streamDuration=0;
        approximateStreamPosition=0;
        Log.d("tracking", "onCancelChromeCast: ");
    }
    private void onPendingChromeCast(){
        Log.d("tracking", "onPendingChromeCast: ");
    }
    private void onPauseChromeCast(){
        Log.d("tracking", "onPauseChromeCast: ");
        ProgressTrackingHandler.getChromeCastTrackingProgressHandler().onPause();
    }
    private void onPlayChromeCast(){
        Log.d("tracking", "onPlayChromeCast: ");
        ProgressTrackingHandler.getChromeCastTrackingProgressHandler().onPlay();
    }
    private void onFinishVideoChromeCast(){
        Log.d("tracking", "onFinishVideoChromeCast: ");
        // The tracking handler's stop receives this fragment's class.
        ProgressTrackingHandler.getChromeCastTrackingProgressHandler().onStop(this.getClass());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A missing Google Play services, or any exception from the superclass, falls through to
        // the hidden placeholder below; the exception is dropped.
        if(LVATabUtilities.checkGooglePlayAvailable()){
            try {
                return super.onCreateView(inflater,container,savedInstanceState);
            }catch (Exception ex){ }
        }

        // A hidden, empty view lets the fragment attach without showing a controller.
        View view = new View(LVATabUtilities.context);
        view.setVisibility(View.GONE);
        return view;
    }
}
