package com.garrilin.streannott;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.activity.SettingsActivity;
import com.garrilin.streannott.activity.SplashscreenActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.oauth.OAuth2Config;
import com.garrilin.streannott.oauth.OAuthUtils;
import com.garrilin.streannott.services.InsideLiveService;
import com.garrilin.streannott.storage.app.AppDatabase;
import com.garrilin.streannott.storage.user.UserDatabase;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.UrlHandler;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stubs/ backend on a free loopback port and points the app at it before the
 * Application is created.
 */
public abstract class BackendTestBase {

    /**
     * Shared by all tests of a class and started once for them.
     */
    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The property is set here, before any test creates the Application, which reads the base
        // URL.
        server = BackendServer.start(0);
        System.setProperty("streannott.baseUrl", server.getBaseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /**
     * Robolectric doesn't create bound services: hand BaseActivity's bindService the service's
     * own binder, as Android would (whose unbindService calls no onServiceDisconnected).
     */
    @Before
    public void bindServices() {
        bindInsideLiveService();
    }

    /** The databases and the login flag are process-wide: each test starts from empty ones, like a new install. */
    @Before
    public void clearDatabases() {
        // A flag left set by an earlier test would let a test start signed in.
        AppController.isUserLoggedIn = false;
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).clear();
        UserDatabase.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    /** Material's SnackbarManager is process-wide too: a snackbar an earlier test left up would hold back new ones. */
    @Before
    public void resetSnackbars() throws Exception {
        // The manager is found by its field name through reflection. Setting the static to null
        // drops the old manager and the snackbars it holds.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    public static InsideLiveService bindInsideLiveService() {
        InsideLiveService service = Robolectric.setupService(InsideLiveService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), InsideLiveService.class), service.onBind(null));
        return service;
    }

    /**
     * Starts the app and signs in as the login screen does: the launcher stores the basic reseller,
     * then the token, the user, services, reseller and layouts are stored.
     */
    protected static void signIn(String username, String password) throws Exception {
        launchApp();
        SharedPreferencesHelper.putToken(OAuthUtils.getAccessToken(new OAuth2Config.OAuth2ConfigBuilder(username, password,
                "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", UrlHandler.getBaseUrl()).grantType("password").build()));
        // A bare activity plays the login screen. The fetch finishes it when done, and the wait
        // below watches for that.
        Activity loginScreen = Robolectric.buildActivity(Activity.class).setup().get();
        RetrofitTasks.getUserAndUserServicesAndResellerOnLogin(loginScreen, null, null);
        awaitMain(loginScreen::isFinishing);
        // Clears the screens the login started, so later awaitStarted calls see only new ones.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Starts the launcher and answers the screen it opens. */
    protected static Intent launchApp() throws InterruptedException {
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        return awaitStarted();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static Intent awaitStarted() throws InterruptedException {
        // peek leaves the intent queued. nextStarted then takes it off, so it is returned only
        // once.
        awaitMain(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /** Opens Settings and taps the row with this tag. */
    protected static SettingsActivity tapSetting(String tag) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.settings_listview);
        for (int i = 0; i < list.getCount(); i++) {
            // Every row with the tag is clicked, not only the first. Rows must be AppSetting.
            if (tag.equals(((AppSetting) list.getItemAtPosition(i)).getTag())) {
                list.performItemClick(null, i, i);
            }
        }
        return settings;
    }

    /** Waits for an alert of Helper and answers its message. */
    protected static String awaitDialogMessage() throws InterruptedException {
        // Only an androidx AlertDialog that is still showing counts.
        awaitMain(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the main looper until the condition holds (background work posts its result there). */
    protected static void awaitMain(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s of real time. done holds the last check, so a condition met on the
        // final try still passes.
        long end = System.currentTimeMillis() + 10000;
        boolean done;
        while (!(done = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", done);
    }

    /**
     * Like awaitMain, but the clock runs too, 10 ms a step: the player's own thread waits for it,
     * and playback advances with it.
     */
    protected static void awaitClock(BooleanSupplier condition) throws InterruptedException {
        // 1000 steps of 10 ms give up to 10 s of looper time.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
