/*
 * Sends debug and error messages to the Android log under one shared tag, so all app output can be
 * filtered together.
 */
package com.garrilin.streannott.util;

import android.util.Log;

/**
 * App-wide log wrapper over android.util.Log.
 */
public class Logger {

    private static final String TAG = "Streannott";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
