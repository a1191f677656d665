package com.garrilin.streannott.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garrilin.streannott.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Announces live Inside Live streams to the bound screens, which show them in their
 * InsideLiveNotificationView. Stand-in: the Inside Live backend can't be had here, so there is
 * never a live stream to announce; the service only keeps the screens' callbacks, keeps their
 * banners hidden and logs follow changes.
 */
public class InsideLiveService extends Service {

    private final IBinder mBinder = new LocalBinder();
    private final List<InsideLiveServiceCallback> mCallbacks = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void addCallback(InsideLiveServiceCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(InsideLiveServiceCallback callback) {
        mCallbacks.remove(callback);
    }

    /** A screen came to the front: nothing is live, so the banners stay hidden. */
    public void needToShowView() {
        hideViews();
    }

    /** The user closed the banner on one screen; it is closed on all of them. */
    public void viewRemoved() {
        hideViews();
    }

    public void setFollowedStatus(boolean followed, String streamingId) {
        Logger.log("InsideLiveService stream " + streamingId + " followed: " + followed);
    }

    private void hideViews() {
        for (InsideLiveServiceCallback callback : mCallbacks) {
            callback.hideView();
        }
    }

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
