/*
 * Stand-in for the Fabric Crashlytics SDK's com.crashlytics.android.Crashlytics (no registry serves it).
 * Only what the app calls: logException, which writes the throwable to the Android log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
