/*
 * Tests ChromecastService against a receiver simulated inside the test: a RemoteMediaClient whose
 * outgoing messages a proxy captures and whose incoming status is injected as JSON. A test calls
 * connect to install the client and a shadowed CastSession as the current session, then receive to
 * set the player state, then start to run the service. It inspects the service's foreground
 * notification through expandedView. tap clicks a notification button, delivers the resulting
 * service intent to onStartCommand and returns the last message sent to the receiver. The static
 * client and sent fields are shared by these helpers and the shadow; noSession clears the session
 * and sent before each test.
 */
package com.garrilin.streannott.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.chromecast.ExpandedControlsActivity;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.internal.CastDynamiteModuleImpl;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.internal.zzah;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.cast.zzo;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Play services' cast module is the stubs/ stand-in, which finds no device. A test connects a
 * receiver: the framework's own media client, fed the receiver's status messages; what the app
 * sends the receiver is kept in {@link #sent}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms.cast.framework", shadows = ChromecastServiceTest.ShadowCastSession.class)
public class ChromecastServiceTest extends BackendTestBase {

    /**
     * Shared with ShadowCastSession, which hands it out as the media client of every session; null
     * until the first connect, and kept across tests until the next connect replaces it.
     */
    static RemoteMediaClient client;
    /**
     * Message bodies the app sends to the receiver, in send order; the proxy in connect appends,
     * noSession clears, and tap reads the last entry.
     */
    static final List<String> sent = new ArrayList<>();

    /** The session's connection to the receiver is the test's. */
    @Implements(value = CastSession.class, isInAndroidSdk = false)
    public static class ShadowCastSession {
        /**
         * Replaces the framework's lookup so every CastSession answers with the test's client
         * instead of one bound to a device.
         */
        @Implementation
        protected RemoteMediaClient getRemoteMediaClient() {
            return client;
        }

        /**
         * Empty, so a listener registered on a session built by Shadow.newInstanceOf is simply
         * dropped.
         */
        @Implementation
        protected void addCastListener(Cast.Listener listener) {
        }
    }

    @Before
    public void noSession() throws Exception {
        // Clears any session an earlier test left, so a test that never calls connect runs with no
        // cast session, as the no-device test needs.
        CastDynamiteModuleImpl.setCurrentSession(null);
        sent.clear();
    }

    static void connect() throws Exception {
        // A fresh client per connect, so status fed in an earlier test does not carry over.
        client = new RemoteMediaClient(new zzah(null));
        // Every call on the proxy other than sendMessage returns null; sendMessage records its
        // second argument as the message body and answers success at once, so the client's request
        // completes without a device.
        client.zza((zzo) Proxy.newProxyInstance(zzo.class.getClassLoader(), new Class<?>[]{zzo.class}, (proxy, method, args) -> {
            if (!method.getName().equals("sendMessage")) {
                return null;
            }
            sent.add((String) args[1]);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }));
        // The current session is what lets the service find a session and, through the shadow, the
        // client, so client must already be set here.
        CastDynamiteModuleImpl.setCurrentSession(Shadow.newInstanceOf(CastSession.class));
    }

    /** The receiver plays a VOD (10 min) at this state and second. */
    static void receive(String state, int second) {
        receive(state, second, "");
    }

    /** The same with more metadata (", images: [...]"). */
    static void receive(String state, int second, String metadata) {
        // mediaSessionId 1 is the id the commands sent back carry; duration 600 seconds gives the
        // 600000 ms seekbar maximum checked below; the metadata argument is spliced inside the
        // metadata object, so it must start with a comma or be empty.
        client.onMessageReceived(null, RemoteMediaClient.NAMESPACE, "{type: 'MEDIA_STATUS', status: [{mediaSessionId: 1, playbackRate: 1,"
                + " playerState: '" + state + "', currentTime: " + second + ", supportedMediaCommands: 15, media: {contentId: 'vod-2',"
                + " streamType: 'BUFFERED', contentType: 'audio/wav', duration: 600, metadata: {metadataType: 0, title: 'Night Shift',"
                + " subtitle: 'Episode 1', artist: 'Anna Berg'" + metadata + "}}}]}");
    }

    static ServiceController<ChromecastService> start(Intent intent) {
        // Runs onCreate and then one onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(ChromecastService.class, intent).create().startCommand(0, 1);
    }

    static View expandedView(ChromecastService service) {
        // Applies the big content view of the last foreground notification to the application,
        // giving a real view whose texts can be read and whose buttons can be clicked.
        return shadowOf(service).getLastForegroundNotification().bigContentView.apply(RuntimeEnvironment.getApplication(), null);
    }

    /** Taps the notification button; the service gets the intent that it starts. Answers the last message to the receiver. */
    static String tap(ChromecastService service, int button) {
        // The click's service start is only recorded by Robolectric, so the next line delivers it
        // by hand with start id 2.
        expandedView(service).findViewById(button).performClick();
        service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
        // Throws if nothing has been sent yet; after the stop button the caller ignores the
        // result.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void theCastControlShowsTheSessionInTheNotificationWhoseButtonsControlTheReceiver() throws Exception {
        signIn("test@example.com", "secret123");
        Application app = RuntimeEnvironment.getApplication();
        connect();
        // Paused at 60 s, so the notification shows the play button; rewind from here asks for 30
        // s.
        receive("PAUSED", 60);
        // The player opens the same VOD id the receiver plays, only to reach its cast control.
        View castControl = Robolectric.buildActivity(LivePlayerWithAdsActivity.class, LivePlayerWithAdsActivity.getIntent(app, new Gson().fromJson(
                "{id: 'vod-2', videoOnDemandInfos: [{languageCode: 'en', title: 'Night Shift'}]}", VideoOnDemand.class)))
                .setup().get().findViewById(R.id.player_cast);
        // Drops services the activity started during setup, so the next started service is the one
        // the cast control starts.
        shadowOf(app).clearStartedServices();
        castControl.performClick();
        // The cast control's start is only recorded; start replays it so the service really runs.
        ServiceController<ChromecastService> controller = start(shadowOf(app).getNextStartedService());
        ChromecastService service = controller.get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(ExpandedControlsActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        View view = expandedView(service);
        // The title is taken from the artist and the description from the subtitle, not from the
        // media title.
        assertEquals("Anna Berg", ((TextView) view.findViewById(R.id.chromecast_notification_title)).getText().toString());
        assertEquals("Episode 1", ((TextView) view.findViewById(R.id.chromecast_notification_description)).getText().toString());
        // Play is visible because the receiver last reported PAUSED.
        assertEquals(View.VISIBLE, view.findViewById(R.id.chromecast_notification_play).getVisibility());

        assertTrue(tap(service, R.id.chromecast_notification_rewind).endsWith("\"SEEK\",\"mediaSessionId\":1,\"currentTime\":30}"));
        assertTrue(tap(service, R.id.chromecast_notification_ff).endsWith("\"SEEK\",\"mediaSessionId\":1,\"currentTime\":60}"));
        assertTrue(tap(service, R.id.chromecast_notification_play).endsWith("\"PLAY\",\"mediaSessionId\":1}"));
        // Reports PLAYING before the pause tap, the state the PLAY command asked for.
        receive("PLAYING", 60);
        assertTrue(tap(service, R.id.chromecast_notification_pause).endsWith("\"PAUSE\",\"mediaSessionId\":1}"));
        tap(service, R.id.chromecast_notification_stop);
        // Stop makes the service call stopSelf; it is not destroyed until the controller destroys
        // it.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // stopping ends the session and stops the receiver
        controller.destroy();
        assertTrue(sent.get(sent.size() - 1).endsWith("\"STOP\",\"mediaSessionId\":1}"));
        assertNull(CastContext.getSharedInstance(app).getSessionManager().getCurrentCastSession());
    }

    @Test
    public void theNotificationFollowsTheProgressEverySecondAndTheServiceStopsWhenTheSessionEnds() throws Exception {
        connect();
        receive("PLAYING", 60);
        // Started directly with the service's action, with no activity involved.
        ChromecastService service = start(new Intent("startChromecastService")).get();
        // Just over one second lets the once-a-second refresh run; with PLAYING and rate 1 the
        // client's position estimate moves past 60 s as the looper clock advances.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ProgressBar seekbar = expandedView(service).findViewById(R.id.chromecast_notification_seekbar);
        // 600 seconds in milliseconds.
        assertEquals(600000, seekbar.getMax());
        assertTrue(seekbar.getProgress() > 60000);

        assertFalse(shadowOf(service).isStoppedBySelf());
        // The assertion follows without idling the looper, so the service stops itself as the
        // session is cleared, not at a later check.
        CastDynamiteModuleImpl.setCurrentSession(null);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * The media has a cover from a server that sends none (it closes each request, or holds it until the test
     * lets it go): the start command shows the notification without asking for it (no network on the main
     * thread), the refresh asks for it on its worker, which posts nothing once the service is destroyed.
     */
    @Test
    public void theCoverIsFetchedOffTheMainThreadAndNoNotificationFollowsTheDestroyedService() throws Exception {
        // Loopback server on a free port with a backlog of 5; closing it at the end of the try
        // makes accept throw, which ends the thread below.
        try (ServerSocket cover = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Written by the accept thread and read by the test thread, hence a concurrent list.
            List<Socket> requests = new CopyOnWriteArrayList<>();
            // While false each request is closed at once, so a cover load fails fast; while true
            // it is held open and the fetch blocks.
            AtomicBoolean hold = new AtomicBoolean();
            new Thread(() -> {
                try {
                    while (true) {
                        Socket request = cover.accept();
                        requests.add(request);
                        if (!hold.get()) {
                            request.close();
                        }
                    }
                } catch (IOException closed) {
                }
            }).start();
            connect();
            // Gives the media an image on the local server, so the service has a cover to load.
            receive("PLAYING", 60, ", images: [{url: 'http://127.0.0.1:" + cover.getLocalPort() + "/cover.png'}]");
            ServiceController<ChromecastService> controller = start(new Intent("startChromecastService"));
            assertEquals("Anna Berg", shadowOf(controller.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
            // No request yet shows the start command built the notification without fetching the
            // cover.
            assertEquals(0, requests.size());

            hold.set(true);
            // Two seconds of looper time runs the refresh, which hands the fetch to its worker.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Waits until the worker's request reaches the server and is held open.
            awaitMain(() -> requests.size() == 1);
            // Destroys the service while the fetch is still blocked.
            controller.destroy();
            hold.set(false);
            // Releasing the held requests lets the worker finish after the destroy.
            for (Socket request : requests) {
                request.close();
            }
            // Gives the worker real time to finish and try to post.
            Thread.sleep(1000);
            // No notification exists under this id once the worker has finished.
            assertNull(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(2131523));
        }
    }

    @Test
    public void withNoCastDeviceTheServiceShowsTheAppAndStopsAtItsNextCheck() {
        ServiceController<ChromecastService> controller = start(new Intent("startChromecastService"));
        // With no session the notification title falls back to the app name.
        assertEquals("Streannott", shadowOf(controller.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // Two seconds of looper time lets the periodic check run and find no session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }
}
