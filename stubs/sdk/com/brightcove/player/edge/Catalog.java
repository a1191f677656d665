// Stand-in for the Brightcove Player SDK (com.brightcove.player), which the registry does not serve.
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.network.HttpRequestConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks videos up in a Brightcove account's catalog.
 */
public class Catalog {
    private final EventEmitter mEventEmitter;

    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
        mEventEmitter = eventEmitter;
    }

    /**
     * There is no Brightcove service here, so no video is ever found: the listener is never called
     * and, as for a failed request, an "error" event is emitted on the main thread (after the caller
     * has finished registering its listeners).
     */
    public void findVideoByID(String videoId, HttpRequestConfig config, VideoListener listener) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("errorMessage", "Brightcove catalog not reachable; video " + videoId + " not found");
        new Handler(Looper.getMainLooper()).post(() -> mEventEmitter.emit("error", properties));
    }
}
