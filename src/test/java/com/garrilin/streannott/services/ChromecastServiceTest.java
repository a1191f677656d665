package com.garrilin.streannott.services;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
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
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.SessionProvider;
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

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Play services' half of casting can't be had: the shadows below keep the current session and its
 * listeners. The session's media client is the framework's own, fed the receiver's status messages;
 * what the app sends the receiver is kept in {@link #sent}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms.cast.framework", shadows = {ChromecastServiceTest.ShadowCastContext.class,
        ChromecastServiceTest.ShadowSessionManager.class, ChromecastServiceTest.ShadowCastSession.class})
public class ChromecastServiceTest extends BackendTestBase {

    static CastSession session;
    static RemoteMediaClient client;
    static final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    static final List<String> sent = new ArrayList<>();

    @Implements(value = CastContext.class, isInAndroidSdk = false)
    public static class ShadowCastContext {
        @Implementation
        protected void __constructor__(Context context, CastOptions options, List<SessionProvider> providers) {
        }

        @Implementation
        protected SessionManager getSessionManager() {
            return new SessionManager(null, RuntimeEnvironment.getApplication());
        }
    }

    @Implements(value = SessionManager.class, isInAndroidSdk = false)
    public static class ShadowSessionManager {
        @Implementation
        protected CastSession getCurrentCastSession() {
            return session;
        }

        @Implementation
        @SuppressWarnings("unchecked")
        protected <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            listeners.add((SessionManagerListener<CastSession>) listener);
        }

        @Implementation
        protected <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class type) {
            listeners.remove(listener);
        }

        @Implementation
        protected void endCurrentSession(boolean stopCasting) {
            session = null;
        }
    }

    @Implements(value = CastSession.class, isInAndroidSdk = false)
    public static class ShadowCastSession {
        @Implementation
        protected RemoteMediaClient getRemoteMediaClient() {
            return client;
        }

        @Implementation
        protected void addCastListener(Cast.Listener listener) {
        }
    }

    @Before
    public void noSession() {
        session = null;
        listeners.clear();
        sent.clear();
    }

    /** A receiver is connected and plays a VOD (10 min) at this state and second. */
    static void receive(String state, int second) {
        if (session == null) {
            session = Shadow.newInstanceOf(CastSession.class);
            client = new RemoteMediaClient(new zzah(null));
            client.zza((zzo) Proxy.newProxyInstance(zzo.class.getClassLoader(), new Class<?>[]{zzo.class}, (proxy, method, args) -> {
                if (!method.getName().equals("sendMessage")) {
                    return null;
                }
                sent.add((String) args[1]);
                return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
            }));
        }
        client.onMessageReceived(null, RemoteMediaClient.NAMESPACE, "{type: 'MEDIA_STATUS', status: [{mediaSessionId: 1, playbackRate: 1,"
                + " playerState: '" + state + "', currentTime: " + second + ", supportedMediaCommands: 15, media: {contentId: 'vod-2',"
                + " streamType: 'BUFFERED', contentType: 'audio/wav', duration: 600, metadata: {metadataType: 0, title: 'Night Shift',"
                + " subtitle: 'Episode 1', artist: 'Anna Berg'}}}]}");
    }

    static ServiceController<ChromecastService> start() {
        return Robolectric.buildService(ChromecastService.class, new Intent("startChromecastService")).create().startCommand(0, 1);
    }

    static View expandedView(ChromecastService service) {
        return shadowOf(service).getLastForegroundNotification().bigContentView.apply(RuntimeEnvironment.getApplication(), null);
    }

    /** Taps the notification button; the service gets the intent that it starts. */
    static String tap(ChromecastService service, int button) {
        Application app = RuntimeEnvironment.getApplication();
        expandedView(service).findViewById(button).performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        return sent.get(sent.size() - 1);
    }

    @Test
    public void theCastControlShowsTheSessionInTheNotificationWhoseButtonsControlTheReceiver() throws Exception {
        signIn("test@example.com", "secret123");
        Application app = RuntimeEnvironment.getApplication();
        receive("PAUSED", 60);
        View castControl = Robolectric.buildActivity(LivePlayerWithAdsActivity.class, LivePlayerWithAdsActivity.getIntent(app, new Gson().fromJson(
                "{id: 'vod-2', videoOnDemandInfos: [{languageCode: 'en', title: 'Night Shift'}]}", VideoOnDemand.class)))
                .setup().get().findViewById(R.id.player_cast);
        shadowOf(app).clearStartedServices();
        castControl.performClick();
        Intent startIntent = shadowOf(app).getNextStartedService();
        assertEquals("startChromecastService", startIntent.getAction());

        ServiceController<ChromecastService> controller = Robolectric.buildService(ChromecastService.class, startIntent).create().startCommand(0, 1);
        ChromecastService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(ExpandedControlsActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        View view = expandedView(service);
        assertEquals("Anna Berg", ((TextView) view.findViewById(R.id.chromecast_notification_title)).getText().toString());
        assertEquals("Episode 1", ((TextView) view.findViewById(R.id.chromecast_notification_description)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.chromecast_notification_play).getVisibility());

        assertTrue(tap(service, R.id.chromecast_notification_rewind).endsWith("\"SEEK\",\"mediaSessionId\":1,\"currentTime\":30}"));
        assertTrue(tap(service, R.id.chromecast_notification_ff).endsWith("\"SEEK\",\"mediaSessionId\":1,\"currentTime\":60}"));
        assertTrue(tap(service, R.id.chromecast_notification_play).endsWith("\"PLAY\",\"mediaSessionId\":1}"));
        receive("PLAYING", 60);
        assertTrue(tap(service, R.id.chromecast_notification_pause).endsWith("\"PAUSE\",\"mediaSessionId\":1}"));
        tap(service, R.id.chromecast_notification_stop);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertTrue(sent.get(sent.size() - 1).endsWith("\"STOP\",\"mediaSessionId\":1}"));
        assertEquals(null, session);
    }

    @Test
    public void theNotificationFollowsTheProgressEverySecondAndTheServiceStopsWhenTheSessionEnds() {
        receive("PLAYING", 60);
        ChromecastService service = start().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ProgressBar seekbar = expandedView(service).findViewById(R.id.chromecast_notification_seekbar);
        assertEquals(600000, seekbar.getMax());
        assertTrue(seekbar.getProgress() > 60000);

        assertFalse(shadowOf(service).isStoppedBySelf());
        listeners.get(0).onSessionEnded(session, 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withNoCastDeviceTheServiceShowsTheAppAndStopsAtItsNextCheck() {
        ServiceController<ChromecastService> controller = start();
        ChromecastService service = controller.get();
        assertEquals("Streannott", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
    }
}
