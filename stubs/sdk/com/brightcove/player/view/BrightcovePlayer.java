// Stand-in for the Brightcove Player SDK (com.brightcove.player), which the registry does not serve.
package com.brightcove.player.view;

import android.app.Activity;

/**
 * An activity that hosts a Brightcove video view; subclasses set {@link #brightcoveVideoView}
 * before calling super.onCreate.
 */
public class BrightcovePlayer extends Activity {
    protected BaseVideoView brightcoveVideoView;
}
