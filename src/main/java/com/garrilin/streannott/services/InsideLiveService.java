package com.garrilin.streannott.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garrilin.streannott.util.Logger;

/**
 * Announces live Inside Live streams to the bound screens, which show them in their
 * InsideLiveNotificationView. Stand-in: the Inside Live backend can't be had here, so there is
 * never a live stream to announce and no banner to show; follow changes are only logged.
 */
public class InsideLiveService extends Service {

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void addCallback(InsideLiveServiceCallback callback) {
    }

    public void removeCallback(InsideLiveServiceCallback callback) {
    }

    /** A screen came to the front: nothing is live, so there is nothing to show. */
    public void needToShowView() {
    }

    public void viewRemoved() {
    }

    public void setFollowedStatus(boolean followed, String streamingId) {
        Logger.log("InsideLiveService stream " + streamingId + " followed: " + followed);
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
