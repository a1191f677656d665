package com.garrilin.streannott.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garrilin.streannott.util.Logger;

/**
 * Stand-in for the Instreamatic audio-ad service: the Instreamatic SDK and its ad server can't be
 * had here, so the mini controller's "pause" / "pauseActionMiniController" notices are only logged.
 */
public class AdInstreamaticService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The "ad_site_id" extra reads as 0 when absent.
            Logger.log("AdInstreamaticService " + intent.getAction() + " ad " + intent.getIntExtra("ad_site_id", 0));
        }
        // Stopping with this startId keeps the service alive while a later command is pending.
        // START_NOT_STICKY means it is not restarted after the process dies.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
