/*
 * Reacts when the player's catalog delivers a video: the activity's plugin processes it, playback
 * starts, and then the view, the timer and two events are updated, in that order.
 */
package com.garrilin.streannott.activity.players;

import android.util.Log;

import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.model.Video;
import com.garrilin.streannott.util.ConnectionHelper;

class BrightcoveVideoListener extends VideoListener {
    final LivePlayerWithAdsActivity activity;

    BrightcoveVideoListener(LivePlayerWithAdsActivity activity) {
        this.activity = activity;
    }

    public void onVideo(Video video) {
        Log.d(LivePlayerWithAdsActivity.TAG, "onVideo: " + video.getId());
        // mPlugin, mBrightcovePlayer and mPlayerView on the activity must already be set, or this
        // callback throws.
        this.activity.mPlugin.processVideo(video);
        this.activity.mBrightcovePlayer.start();
        this.activity.mPlayerView.setConnectionType(ConnectionHelper.getConnectionType(this.activity));
        this.activity.startTimerForBrightcovePlayer();
        this.activity.sendPlaybackResumePauseEventSegment("Video Playback Started");
        this.activity.sendVideoContentStartedEvent();
    }
}
