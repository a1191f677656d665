package com.garrilin.streannott.application;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.garrilin.streannott.R;
import com.garrilin.streannott.background.retrofit.ApiInterface;
import com.garrilin.streannott.background.retrofit.HeadersInterceptor;
import com.garrilin.streannott.media.DownloadTracker;
import com.garrilin.streannott.network.ConnectivityNetworkCallback;
import com.garrilin.streannott.receivers.ResetPlayerReceiver;
import com.garrilin.streannott.util.FloatingPlayerService;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.UrlHandler;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.ResolvingDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.segment.analytics.Analytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Collections;
import java.util.UUID;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Application object: the REST API, the offline download manager, app-wide flags and config
 * values. Also sets up the analytics SDKs and Picasso.
 */
public class AppController extends Application {

    private static final String GOOGLE_CLOUD_DEVELOPER_KEY = "YOUR_GOOGLE_CLOUD_DEVELOPER_KEY";
    private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    private static final String SEGMENT_WRITE_KEY = "YOUR_SEGMENT_WRITE_KEY";

    public static boolean isUserLoggedIn;
    public static boolean isFloatingPlaying;
    /** True while no activity of the app is started. */
    public static boolean isAppInBackground;
    public static int lastSelectedTabPosition;
    public static String lastPlayedFromCategory;

    private static AppController sInstance;
    /**
     * Tracks only the last resume or pause call. Unlike isAppInBackground, it is false between one
     * activity pausing and the next resuming.
     */
    private static boolean sActivityVisible;

