// Stand-in for the com.ihs SDK's Analytics, which no registry serves: each event goes to logcat
// under the tag Analytics instead of to an analytics server.
package com.ihs.app.analytics;

import android.util.Log;

public class Analytics {

    static final String TAG = "Analytics";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, String key, String value) {
        Log.i(TAG, event + " " + key + "=" + value);
    }
}
