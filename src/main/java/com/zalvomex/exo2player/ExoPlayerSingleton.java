package com.zalvomex.exo2player;

import android.net.Uri;
import android.os.Looper;

import com.garrilin.streannott.application.AppController;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.Locale;

/** The app-wide ExoPlayer, shared by the full-screen player and the mini controller. */
public class ExoPlayerSingleton {

    private static ExoPlayerSingleton sInstance;

    private DefaultTrackSelector mTrackSelector;
    private SimpleExoPlayer mPlayer;

    public static synchronized ExoPlayerSingleton getInstance() {
        // getInstance is synchronized, so concurrent first calls still create a single instance.
        if (sInstance == null) {
            sInstance = new ExoPlayerSingleton();
        }
        return sInstance;
    }

    /** The player, created on first use; it always runs on the main looper. */
    @SuppressWarnings("deprecation") // setThrowsWhenUsingWrongThread
    public synchronized SimpleExoPlayer getPlayer() {
        if (mPlayer == null) {
            mPlayer = new SimpleExoPlayer.Builder(AppController.getInstance())
                    .setTrackSelector(getTrackSelector())
                    .setLooper(Looper.getMainLooper())
                    .build();
            // The mini controller's heartbeat timer reads the position on its own thread, which
            // ExoPlayer 2.11 allowed (with a warning) and 2.14 refuses unless told so.
            mPlayer.setThrowsWhenUsingWrongThread(false);
        }
        return mPlayer;
    }

    public synchronized DefaultTrackSelector getTrackSelector() {
        if (mTrackSelector == null) {
            // This is the selector the player is built with, so track choices made through it
            // apply to that player.
            mTrackSelector = new DefaultTrackSelector(AppController.getInstance());
        }
        return mTrackSelector;
    }

    /** True when the current media item is an MP3 file (audio only, so there is no picture). */
    public boolean isMp3VideoPlaying() {
        // Reads the field without creating the player; before getPlayer has run, the answer is
        // false.
        MediaItem item = mPlayer != null ? mPlayer.getCurrentMediaItem() : null;
        if (item == null || item.playbackProperties == null) {
            return false;
        }
        Uri uri = item.playbackProperties.uri;
        // Only the path is checked, ignoring case, so "/a/song.MP3?x=1" counts as MP3.
        return uri.getPath() != null && uri.getPath().toLowerCase(Locale.US).endsWith(".mp3");
    }
}
