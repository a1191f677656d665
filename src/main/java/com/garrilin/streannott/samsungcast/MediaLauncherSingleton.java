package com.garrilin.streannott.samsungcast;

import android.content.Context;

/**
 * Media played on the Samsung TV. Stands in for the Samsung SmartView device side, which is not
 * part of the app: with no TV connected nothing is running (not playing, progress 0, empty titles,
 * no thumbnail), and play/pause/seek and the observers have nothing to act on or hear.
 */
public class MediaLauncherSingleton {

    private static final MediaLauncherSingleton INSTANCE = new MediaLauncherSingleton();

    /**
     * The context (may be null) is what the device side would launch media with; the stand-in
     * needs none.
     */
    public static MediaLauncherSingleton getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * True playing, false paused, null buffering; false here as nothing runs.
     */
    public Boolean isVideoPlayerPlaying() {
        return false;
    }

    public int getCurrentProgress() {
        return 0;
    }

    public String getTitle() {
        return "";
    }

    public String getSubtitle() {
        return "";
    }

    /**
     * Thumbnail URL; null (not "") so that Picasso loads nothing instead of rejecting an empty path.
     */
    public String getThumbnail() {
        return null;
    }

    public void play() {
    }

    public void pause() {
    }

    public void seekTo(int position) {
    }

    public void registerObserver(OnPlayerStateChangedObserver observer) {
    }

    public void removeObserver(OnPlayerStateChangedObserver observer) {
    }

    public void registerObserver(OnProgressStateObserver observer) {
    }

    public void removeObserver(OnProgressStateObserver observer) {
    }

    public void registerObserver(OnStreamingStartedObserver observer) {
    }

    public void removeObserver(OnStreamingStartedObserver observer) {
    }
}
