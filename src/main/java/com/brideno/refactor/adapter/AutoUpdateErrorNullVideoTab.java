/*
 * Defers a tab's adapter refresh after a null-video error. onErrorNullVideo registers a one-shot
 * receiver on the shared LVATabUtilities.context. When the ERROR_NULL_VIDEO_ACTION broadcast
 * arrives, the receiver calls the subclass's updateAdapter and unregisters itself. onDetach
 * unregisters the receiver if it is still waiting.
 */
package com.brideno.refactor.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.video_tab.CollectionOrVideoListener;

/**
 * Auto update the tab when have error NullVideo
 */

public abstract class AutoUpdateErrorNullVideoTab implements CollectionOrVideoListener {
    private ErrorNullVideo errorNullVideoBroadcast;
    public static final String ERROR_NULL_VIDEO_ACTION = "error_null_video_action";

    public void onDetach() {
        unregisterBroadcast();
    }

    @Override
    public void onErrorNullVideo() {
        registerBroadcast();
    }

    private void registerBroadcast() {
        // Checking the field prevents a second registration when errors repeat. Without a shared
        // context nothing is registered, and the refresh never runs.
        if (errorNullVideoBroadcast == null && getContext() != null) {
            errorNullVideoBroadcast = new ErrorNullVideo();
            getContext().registerReceiver(errorNullVideoBroadcast,
                    new IntentFilter(ERROR_NULL_VIDEO_ACTION));
        }
    }

    private void unregisterBroadcast() {
        if (errorNullVideoBroadcast != null && getContext() != null) {
            getContext().unregisterReceiver(errorNullVideoBroadcast);
            // Clearing the field lets a later error register a receiver again.
            errorNullVideoBroadcast = null;
        }
    }

    public abstract void updateAdapter();

    private Context getContext() {
        return LVATabUtilities.context;
    }

    class ErrorNullVideo extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ERROR_NULL_VIDEO_ACTION)) {
                updateAdapter();
                unregisterBroadcast();
            }
        }


    }
}
