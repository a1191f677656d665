// Stand-in for the Brightcove Player SDK (com.brightcove.player), which the registry does not serve.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;

import java.util.HashMap;
import java.util.Map;

/**
 * A video view with its own event emitter. There is no media engine here: a video that is added
 * becomes the source ("didSetSource") and is at once ready ("readyToPlay"); start() sets the view
 * playing ("didPlay"), though no picture or sound comes out.
 */
public class BaseVideoView extends FrameLayout {
    private final EventEmitter mEventEmitter = new EventEmitter();
    private BrightcoveMediaController mMediaController;
    private boolean mPlaying;

    public BaseVideoView(Context context) {
        super(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEmitter getEventEmitter() {
        return mEventEmitter;
    }

    public void setMediaController(BrightcoveMediaController mediaController) {
        mMediaController = mediaController;
    }

    public BrightcoveMediaController getBrightcoveMediaController() {
        return mMediaController;
    }

    public void add(Video video) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        // Listeners get both before add() returns; the SDK sends readyToPlay only once the media
        // is prepared.
        mEventEmitter.emit("didSetSource", properties);
        mEventEmitter.emit("readyToPlay", properties);
    }

    public void start() {
        mPlaying = true;
        mEventEmitter.emit("didPlay", null);
    }

    public boolean isPlaying() {
        return mPlaying;
    }
}
