// Stand-in for the Brightcove Player SDK (com.brightcove.player), which the registry does not serve.
package com.brightcove.player.mediacontroller;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import com.brightcove.player.view.BaseVideoView;

/**
 * Playback controls of a video view.
 */
public class BrightcoveMediaController {
    /** True on a TV (leanback) device, where the controls are driven by a remote. */
    public boolean isTvMode;

    /**
     * Builds no control bar, unlike the SDK.
     */
    public BrightcoveMediaController(BaseVideoView videoView) {
        UiModeManager uiModeManager = (UiModeManager) videoView.getContext().getSystemService(Context.UI_MODE_SERVICE);
        isTvMode = uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
