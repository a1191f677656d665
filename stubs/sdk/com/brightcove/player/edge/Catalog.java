// Stand-in for the Brightcove Player SDK (com.brightcove.player), which the registry does not serve.
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.HttpRequestConfig;

/**
 * Looks videos up in a Brightcove account's catalog.
 */
public class Catalog {

    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
    }

    /**
     * There is no Brightcove service here: the catalog answers every request, on the main thread
     * (after the caller has finished registering its listeners), with the requested video, known
     * only by its id.
     */
    public void findVideoByID(String videoId, HttpRequestConfig config, VideoListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onVideo(new Video(videoId)));
    }
}
