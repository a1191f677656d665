package com.garrilin.streannott.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.util.ConnectionHelper;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.zalvomex.exo2player.ExoPlayerSingleton;

/**
 * Resets the stream of the shared player after a change of network (registered with the local
 * broadcast manager when the app starts). Both actions ask for the stream again, where it is, with
 * the connection type of the network now in use, on which the stream's quality depends.
 */
public class ResetPlayerReceiver extends BroadcastReceiver {

    public static final String ACTION_RESET_STREAM = "com.garrilin.reset_player";
    public static final String ACTION_FORCE_RESET_STREAM = "com.garrilin.force_reset_player";

    @Override
    public void onReceive(Context context, Intent intent) {
        SimpleExoPlayer player = ExoPlayerSingleton.getInstance().getPlayer();
        MediaItem item = player.getCurrentMediaItem();
        if (item == null) {
            return;
        }
        Uri uri = item.playbackProperties.uri;
        Uri.Builder reset = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            reset.appendQueryParameter(name, "connection".equals(name) ? ConnectionHelper.getConnectionType(context) : uri.getQueryParameter(name));
        }
        player.setMediaSource(new DefaultMediaSourceFactory(AppController.getInstance().buildDataSourceFactory())
                .createMediaSource(MediaItem.fromUri(reset.build())), false);
        player.prepare();
    }
}
