/*
 * Tracks whether playback was interrupted by a lost connection, resumes it when a usable network
 * returns, and broadcasts "connectionChanged" and "connectionEstablished" intents. All work is
 * posted to the shared NetworkHandler handler. Each branch first clears that handler's pending
 * callbacks, so only the most recent network event's posts run. The only state is the
 * interrupted-playback flag: onLost sets it and onAvailable clears it.
 */
package com.garrilin.streannott.network;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import androidx.annotation.NonNull;

import com.example.tritonmediaplayer.TritonMediaPlayerSingleton;
import com.google.android.exoplayer2.Player;
import com.zalvomex.exo2player.ExoPlayerSingleton;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.media.MediaDownload;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class ConnectivityNetworkCallback extends ConnectivityManager.NetworkCallback {

    /**
     * Set only when a loss finds Triton or ExoPlayer playing. It is cleared only when playback is
     * actually resumed, so a blocked resume is retried on a later onAvailable.
     */
    private boolean hasLostNetworkConnectionWhilePlaying = false;

    @Override
    public void onAvailable(@NonNull Network network) {
        super.onAvailable(network);
        Log.d("Connection", "onAvailable");
        AppController.getInstance().setHasConnection(true);


        // Paused downloads are resumed only for resellers that offer downloads.
        if (SharedPreferencesHelper.getFullReseller() != null && SharedPreferencesHelper.getFullReseller().isHasDownloadOption()) {
            MediaDownload.resumeAllDownloads(AppController.getInstance());
        }

        // This clears the pause that onLost delayed by 1000 ms, so a reconnect within that second
        // never pauses playback.
        NetworkHandler.getHandler().removeCallbacksAndMessages(null);
        if (hasLostNetworkConnectionWhilePlaying) {
            // On an "lte" connection, playback resumes only if the cellular-playback preference
            // allows it. Example: playback is lost, then LTE returns with the preference off; the
            // flag stays true, no connectionChanged(true) is sent and the players stay paused
            // until a non-LTE network appears.
            if (!ConnectionHelper.getConnectionType(AppController.getInstance()).equals("lte") || SharedPreferencesHelper.getUseCellularDataForPlayback()) {
                hasLostNetworkConnectionWhilePlaying = false;
                NetworkHandler.getHandler().removeCallbacksAndMessages(null);
                NetworkHandler.getHandler().post(() -> sendConnectionChangedIntent(true));
                // Both players are resumed only in floating playback. ExoPlayer's retry
                // re-prepares it after a playback error caused by the outage.
                if (AppController.isFloatingPlaying) {
                    NetworkHandler.getHandler().post(() -> {
                        if (ExoPlayerSingleton.getInstance().getPlayer() != null) {
                            ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(true);
                            ExoPlayerSingleton.getInstance().getPlayer().retry();
                        }
                        TritonMediaPlayerSingleton.getInstance().play();
                    });
                }
            }
        }

        // Sent on every onAvailable, whether or not playback was resumed.
        NetworkHandler.getHandler().post(() -> sendConnectionEstablishedIntent());

        Log.d("Connection", "on available hasLostNetworkConnectionWhilePlaying" + hasLostNetworkConnectionWhilePlaying);
    }

    @Override
    public void onLost(@NonNull Network network) {
        super.onLost(network);

        // Another network may still be up when one is lost; in that case the else branch reports
        // the connection as established instead of lost.
        if (!ConnectionHelper.isConnectedToInternet(AppController.getInstance())) {
            Log.d("Connection", "onLost");
            // ExoPlayer counts as playing only when it is ready and set to play, not while it is
            // buffering or paused.
            boolean exoPlayerPlaying =
                    ExoPlayerSingleton.getInstance().getPlayer() != null
                            && ExoPlayerSingleton.getInstance().getPlayer().getPlaybackState() == Player.STATE_READY
                            && ExoPlayerSingleton.getInstance().getPlayer().getPlayWhenReady();
            if (TritonMediaPlayerSingleton.getInstance().isPlaying() || exoPlayerPlaying) {
                hasLostNetworkConnectionWhilePlaying = true;
            }

            if(AppController.getInstance() != null){
                AppController.getInstance().setHasConnection(false);
            }

            NetworkHandler.getHandler().removeCallbacksAndMessages(null);
            // Pending posts are cleared first, so an earlier connectionEstablished that has not
            // run yet cannot follow this loss notice.
            NetworkHandler.getHandler().post(() -> sendConnectionChangedIntent(false));

            if (AppController.isFloatingPlaying) {
                // The pause waits 1000 ms so that a quick onAvailable can cancel it through
                // removeCallbacksAndMessages.
                NetworkHandler.getHandler().postDelayed(() -> {
                    if (ExoPlayerSingleton.getInstance().getPlayer() != null) {
                        ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(false);
                    }
                    TritonMediaPlayerSingleton.getInstance().pause();
                }, 1000);
            }
        } else {
            NetworkHandler.getHandler().removeCallbacksAndMessages(null);
            NetworkHandler.getHandler().post(() -> sendConnectionEstablishedIntent());
        }

    }

    /**
     * Broadcasts the "connectionChanged" action with a boolean "hasConnection" extra.
     */
    private void sendConnectionChangedIntent(boolean hasConnection) {

        Intent intent = new Intent("connectionChanged");
        intent.putExtra("hasConnection", hasConnection);
        AppController.getInstance().sendBroadcast(intent);
    }

    /**
     * Broadcasts the "connectionEstablished" action with no extras.
     */
    private void sendConnectionEstablishedIntent() {

        Log.e("Connection", "send intent con");
        AppController.getInstance().sendBroadcast(new Intent("connectionEstablished"));
    }
}
