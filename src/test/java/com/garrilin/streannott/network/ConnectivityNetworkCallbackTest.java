package com.garrilin.streannott.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.thumbview.MiniControllerTest;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zalvomex.exo2player.ExoPlayerSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityNetworkCallbackTest extends BackendTestBase {

    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void aLostConnectionPausesThePlaybackAndItsReturnOnWifiResumesAndResetsIt() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        signIn("test@example.com", "secret123");
        MiniControllerTest.playChannelAndLeave();
        SimpleExoPlayer player = ExoPlayerSingleton.getInstance().getPlayer();
        assertTrue(player.getCurrentMediaItem().playbackProperties.uri.toString().contains("connection=lte"));
        Network network = ShadowNetwork.newInstance(1);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        awaitClock(() -> !player.getPlayWhenReady());

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        awaitClock(() -> player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY
                && player.getCurrentMediaItem().playbackProperties.uri.toString().contains("connection=wifi"));
    }
}