    private Retrofit mRetrofit;
    private ApiInterface mApiInterface;
    private DataSource.Factory mHttpDataSourceFactory;
    private SimpleCache mDownloadCache;
    private DownloadManager mDownloadManager;
    private DownloadTracker mDownloadTracker;
    private boolean mHasConnection = true;
    /**
     * Number of activities started and not yet stopped. isAppInBackground becomes true when it
     * falls back to 0.
     */
    private int mStartedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        // The library singletons live as long as the process, which may outlive one Application
        // object (tests), and refuse to be set twice.
        if (sInstance == null) {
            initSdks();
        }
        // Set after initSdks. getInstance and the static helpers that use sInstance (Facebook
        // logger, Firebase log) work only from here on.
        sInstance = this;
        // analytics events of this run of the app share one app session id
        SharedPreferencesHelper.putAppSessionId(UUID.randomUUID().toString());

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeadersInterceptor())
                .build();
        // The base URL is read once here, so a later change in UrlHandler does not reach this
        // Retrofit.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(UrlHandler.getBaseUrl())
                .client(client)
                // Call.enqueue callbacks touch views: deliver them on the main thread on every host
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        mApiInterface = mRetrofit.create(ApiInterface.class);

        // media requests to the backend carry the signed-in user's token: it serves a VOD only to a user with access
        mHttpDataSourceFactory = new ResolvingDataSource.Factory(new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(this, getString(R.string.app_name))),
                dataSpec -> dataSpec.uri.toString().startsWith(UrlHandler.getBaseUrl()) && SharedPreferencesHelper.getFullAccessToken() != null
                        ? dataSpec.withAdditionalHeaders(Collections.singletonMap("Authorization", SharedPreferencesHelper.getFullAccessToken()))
                        : dataSpec);

        // playback pauses when the network is lost and resumes (its stream reset) when it is back
        ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).registerNetworkCallback(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), new ConnectivityNetworkCallback());
        // Both reset actions go to a single ResetPlayerReceiver. As local broadcasts, they can
        // come only from this process.
        IntentFilter resetFilter = new IntentFilter(ResetPlayerReceiver.ACTION_RESET_STREAM);
        resetFilter.addAction(ResetPlayerReceiver.ACTION_FORCE_RESET_STREAM);
        LocalBroadcastManager.getInstance(this).registerReceiver(new ResetPlayerReceiver(), resetFilter);
        // a logout (SettingsActivity) closes the floating playback as the mini controller's close does
        BroadcastReceiver closeFloat = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startService(new Intent(context, FloatingPlayerService.class).setAction("close"));
            }
        };
        // The action name comes from a string resource, so senders must use the same resource.
        IntentFilter closeFilter = new IntentFilter(getString(R.string.close_float_action));
        // Apps targeting Android 13 must state whether a runtime receiver is exported. Not
        // exported lets only this app's broadcasts close the player.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeFloat, closeFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeFloat, closeFilter);
        }

        // Counting started and stopped rather than resumed and paused means switching activities
        // never drops the count to 0. The next activity starts before the previous one stops.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                mStartedActivities++;
                isAppInBackground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivities--;
                isAppInBackground = mStartedActivities == 0;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Facebook app events (no automatic logging, no advertiser id), the Segment singleton used by
     * Analytics.with(context) and the Picasso singleton. Uploads without network fail quietly.
     */
    @SuppressWarnings("deprecation") // sdkInitialize: the SDK's auto-init provider is not merged in
    private void initSdks() {
        // All settings are applied before sdkInitialize, so initialisation already uses this id
        // with logging and advertiser id off.
        FacebookSdk.setApplicationId(FACEBOOK_APP_ID);
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.setAdvertiserIDCollectionEnabled(false);
        FacebookSdk.sdkInitialize(this);

        // Segment's builder insists on a granted INTERNET permission. The manifest declares it (a
        // normal permission, granted at install), but Robolectric grants nothing by default.
        Context internetContext = new ContextWrapper(this) {
            @Override
            public int checkCallingOrSelfPermission(String permission) {
                return Manifest.permission.INTERNET.equals(permission)
                        ? PackageManager.PERMISSION_GRANTED : super.checkCallingOrSelfPermission(permission);
            }
        };
        // The segment.writeKey system property, when set, replaces the built-in write key.
        Analytics.setSingletonInstance(new Analytics.Builder(internetContext,
                System.getProperty("segment.writeKey", SEGMENT_WRITE_KEY)).build());
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
    }

    /**
     * Null until onCreate has run.
     */
    public static AppController getInstance() {
        return sInstance;
    }

    public ApiInterface getApiInterface() {
        return mApiInterface;
    }

    /** For converting error bodies (e.g. to CustomError). */
    public Retrofit getApiInterfaceRetrofit() {
        return mRetrofit;
    }

    public static void activityResumed() {
        sActivityVisible = true;
    }

    public static void activityPaused() {
        sActivityVisible = false;
    }

    public static boolean isActivityVisible() {
        return sActivityVisible;
    }

    /** Assumed true until a network callback reports otherwise. */
    public boolean hasConnection() {
        return mHasConnection;
    }

    public void setHasConnection(boolean hasConnection) {
        mHasConnection = hasConnection;
    }

    /** YouTube API key. */
    public static String getGoogleCloudDeveloperKey() {
        return GOOGLE_CLOUD_DEVELOPER_KEY;
    }

    /** Web checkout page; callers format it with the access token and the language. */
    public static String getBuyWebUrl() {
        return UrlHandler.getBaseUrl() + "payment/checkout?token=%s&lang=%s";
    }

    /** iDEAL checkout page; callers format it with the access token and the language. */
    public static String getBuyIdealUrl() {
        return UrlHandler.getBaseUrl() + "payment/ideal?token=%s&lang=%s";
    }

    /** Widevine licence server URL. */
    public static String getLicense() {
        return UrlHandler.getBaseUrl() + "api/drm/widevine";
    }

    /**
     * A new logger on every call, bound to the application. It needs onCreate to have run.
     */
    public static AppEventsLogger getFacebookLogger() {
        return AppEventsLogger.newLogger(sInstance);
    }

    /**
     * Needs sInstance, so it works only after onCreate.
     */
    public static void sendFirebaseAnalyticsLog(String eventName, Bundle bundle) {
        FirebaseAnalytics.getInstance(sInstance).logEvent(eventName, bundle);
    }

    /**
     * Built lazily on first use and synchronized, so two threads never create two SimpleCaches on
     * the same folder. SimpleCache rejects a second instance on a folder that is in use.
     */
    public synchronized DownloadManager getDownloadManager() {
        if (mDownloadManager == null) {
            ExoDatabaseProvider databaseProvider = new ExoDatabaseProvider(this);
            // NoOpCacheEvictor never evicts, so downloaded media stays until its download is
            // removed.
            mDownloadCache = new SimpleCache(new File(getFilesDir(), "downloads"), new NoOpCacheEvictor(), databaseProvider);
            // Runnable::run: segments are fetched on the download's own thread.
            mDownloadManager = new DownloadManager(this, databaseProvider, mDownloadCache, mHttpDataSourceFactory, Runnable::run);
            mDownloadTracker = new DownloadTracker(mDownloadManager);
            // Must come after mDownloadManager is set. applyDownloadOverWifiOnly calls
            // getDownloadManager, which would otherwise start this setup again.
            applyDownloadOverWifiOnly();
        }
        return mDownloadManager;
    }

    /** Downloads wait for an unmetered network while the Wi-Fi-only download option is on. */
    public void applyDownloadOverWifiOnly() {
        // The option is read only here, so call this again after it changes.
        getDownloadManager().setRequirements(new Requirements(SharedPreferencesHelper.getDownloadOverWifiOnly()
                ? Requirements.NETWORK_UNMETERED : Requirements.NETWORK));
    }

    public DownloadTracker getDownloadTracker() {
        // Creating the manager also creates the tracker, which is null before that.
        getDownloadManager();
        return mDownloadTracker;
    }

    /** Reads downloaded media from the download cache, anything else from the network. */
    public DataSource.Factory buildDataSourceFactory() {
        // Creates mDownloadCache, which is null until the download manager exists.
        getDownloadManager();
        // With no write sink the cache is read-only for playback: streamed media is never stored,
        // and only downloads fill it.
        return new CacheDataSource.Factory()
                .setCache(mDownloadCache)
                .setUpstreamDataSourceFactory(new DefaultDataSourceFactory(this, mHttpDataSourceFactory))
                .setCacheWriteDataSinkFactory(null);
    }

    /**
     * Extension decoders are always enabled. The flag only decides whether they are tried before
     * the platform decoders.
     */
    public RenderersFactory buildRenderersFactory(boolean preferExtensionDecoders) {
        return new DefaultRenderersFactory(this).setExtensionRendererMode(preferExtensionDecoders
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }
}
