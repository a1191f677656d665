// Stand-in for the Brightcove SSAI plugin (com.brightcove.ssai), which the registry does not serve.
package com.brightcove.ssai;

import android.content.Context;

import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;

/**
 * Server-side ad insertion for a video view.
 */
public class SSAIComponent {

    public SSAIComponent(Context context, BaseVideoView videoView) {
    }

    /**
     * There is no ad server here, so the video gets no ad breaks and stays as it is.
     */
    public void processVideo(Video video) {
    }
}
