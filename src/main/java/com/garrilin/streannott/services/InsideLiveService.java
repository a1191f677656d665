package com.garrilin.streannott.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garrilin.streannott.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Announces live Inside Live streams to the bound screens, which show them in their
 * InsideLiveNotificationView. Stand-in: the Inside Live backend can't be had here, so a stream is
 * live only when {@link #announce} (a test's own call) says so, with the address it plays from (one
 * of the stubs server's streams); follow changes are kept and logged.
 */
public class InsideLiveService extends Service {

    /** Streaming id -> address of each stream announced. */
    private static final Map<String, String> sStreamUrls = new HashMap<>();

    private final IBinder mBinder = new LocalBinder();
    private final List<InsideLiveServiceCallback> mCallbacks = new ArrayList<>();
    /**
     * Holds the text, streaming id and image URL in that order, and is null while no stream is
     * shown.
     */
    private String[] mLiveStream;
    /**
     * A single follow flag for the current stream, reset on each announce.
     */
    private boolean mFollowed;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void addCallback(InsideLiveServiceCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(InsideLiveServiceCallback callback) {
        mCallbacks.remove(callback);
    }

    /** A screen came to the front: the screens show the live stream, if there is one. */
    public void needToShowView() {
        // The loop runs over a copy, so callbacks may remove themselves. Nothing is shown while
        // there is no stream.
        for (InsideLiveServiceCallback callback : new ArrayList<>(mCallbacks)) {
            if (mLiveStream != null) {
                callback.showNotificationView(mLiveStream[0], mLiveStream[1], mLiveStream[2], mFollowed);
            }
        }
    }

    /** The banner was closed on a screen: it goes from every screen. */
    public void viewRemoved() {
        // Cleared before callbacks run, so a needToShowView() from hideView() shows nothing. The
        // stream's address stays in sStreamUrls.
        mLiveStream = null;
        for (InsideLiveServiceCallback callback : new ArrayList<>(mCallbacks)) {
            callback.hideView();
        }
    }

    public void setFollowedStatus(boolean followed, String streamingId) {
        // streamingId is only logged and is not checked against the current stream.
        mFollowed = followed;
        Logger.log("InsideLiveService stream " + streamingId + " followed: " + followed);
    }

    /** The stand-in's own entry: a stream goes live at streamUrl and the bound screens show it. */
    public void announce(String text, String streamingId, String imageUrl, String streamUrl) {
        // Announcing the same id again overwrites its address.
        sStreamUrls.put(streamingId, streamUrl);
        mLiveStream = new String[]{text, streamingId, imageUrl};
        // A newly announced stream always starts unfollowed.
        mFollowed = false;
        needToShowView();
    }

    /** The address of an announced stream; null for an unknown one. */
    public static String getStreamUrl(String streamingId) {
        // Static, so it can be read without binding, and it lasts as long as the process.
        return sStreamUrls.get(streamingId);
    }

    /**
     * A local binder that hands back the service itself, so it only works inside the app's
     * process.
     */
    public class LocalBinder extends Binder {
        public InsideLiveService getService() {
            return InsideLiveService.this;
        }
    }

    public interface InsideLiveServiceCallback {
        void showNotificationView(String text, String streamingId, String imageUrl, boolean followed);

        void hideView();
    }
}
