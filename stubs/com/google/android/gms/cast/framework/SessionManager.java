// Stand-in for the Cast framework's SessionManager (not served here): a Cast session starts when the Cast route is selected.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final MediaRouter router;
    private final MediaRouteSelector selector;
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession session;

    SessionManager(Context context) {
        router = MediaRouter.getInstance(context);
        selector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID))
                .build();
        router.addCallback(selector, new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                sync();
            }
        });
    }

    public CastSession getCurrentCastSession() {
        sync();
        return session;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    /** Starts the session once the router has the Cast route selected. */
    private void sync() {
        MediaRouter.RouteInfo selected = router.getSelectedRoute();
        // Sessions are only started here, never ended or resumed, so listeners never get
        // onSessionEnded, unlike the real SessionManager when the Cast route is unselected.
        if (session != null || selected.isDefault() || !selected.matchesSelector(selector)) return;
        session = new CastSession();
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionStarting(session);
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionStarted(session, selected.getId());
    }
}
