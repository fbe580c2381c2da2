/*
 * Process-wide singleton that sends broadcasts with the ACTION_MINI_CONTROLLER action to hide or
 * show the mini audio bar, or to report that playback finished. init must be called before
 * getInstance. The fragment passed to init is not kept.
 */
package com.brideno.audio;

import android.content.Context;
import android.content.Intent;

public class MiniAudioController {
    private static MiniAudioController instance;
    public static final String ACTION_MINI_CONTROLLER = "ACTIONMINICONTROLLER";
    public static final String ACTION_COMPLETED_VIDEO = "ACTIONCOMPLETEVIDEO";
    /**
     * Extra key whose value true means hide the bar and false means show it.
     */
    public static final String SCREEN_WITHOUT_MINI_AUDIO_CONTROLLER = "isTurnOnOrTurnOff";


    private MiniAudioController(MiniAudioControllerFragment fragment) {
    }

    public static void init(MiniAudioControllerFragment fragment) {
        if (instance == null) {
            instance = new MiniAudioController(fragment);
        }
    }

    /**
     * Throws until init has created the instance.
     */
    public static MiniAudioController getInstance() {
        if (instance == null)
            throw new NullPointerException("please call init before calling this method");
        return instance;
    }

    public final void hideMiniMp3Controller(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_MINI_CONTROLLER);
        intent.putExtra(SCREEN_WITHOUT_MINI_AUDIO_CONTROLLER, true);
        context.sendBroadcast(intent);
    }

    public final void showMiniMp3Controller(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_MINI_CONTROLLER);
        intent.putExtra(SCREEN_WITHOUT_MINI_AUDIO_CONTROLLER, false);
        context.sendBroadcast(intent);
    }

    /**
     * Uses the same action as show and hide but sets ACTION_COMPLETED_VIDEO as an extra key, which
     * the receiver checks before the hide/show flag.
     */
    public final void onCompletedVideo(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_MINI_CONTROLLER);
        intent.putExtra(ACTION_COMPLETED_VIDEO, true);
        context.sendBroadcast(intent);
    }
}
