package com.garrilin.streannott.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.tritonmediaplayer.TritonMediaPlayerSingleton;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.thumbview.MiniController;
import com.zalvomex.exo2player.ExoPlayerSingleton;

/**
 * Controls the floating (background) playback that goes on while the user moves through the
 * app. Handles one action per start and stops itself:
 * <ul>
 * <li>"close": stops the playback and clears the mini controller;</li>
 * <li>"closePauseAction": a full-screen screen came up, so floating playback is paused;</li>
 * <li>"mainAction": expands the playback into the full-screen player, where it plays on.</li>
 * </ul>
 */
public class FloatingPlayerService extends Service {

    private static final String ACTION_CLOSE = "close";
    private static final String ACTION_CLOSE_PAUSE = "closePauseAction";
    private static final String ACTION_MAIN = "mainAction";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as no action; the service still stops.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_CLOSE.equals(action)) {
            // Floating playback may run on either player, so both are halted.
            ExoPlayerSingleton.getInstance().getPlayer().stop();
            TritonMediaPlayerSingleton.getInstance().pause();
            AppController.isFloatingPlaying = false;
            // Clearing the media turns later "mainAction" starts into no-ops.
            MiniController.setMEDIA(null);
        } else if (ACTION_CLOSE_PAUSE.equals(action) && AppController.isFloatingPlaying) {
            // Pauses keeping the loaded media and position, unlike stop in "close".
            ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(false);
            TritonMediaPlayerSingleton.getInstance().pause();
            AppController.isFloatingPlaying = false;
        } else if (ACTION_MAIN.equals(action) && MiniController.getMEDIA() != null) {
            Object media = MiniController.getMEDIA();
            // Any media that is not Channel, Radio or Triton is cast to VideoOnDemand; another
            // type throws ClassCastException.
            Intent player = media instanceof Channel ? LivePlayerWithAdsActivity.getIntent(this, (Channel) media, null, null, null)
                    : media instanceof Radio ? LivePlayerWithAdsActivity.getIntent(this, (Radio) media, null, null)
                    : media instanceof Triton ? LivePlayerWithAdsActivity.getIntent(this, (Triton) media)
                    : LivePlayerWithAdsActivity.getIntent(this, (VideoOnDemand) media);
            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
            startActivity(player.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // stopSelf(startId) does nothing when a newer start has arrived; START_NOT_STICKY keeps
        // the system from restarting the service after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
