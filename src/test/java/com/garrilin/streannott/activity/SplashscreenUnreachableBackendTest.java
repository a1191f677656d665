/*
 * Points the app at a port nothing listens on and checks that the launcher shows the network
 * problem dialog and starts no other screen. The class does not extend the backend base class, so
 * no stub server is running.
 */
package com.garrilin.streannott.activity;

import android.widget.TextView;

import com.garrilin.streannott.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenUnreachableBackendTest {

    @BeforeClass
    public static void pointAtAClosedPort() throws Exception {
        // Binding port 0 takes a free port from the system. Closing the socket when the try block
        // ends leaves that port with no listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("streannott.baseUrl", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    @Test
    public void theLauncherShowsTheNetworkProblemDialog() throws Exception {
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        // Polls for up to 10 seconds, running queued main-thread work between 10 ms sleeps, so a
        // dialog posted after the failed request can appear.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        // If the loop timed out with no dialog, this line throws and the test fails.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_problem_text), message.getText().toString());
        // The launcher must stay put: no started activity is queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
