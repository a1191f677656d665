package com.garrilin.streannott.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.tritonmediaplayer.TritonMediaPlayerSingleton;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.thumbview.MiniController;
import com.zalvomex.exo2player.ExoPlayerSingleton;

/**
 * Controls the floating (background) playback that goes on while the user moves through the
 * app. Handles one action per start and stops itself:
 * <ul>
 * <li>"close": stops the playback and clears the mini controller;</li>
 * <li>"closePauseAction": a full-screen screen came up, so floating playback is paused;</li>
 * <li>"mainAction": brings the app to the front.</li>
 * </ul>
 */
public class FloatingPlayerService extends Service {

    private static final String ACTION_CLOSE = "close";
    private static final String ACTION_CLOSE_PAUSE = "closePauseAction";
    private static final String ACTION_MAIN = "mainAction";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_CLOSE.equals(action)) {
            ExoPlayerSingleton.getInstance().getPlayer().stop();
            TritonMediaPlayerSingleton.getInstance().pause();
            AppController.isFloatingPlaying = false;
            MiniController.setMEDIA(null);
        } else if (ACTION_CLOSE_PAUSE.equals(action) && AppController.isFloatingPlaying) {
            ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(false);
            TritonMediaPlayerSingleton.getInstance().pause();
            AppController.isFloatingPlaying = false;
        } else if (ACTION_MAIN.equals(action)) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null) {
                startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
