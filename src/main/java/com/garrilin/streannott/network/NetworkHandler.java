package com.garrilin.streannott.network;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The one handler that network-change work is posted to, running on its own background thread
 * (started on first use), so callers can cancel queued work with removeCallbacksAndMessages.
 */
public class NetworkHandler {

    private static Handler sHandler;

    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("NetworkHandler");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }
}
