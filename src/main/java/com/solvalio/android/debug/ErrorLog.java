/*
 * Sends errors the library recovers from to the Android log as warnings under one tag.
 */
package com.solvalio.android.debug;

import android.util.Log;

/**
 * Logs errors the library recovers from.
 */
public class ErrorLog {
    private static final String TAG = "solvalio";

    public static void log(Throwable t) {
        Log.w(TAG, t);
    }

    public static void log(String message) {
        Log.w(TAG, message);
    }
}
