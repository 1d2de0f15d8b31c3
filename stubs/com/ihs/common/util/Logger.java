// Stand-in for the com.ihs SDK's Logger, which no registry serves: writes to logcat.
package com.ihs.common.util;

import android.util.Log;

public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
