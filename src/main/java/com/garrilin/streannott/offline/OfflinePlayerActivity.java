/*
 * Plays one stored download in a player this activity owns. createIntent puts the download's
 * request URI into the intent. onCreate looks that URI up in the app's download tracker, builds a
 * media source from the stored request with the app's data source factory, and starts playback.
 * onStop only pauses, and onDestroy releases the player.
 */
package com.garrilin.streannott.offline;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity;
import com.garrilin.streannott.application.AppController;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.ui.PlayerView;

/** Plays a downloaded item (identified by its request URI) in its own player. */
public class OfflinePlayerActivity extends BaseActivity {

    private static final String EXTRA_URI = "intentDownloadUri";

    private SimpleExoPlayer mPlayer;

    public static Intent createIntent(Context context, String uri) {
        return new Intent(context, OfflinePlayerActivity.class).putExtra(EXTRA_URI, uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_player);

        // The URI string from the extra is parsed and used as the key into the tracker's
        // downloads. It must match the key the tracker stores.
        Download download = AppController.getInstance().getDownloadTracker().getDownloads()
                .get(Uri.parse(getIntent().getStringExtra(EXTRA_URI)));
        mPlayer = new SimpleExoPlayer.Builder(this).build();
        ((PlayerView) findViewById(R.id.offline_player_view)).setPlayer(mPlayer);
        // The media source comes from the stored DownloadRequest, not from the URI alone. The
        // request carries everything DownloadHelper needs to rebuild the source.
        mPlayer.setMediaSource(DownloadHelper.createMediaSource(download.request,
                AppController.getInstance().buildDataSourceFactory()));
        // prepare must come after setMediaSource. Together with setPlayWhenReady(true), playback
        // starts as soon as enough data is ready.
        mPlayer.prepare();
        mPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing here instead of releasing keeps the player and its position if the user comes
        // back to the screen.
        mPlayer.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release happens only once the activity is finished for good, which frees the player's
        // resources.
        mPlayer.release();
    }
}
