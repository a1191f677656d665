// Stand-in for the Brightcove Player SDK (com.brightcove.player), which the registry does not serve.
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

/**
 * Receives the video a catalog request found.
 */
public abstract class VideoListener {
    public abstract void onVideo(Video video);
}
