/*
 * Checks how playback reacts to network changes, in the mini player and in the full-screen live
 * player. Each test starts on mobile data, so the stream URI carries connection=lte, and then sets
 * the active network type and drives the registered NetworkCallbacks by hand. A move to Wi-Fi must
 * reload the stream with connection=wifi. The first test also shows that a loss pauses the shared
 * ExoPlayer and that, with cellular playback switched off, mobile data does not resume it.
 */
package com.garrilin.streannott.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.widget.CompoundButton;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.CellularDataActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivityTest;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.thumbview.MiniControllerTest;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.zalvomex.exo2player.ExoPlayerSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityNetworkCallbackTest extends BackendTestBase {

    /**
     * Builds a connected, available NetworkInfo of the given ConnectivityManager type; only the
     * type differs between calls.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void aLostConnectionPausesThePlaybackAndItsReturnOnWifiResumesAndResetsIt() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Mobile data is set before sign-in so the first stream request is already tagged as lte.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        signIn("test@example.com", "secret123");
        MiniControllerTest.playChannelAndLeave();
        // The player is the shared singleton, so it can still be inspected after the playing
        // screen is left.
        SimpleExoPlayer player = ExoPlayerSingleton.getInstance().getPlayer();
        assertTrue(player.getCurrentMediaItem().playbackProperties.uri.toString().contains("connection=lte"));
        // The same Network handle goes to the loss and both returns; only the active network info
        // changes between steps.
        Network network = ShadowNetwork.newInstance(1);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        // playWhenReady dropping to false means the player was paused rather than released.
        awaitClock(() -> !player.getPlayWhenReady());

        // with cellular playback turned off on its settings screen, mobile data leaves it paused
        CellularDataActivity cellular = Robolectric.buildActivity(CellularDataActivity.class).setup().get();
        ((CompoundButton) cellular.findViewById(R.id.cellular_data_switch)).performClick();
        // Mobile data comes back while cellular playback is switched off.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        // Two seconds of main-looper time let any delayed resume run before the test asserts that
        // none happened.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(player.getPlayWhenReady());

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        // The return must also restart the stream: the player must be ready, not just set to play,
        // and its new media item's URI must carry connection=wifi.
        awaitClock(() -> player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY
                && player.getCurrentMediaItem().playbackProperties.uri.toString().contains("connection=wifi"));
    }

    @Test
    public void aSwitchFromMobileDataToWifiResetsTheStreamOfTheFullScreenPlayer() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        signIn("test@example.com", "secret123");
        // open builds the player screen from this intent; the channel JSON is read by Gson's
        // lenient parser.
        LivePlayerWithAdsActivityTest.open(LivePlayerWithAdsActivity.getIntent(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{id: 'ch-music', name: 'Music Box'}", Channel.class), "Live", "cat-live", null));
        SimpleExoPlayer player = ExoPlayerSingleton.getInstance().getPlayer();
        // Waits until the player is on this channel's stream path before its tag is checked.
        awaitClock(() -> LivePlayerWithAdsActivityTest.plays("/api/stream/channel/ch-music"));
        assertTrue(player.getCurrentMediaItem().playbackProperties.uri.toString().contains("connection=lte"));

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // Only onAvailable is sent, with no loss before it, as on a direct switch between
            // networks.
            callback.onAvailable(ShadowNetwork.newInstance(2));
        }
        // The path must stay the same channel while the tag changes to wifi, so the stream is
        // reset rather than replaced.
        awaitClock(() -> LivePlayerWithAdsActivityTest.plays("/api/stream/channel/ch-music")
                && player.getCurrentMediaItem().playbackProperties.uri.toString().contains("connection=wifi"));
    }
}
