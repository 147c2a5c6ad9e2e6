/* Stand-in (stubs/) for a client library that no registry here serves or that cannot run without
 * its service. Firebase Analytics: events are written to the local log only. */
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics
{
    private static FirebaseAnalytics instance;

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
            Log.i("FirebaseAnalytics", "analytics kept local");
        }
        return instance;
    }
}
