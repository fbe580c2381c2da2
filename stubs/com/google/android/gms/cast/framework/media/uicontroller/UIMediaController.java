// Stand-in for the Cast framework's UIMediaController (not served here): follows the current Cast session's player and passes its events on.
package com.google.android.gms.cast.framework.media.uicontroller;

import android.app.Activity;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Binds no views: it only forwards client events to the post listener, where the real controller
 * also updates views bound through its bind methods.
 */
public class UIMediaController implements RemoteMediaClient.Listener, SessionManagerListener<CastSession> {
    private final SessionManager sessionManager;
    private RemoteMediaClient.Listener postListener;
    private RemoteMediaClient client;

    public UIMediaController(Activity activity) {
        sessionManager = CastContext.getSharedInstance(activity).getSessionManager();
        sessionManager.addSessionManagerListener(this, CastSession.class);
        follow(sessionManager.getCurrentCastSession());
    }

    public RemoteMediaClient getRemoteMediaClient() {
        CastSession session = sessionManager.getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }

    public void setPostRemoteMediaClientListener(RemoteMediaClient.Listener listener) {
        postListener = listener;
    }

    public void dispose() {
        sessionManager.removeSessionManagerListener(this, CastSession.class);
        follow(null);
    }

    private void follow(CastSession session) {
        RemoteMediaClient next = session == null ? null : session.getRemoteMediaClient();
        if (next == client) return;
        if (client != null) client.removeListener(this);
        client = next;
        if (client != null) client.addListener(this);
        onStatusUpdated();
    }

    @Override
    public void onStatusUpdated() {
        if (postListener != null) postListener.onStatusUpdated();
    }

    @Override
    public void onMetadataUpdated() {
        if (postListener != null) postListener.onMetadataUpdated();
    }

    @Override
    public void onQueueStatusUpdated() {
        if (postListener != null) postListener.onQueueStatusUpdated();
    }

    @Override
    public void onPreloadStatusUpdated() {
        if (postListener != null) postListener.onPreloadStatusUpdated();
    }

    @Override
    public void onSendingRemoteMediaRequest() {
        if (postListener != null) postListener.onSendingRemoteMediaRequest();
    }

    @Override
    public void onAdBreakStatusUpdated() {
        if (postListener != null) postListener.onAdBreakStatusUpdated();
    }

    @Override
    public void onSessionStarting(CastSession session) {
    }

    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        follow(session);
    }

    @Override
    public void onSessionStartFailed(CastSession session, int error) {
    }

    @Override
    public void onSessionEnding(CastSession session) {
    }

    @Override
    public void onSessionEnded(CastSession session, int error) {
        follow(null);
    }

    @Override
    public void onSessionResuming(CastSession session, String sessionId) {
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) {
    }

    @Override
    public void onSessionResumeFailed(CastSession session, int error) {
    }

    @Override
    public void onSessionSuspended(CastSession session, int reason) {
    }
}
