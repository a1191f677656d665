package com.garrilin.streannott.samsungcast;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Media played on the Samsung TV, told to its observers. The TV side is not part of the app: media
 * runs on it only when {@link #launch} (a test's own call, standing in for the TV) says so; play,
 * pause and seeks change that media as the TV would report them back.
 */
public class MediaLauncherSingleton {

    private static final MediaLauncherSingleton INSTANCE = new MediaLauncherSingleton();

    private final List<OnPlayerStateChangedObserver> mPlayerStateObservers = new ArrayList<>();
    private final List<OnProgressStateObserver> mProgressObservers = new ArrayList<>();
    private final List<OnStreamingStartedObserver> mStreamingStartedObservers = new ArrayList<>();
    /**
     * Boxed so that null can mean buffering. It starts paused.
     */
    private Boolean mPlaying = false;
    private int mProgress;
    private int mDuration;
    private String mTitle = "";
    private String mSubtitle = "";
    /**
     * Null until the first launch.
     */
    private String mThumbnail;

    /**
     * The context (may be null) is what the TV side would launch media with; none is needed here.
     */
    public static MediaLauncherSingleton getInstance(Context context) {
        // The context is ignored, and every caller gets the same instance.
        return INSTANCE;
    }

    /** This media (duration in ms) starts playing on the TV from its beginning. */
    public void launch(String title, String subtitle, String thumbnail, int duration) {
        mTitle = title;
        mSubtitle = subtitle;
        mThumbnail = thumbnail;
        // This must come before seekTo(0), which clamps against the new duration.
        mDuration = duration;
        // Order matters: observers hear about the new media first, then position 0, then playing.
        for (OnStreamingStartedObserver observer : new ArrayList<>(mStreamingStartedObservers)) {
            observer.onStreamingStarted();
        }
        seekTo(0);
        play();
    }

    /**
     * True playing, false paused, null buffering.
     */
    public Boolean isVideoPlayerPlaying() {
        return mPlaying;
    }

    public int getCurrentProgress() {
        return mProgress;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    /**
     * Thumbnail URL; null (not "") when there is none, so that Picasso loads nothing.
     */
    public String getThumbnail() {
        return mThumbnail;
    }

    public void play() {
        setPlaying(true);
    }

    public void pause() {
        setPlaying(false);
    }

    /**
     * Only play() and pause() call this, so the state set here is true or false. Observers are
     * told even when it is unchanged.
     */
    private void setPlaying(Boolean playing) {
        mPlaying = playing;
        for (OnPlayerStateChangedObserver observer : new ArrayList<>(mPlayerStateObservers)) {
            observer.onPlayerStateChanged(playing);
        }
    }

    /** The TV keeps the position within the media. */
    public void seekTo(int position) {
        // Clamped to 0..duration. With a duration of 5000, seekTo(7000) gives 5000 and seekTo(-10)
        // gives 0. Before any launch the duration is 0, so every seek gives 0.
        mProgress = Math.max(0, Math.min(position, mDuration));
        for (OnProgressStateObserver observer : new ArrayList<>(mProgressObservers)) {
            observer.onProgressChanged(mProgress, mDuration);
        }
    }

    public void registerObserver(OnPlayerStateChangedObserver observer) {
        // There is no duplicate check in any of these lists, so a double registration hears each
        // event twice.
        mPlayerStateObservers.add(observer);
    }

    public void removeObserver(OnPlayerStateChangedObserver observer) {
        mPlayerStateObservers.remove(observer);
    }

    public void registerObserver(OnProgressStateObserver observer) {
        mProgressObservers.add(observer);
    }

    public void removeObserver(OnProgressStateObserver observer) {
        mProgressObservers.remove(observer);
    }

    public void registerObserver(OnStreamingStartedObserver observer) {
        mStreamingStartedObservers.add(observer);
    }

    public void removeObserver(OnStreamingStartedObserver observer) {
        mStreamingStartedObservers.remove(observer);
    }
}
