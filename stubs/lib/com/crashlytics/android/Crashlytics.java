/* Stand-in (stubs/) for a client library that no registry here serves or that cannot run without
 * its service. Crashlytics' crash reporting: reports are written to the local log only. */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics
{
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
