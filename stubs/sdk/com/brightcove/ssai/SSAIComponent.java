// Stand-in for the Brightcove SSAI plugin (com.brightcove.ssai), which the registry does not serve.
package com.brightcove.ssai;

import android.content.Context;

import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;

/**
 * Server-side ad insertion for a video view.
 */
public class SSAIComponent {
    private final BaseVideoView mVideoView;

    public SSAIComponent(Context context, BaseVideoView videoView) {
        mVideoView = videoView;
    }

    /**
     * There is no ad server here, so the video gets no ad breaks; as after the plugin's processing,
     * it is added to the video view.
     */
    public void processVideo(Video video) {
        mVideoView.add(video);
    }
}
