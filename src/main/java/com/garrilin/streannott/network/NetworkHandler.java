package com.garrilin.streannott.network;

import android.os.Handler;
import android.os.Looper;

/**
 * The one handler that network-change work is posted to, so callers can cancel queued work with
 * removeCallbacksAndMessages. It runs on the main thread, where the shared player and its views
 * must be used.
 */
public class NetworkHandler {

    private static Handler sHandler;

    /**
     * Synchronized so concurrent first calls create only one handler. Every later call returns
     * that same instance.
     */
    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }
}
