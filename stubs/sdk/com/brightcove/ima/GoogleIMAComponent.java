// Stand-in for the Brightcove IMA plugin (com.brightcove.ima), which the registry does not serve.
package com.brightcove.ima;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.BaseVideoView;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

/**
 * Google IMA ads for a video view: holds the IMA ad display container laid over the view, with an
 * IMA SDK-owned ad player.
 */
public class GoogleIMAComponent {
    private final AdDisplayContainer mAdDisplayContainer;

    private GoogleIMAComponent(BaseVideoView videoView) {
        mAdDisplayContainer = ImaSdkFactory.createAdDisplayContainer(videoView,
                ImaSdkFactory.createSdkOwnedPlayer(videoView.getContext(), videoView));
    }

    public AdDisplayContainer getAdDisplayContainer() {
        return mAdDisplayContainer;
    }

    public static class Builder {
        private final BaseVideoView mVideoView;

        /**
         * Ignores the emitter; the plugin listens on it for ad events.
         */
        public Builder(BaseVideoView videoView, EventEmitter eventEmitter) {
            mVideoView = videoView;
        }

        public GoogleIMAComponent build() {
            return new GoogleIMAComponent(mVideoView);
        }
    }
}
