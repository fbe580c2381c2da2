// Stand-in for BugSense (not served here): crash data and exceptions go to the log; nothing is sent.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BugSenseHandler {
    private static final String TAG = "BugSense";
    private static final Map<String, String> extraData = new LinkedHashMap<>();

    private BugSenseHandler() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getPackageName());
    }

    public static synchronized void addCrashExtraData(String key, String value) {
        extraData.put(key, value);
    }

    public static synchronized void sendException(Exception e) {
        Log.e(TAG, "exception " + extraData, e);
    }
}
