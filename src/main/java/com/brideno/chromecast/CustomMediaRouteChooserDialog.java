/*
 * A route picker that lists only Cast devices able to run the default media receiver. While the
 * dialog is started, it registers a MediaRouter callback. Each route the user selects is handed to
 * the callback most recently set through setmCallback. The forwarder reads that field when a
 * selection arrives, so the target can be set or replaced at any time.
 */
package com.brideno.chromecast;

import android.content.Context;
import android.support.v7.app.MediaRouteChooserDialog;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

/**
 * Route chooser of the cast buttons. It lists the Cast devices, selects the one tapped and passes
 * that selection on to the callback given by the player.
 */
public class CustomMediaRouteChooserDialog extends MediaRouteChooserDialog {
    private MediaRouter.Callback mCallback;

    /**
     * This forwarder is registered in onStart and removed in onStop, so selections are forwarded
     * only while the dialog is started. While mCallback is null, selections are ignored here.
     */
    private final MediaRouter.Callback forwardCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            if (mCallback != null) {
                mCallback.onRouteSelected(router, route);
            }
        }
    };

    public CustomMediaRouteChooserDialog(Context context) {
        super(context);
        // The selector is fixed at construction. onStart passes the same selector to MediaRouter,
        // so the routes the dialog lists and the routes the callback hears about match.
        setRouteSelector(new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID))
                .build());
    }

    public void setmCallback(MediaRouter.Callback callback) {
        this.mCallback = callback;
    }

    @Override
    protected void onStart() {
        super.onStart();
        MediaRouter.getInstance(getContext()).addCallback(getRouteSelector(), forwardCallback);
    }

    @Override
    protected void onStop() {
        MediaRouter.getInstance(getContext()).removeCallback(forwardCallback);
        super.onStop();
    }
}
