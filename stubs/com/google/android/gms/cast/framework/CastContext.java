// Stand-in for the Cast framework's CastContext (not served here): the process-wide entry to Cast sessions.
package com.google.android.gms.cast.framework;

import android.content.Context;

public final class CastContext {
    private static CastContext instance;

    private final Context appContext;
    private final SessionManager sessionManager;

    private CastContext(Context appContext) {
        this.appContext = appContext;
        sessionManager = new SessionManager(appContext);
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        // A different application context replaces the instance; the real CastContext is created
        // once.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new CastContext(context.getApplicationContext());
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
