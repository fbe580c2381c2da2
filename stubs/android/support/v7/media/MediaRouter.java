// Stand-in for mediarouter-v7's MediaRouter (not served here): the device's own route plus one Cast device route, selectable, with callbacks.
package android.support.v7.media;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;

    /** Control category prefix of a Cast receiver, as CastMediaControlIntent.categoryForCast builds it. */
    static final String CAST_CATEGORY = "com.google.android.gms.cast.CATEGORY_CAST";

    private static MediaRouter instance;

    private final Context appContext;
    private final List<RouteInfo> routes = new ArrayList<>();
    private final List<CallbackRecord> callbacks = new ArrayList<>();
    private final RouteInfo defaultRoute;
    private RouteInfo selectedRoute;

    private MediaRouter(Context appContext) {
        this.appContext = appContext;
        defaultRoute = new RouteInfo(this, "DEFAULT_ROUTE", "Phone", null);
        routes.add(defaultRoute);
        routes.add(new RouteInfo(this, "CAST_DEVICE", "Cast device", CAST_CATEGORY));
        selectedRoute = defaultRoute;
    }

    public static synchronized MediaRouter getInstance(Context context) {
        // One router per application (a new one when a new application starts in the same process).
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new MediaRouter(context.getApplicationContext());
        }
        return instance;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback) {
        addCallback(selector, callback, 0);
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        removeCallback(callback);
        callbacks.add(new CallbackRecord(selector, callback));
        // Discovery finds the routes at once: report each matching one as added.
        for (RouteInfo route : getRoutes()) {
            if (!route.isDefault() && route.matchesSelector(selector)) callback.onRouteAdded(this, route);
        }
    }

    public void removeCallback(Callback callback) {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i).callback == callback) callbacks.remove(i);
        }
    }

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(new ArrayList<>(routes));
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    public void selectRoute(RouteInfo route) {
        if (route == selectedRoute) return;
        RouteInfo old = selectedRoute;
        selectedRoute = route;
        Log.d("MediaRouter", "selected route " + route.getName());
        for (CallbackRecord record : new ArrayList<>(callbacks)) {
            if (old != null && old.matchesSelector(record.selector)) {
                record.callback.onRouteUnselected(this, old);
            }
            if (route.matchesSelector(record.selector)) record.callback.onRouteSelected(this, route);
        }
    }

    public static class RouteInfo {
        private final MediaRouter router;
        private final String id;
        private final String name;
        private final String controlCategory;

        RouteInfo(MediaRouter router, String id, String name, String controlCategory) {
            this.router = router;
            this.id = id;
            this.name = name;
            this.controlCategory = controlCategory;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isDefault() {
            return this == router.defaultRoute;
        }

        public void select() {
            router.selectRoute(this);
        }

        /** A Cast route serves any Cast receiver category (categoryForCast with any application id). */
        public boolean matchesSelector(MediaRouteSelector selector) {
            if (selector == null || selector.isEmpty()) return true;
            if (controlCategory == null) return false;
            for (String category : selector.getControlCategories()) {
                if (category.startsWith(controlCategory)) return true;
            }
            return false;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static abstract class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    private static final class CallbackRecord {
        final MediaRouteSelector selector;
        final Callback callback;

        CallbackRecord(MediaRouteSelector selector, Callback callback) {
            this.selector = selector;
            this.callback = callback;
        }
    }
}
