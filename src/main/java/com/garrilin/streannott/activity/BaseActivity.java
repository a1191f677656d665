/*
 * Gives every subclass screen a shared shell and shared behaviour around the Android lifecycle.
 * setContentView wraps the subclass layout in activity_base and adds the inside-live notification
 * view, a progress overlay, a banner ad slot and a main menu overlay. onResume then starts and
 * binds InsideLiveService, registers the network callback and handles the intent's deep link URI.
 * For a content id, that can mean a checkAccess request whose JSON reply picks the player or
 * layout screen to open. Subscriptions share one CompositeDisposable, cleared in onStop and
 * disposed in onDestroy. The service binding is tracked by mBound and mService, and the options
 * menu, search view and icon colours are set up once the menu exists.
 */
package com.garrilin.streannott.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.gson.Gson;
import com.zalvomex.exo2player.ExoPlayerSingleton;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.inside_game.view.InsideGamePlayActivity;
import com.garrilin.streannott.interfaces.AnalyticsScreenInterface;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.reseller.YoutubeVideos;
import com.garrilin.streannott.network.ConnectionProblemOfflineMode;
import com.garrilin.streannott.services.InsideLiveService;
import com.garrilin.streannott.storage.app.AppDatabase;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.thumbview.InsideLiveNotificationView;
import com.garrilin.streannott.thumbview.MiniController;
import com.garrilin.streannott.util.BlurBuilder;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Implements back handling for fragments and callbacks from the inside-live service and its
 * notification view, so subclasses get these without wiring them up themselves.
 */
public class BaseActivity extends AppCompatActivity implements BackHandledFragment.BackHandlerInterface, InsideLiveService.InsideLiveServiceCallback, InsideLiveNotificationView.InsideLiveCallback, AnalyticsScreenInterface {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Set through setSelectedFragment and asked first in onBackPressed, before any handling by the
     * activity.
     */
    protected BackHandledFragment selectedFragment;
    /**
     * Every pending message and callback is removed in both onPause and onDestroy, so work a
     * subclass posts here is dropped once the activity pauses.
     */
    protected Handler mBaseHandler = new Handler();
    private Menu mMenu;
    private View main_menu_fragment;
    private RelativeLayout main_menu_wrapper;
    private GridView main_menu_gridview;
    private ViewGroup mContainer;
    /**
     * Holds the requests from getMedia, showPlayerIfNeeded and onBackPressed. clear() in onStop
     * leaves it reusable, while dispose() in onDestroy does not, which is why setContentView
     * replaces it when it is disposed.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Created lazily once and added to the container that setContentView builds.
     */
    private InsideLiveNotificationView insideLiveNotificationView;
    private InsideLiveService mService;
    /**
     * The callback is added before needToShowView is called, so anything the service reports back
     * during that call already reaches this activity.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            InsideLiveService.LocalBinder binder = (InsideLiveService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            mService.addCallback(BaseActivity.this);
            mService.needToShowView();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // mService is still dereferenced here, because disconnection can only follow an
            // onServiceConnected that set it.
            mBound = false;
            mService.removeCallback(BaseActivity.this);
            mService = null;
        }
    };
    /**
     * True only between onServiceConnected and the unbind in onStop or onDestroy (or a
     * disconnect); it keeps unbindService from being called twice.
     */
    private boolean mBound;
    private SearchView mSearchView;
    /**
     * Used to show the offline dialog, and registered as the network callback in onResume and
     * unregistered in onPause. It is destroyed in onDestroy.
     */
    private ConnectionProblemOfflineMode mConnectionHelper;
    private NetworkRequest mNetworkRequest;
    private ConnectivityManager mConnectivityManager;
    /**
     * The banner from the latest resume; showBannerAd replaces it and destroys the old one.
     */
    private AdView mBannerAdView;

    /**
     * Builds the shell from activity_base and inflates the subclass layout into its container,
     * then appends the notification view after that content. Because snackbars are anchored to
     * mContainer, the snackbar helpers depend on this running first.
     */
    @Override
    public void setContentView(int layoutResID) {
        View fullView = getLayoutInflater().inflate(R.layout.activity_base, null);
        mContainer = (ViewGroup) fullView.findViewById(R.id.container);
        getLayoutInflater().inflate(layoutResID, mContainer);

        if (insideLiveNotificationView == null) {
            insideLiveNotificationView = new InsideLiveNotificationView(this);
        }
        mContainer.addView(insideLiveNotificationView);
        super.setContentView(fullView);

        // A disposed CompositeDisposable disposes anything added to it at once, so later requests
        // would never run without a fresh one.
        if (mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }

        // init needs the views of the shell that was just set to be looked up.
        init();
        // The overlay stays up until onResume hides it or the deep link handling in navigate or
        // getMedia does.
        showGlobalProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        screenEvent();
        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();

        // FLAG_SECURE is set before super.onCreate and before any content, so the window is
        // excluded from screenshots and screen recording right from its first frame.
        if (resellerDTO != null && resellerDTO.isBlockScreenRecording()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        super.onCreate(savedInstanceState);

        setupActionBar();

        // Watch networks with internet capability over cellular, Wi-Fi or VPN.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_VPN);

        // Built once here and registered again on every resume.
        mNetworkRequest = builder.build();

        // Taken from the application context, so the manager does not hold on to this activity.
        mConnectivityManager = (ConnectivityManager)
                getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);

        mConnectionHelper = new ConnectionProblemOfflineMode(this);

    }

    /**
     * Does nothing until setSearchView has stored the search view. That requires the options menu
     * to exist and the search bar not to be hidden. When the launching intent has a searchQuery
     * extra, as SearchActivity intents from this class do, the search item is expanded with that
     * text.
     */
    protected void updateSearchView() {
        if (mSearchView == null) {
            return;
        }
        if (getIntent().hasExtra("searchQuery")) {
            // mMenu is non-null here, because mSearchView is only assigned inside setSearchView,
            // which reads mMenu.
            mMenu.findItem(R.id.action_search).expandActionView();
            mSearchView.clearFocus();
            // The false argument fills the query without submitting it. Submitting would start yet
            // another SearchActivity.
            mSearchView.setQuery(getIntent().getStringExtra("searchQuery"), false);
        }
        setColor();
    }

    /**
     * Dispatches a deep link URI. Analytics are always sent; navigation only happens for a
     * logged-in user. Example: ?id=42&categoryId=7 opens the category screen, while
     * ?id=42&categoryId=7&isPlayerCategory=true goes through getMedia.
     */
    private void navigate(Uri uri) {
        if (uri == null) {
            return;
        }

        // Runs before the data is cleared below, because sendAnalytics reads it from the intent.
        sendAnalytics();
        if (AppController.isUserLoggedIn) {
            // Clearing the data keeps the next onResume from handling the same link again. It also
            // keeps the overridden startActivity from copying the link onto the intents started
            // below.
            getIntent().setData(null);
            String contentId = findIdInDeeplink(uri);

            // Boolean.valueOf gives false for a missing parameter or anything other than "true" in
            // any letter case, so absent flags count as false.
            boolean isPlayerCategory = Boolean.valueOf(uri.getQueryParameter("isPlayerCategory"));
            boolean showMovie = Boolean.valueOf(uri.getQueryParameter("showMovie"));
            String categoryId = uri.getQueryParameter("categoryId");
            String showFirstTriton = uri.getQueryParameter("showFirstTriton");

            if (contentId != null) {
                String insideLiveUserId = uri.getQueryParameter("insideLiveUserId");

                if (insideLiveUserId != null) {
                    Intent intent = new Intent(this, LivePlayerWithAdsActivity.class);
                    intent.putExtra("from", "fromInsideLive");
                    intent.putExtra("intentStreamingID", contentId);
                    intent.putExtra("intentStreqamerID", insideLiveUserId);
                    new FirebaseAnalyticsBundleBuilder().sendSegmentInsideLiveWatched(contentId, insideLiveUserId, "notification");
                    startActivity(intent);
                    // An activity's toString starts with its class name, so this checks the
                    // runtime subclass. Only MainLayoutActivity stays open under the player.
                    if (!this.toString().contains("MainLayoutActivity")) {
                        finish();
                    }
                    // This branch returns before getMedia, so the overlay must be hidden here.
                    hideGlobalProgress();
                    return;
                }

                if (!isPlayerCategory && !TextUtils.isEmpty(categoryId)) {
                    Intent intent = new Intent(this, MainLayoutActivity.class);
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("openProfileCategory", true);
                    startActivityImpl(intent);
                } else {
                    getMedia(contentId, categoryId, showMovie, isPlayerCategory);
                }
            } else {
                if (!isPlayerCategory && !TextUtils.isEmpty(categoryId)) {
                    Intent intent = new Intent(this, MainLayoutActivity.class);
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("openProfileCategory", true);
                    startActivityImpl(intent);
                } else if (showFirstTriton != null && showFirstTriton.equals("true")) {
                    showPlayerIfNeeded();
                }
            }
        } else {
            // The URI is left on the intent when nobody is logged in, so a later resume tries the
            // link again.
            hideGlobalProgress();
        }
    }

    /**
     * Null intents are ignored. The start goes through the overridden startActivity below, so the
     * current intent's data and openExternalUrl flag are copied onto it whenever data is still
     * set.
     */
    private void startActivityImpl(Intent intent) {
        if (intent != null) {
            try {
                overridePendingTransition(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }
    }

    /**
     * With an analytics extra, 0, 1 and 2 send a DeepLinkNotification event with types
     * InternalURL, ExternalURL and PlayMedia, and any other value sends nothing. Without the
     * extra, a DeepLinkURL event is sent instead.
     */
    private void sendAnalytics() {
        if (getIntent().getData() != null && getIntent().hasExtra("analytics")) {

            // A missing extra reads as -1, which matches no case.
            int type = getIntent().getIntExtra("analytics", -1);

            switch (type) {
                case 0:
                    new FirebaseAnalyticsBundleBuilder()
                            .appendUserId(SharedPreferencesHelper.getUserId())
                            .appendContentID(getIntent().getData().toString())
                            .appendType("InternalURL")
                            .buildAndSend("DeepLinkNotification");
                    break;
                case 1:
                    new FirebaseAnalyticsBundleBuilder()
                            .appendUserId(SharedPreferencesHelper.getUserId())
                            .appendContentID(getIntent().getData().toString())
                            .appendType("ExternalURL")
                            .buildAndSend("DeepLinkNotification");
                    break;
                case 2:
                    new FirebaseAnalyticsBundleBuilder()
                            .appendUserId(SharedPreferencesHelper.getUserId())
                            .appendContentID(getIntent().getData().toString())
                            .appendType("PlayMedia")
                            .buildAndSend("DeepLinkNotification");
                    break;
            }

        } else {
            // The catch absorbs the exception thrown when the intent has no data URI.
            try {
                new FirebaseAnalyticsBundleBuilder()
                        .appendUserId(SharedPreferencesHelper.getUserId())
                        .appendContentID(getIntent().getData().toString())
                        .appendType("PlayMedia")
                        .buildAndSend("DeepLinkURL");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the API whether the current profile may open contentId. The reply is an object with
     * hasAccess, type and content; its type picks the screen to start. A type that builds no
     * intent falls back to treating the intent's data URI as a web page.
     */
    private void getMedia(String contentId,
                          String categoryId,
                          boolean showMovie,
                          boolean isPlayerCategory) {
        mCompositeDisposable.add(AppController.getInstance()
                .getApiInterface()
                .checkAccess(SharedPreferencesHelper.getFullAccessToken(),
                        contentId,
                        null,
                        SharedPreferencesHelper.getLastLoggedInAccountProfile() != null ? SharedPreferencesHelper.getLastLoggedInAccountProfile().getId() : "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // The overlay is hidden before any early return below.
                    hideGlobalProgress();

                    // A missing or mistyped field throws inside onNext. RxJava then routes this to
                    // the error handler, which only logs it.
                    boolean hasAccess = o.get("hasAccess").getAsBoolean();

                    String type = o.get("type").getAsString();
                    // Used only to test whether content is present: Gson returns null for a null
                    // or JSON-null element, and then nothing is started.
                    FeaturedContentDTO featuredContentDTO = new Gson().fromJson(o.get("content"), FeaturedContentDTO.class);
                    // Any non-VOD type needs hasAccess. A VOD is refused only when it is published
                    // and access is missing, so an unpublished VOD passes.
                    if (!type.equals("vod")) {
                        if (!hasAccess) {
                            showNoAccess();

                            return;
                        }
                    } else {
                        boolean vodPublished = false;
                        if (featuredContentDTO != null) {
                            vodPublished = new Gson().fromJson(o.get("content"), VideoOnDemand.class).isVodPublished();
                        }

                        if (vodPublished && !hasAccess) {
                            showNoAccess();
                            return;
                        }
                    }

                    if (featuredContentDTO != null) {
                        Intent transferIntent = null;
                        switch (type) {
                            case "vod":
                                VideoOnDemand vod = new Gson().fromJson(o.get("content"), VideoOnDemand.class);
                                // Routing for VOD. A player category with a category id opens that
                                // category, and a published VOD opens the player unless showMovie
                                // is set. Otherwise the movie details are opened in
                                // MainLayoutActivity.
                                if (isPlayerCategory && !TextUtils.isEmpty(categoryId)) {
                                    transferIntent = new Intent(this, MainLayoutActivity.class);
                                    transferIntent.putExtra("categoryId", categoryId);
                                } else if (!showMovie && vod.isVodPublished()) {
                                    transferIntent = new Intent(this, LivePlayerWithAdsActivity.class);
                                } else {
                                    transferIntent = new Intent(this, MainLayoutActivity.class);
                                    transferIntent.putExtra("intentVodId", contentId);
                                    // contentId can be empty here, when the deep link path ends in
                                    // a slash, so the VOD's own id is used instead.
                                    if (TextUtils.isEmpty(contentId)) {
                                        transferIntent.putExtra("intentVodId", vod.getId());
                                    }
                                    transferIntent.putExtra("showMovie", true);
                                }
                                // Only the first category is attached; null is passed when the VOD
                                // has no categories.
                                if (vod.getCategories() != null && vod.getCategories().size() > 0) {
                                    transferIntent.putExtra("intentVod", new VideoOnDemand(vod, vod.getCategories().get(0)));
                                } else {
                                    transferIntent.putExtra("intentVod", new VideoOnDemand(vod, null));
                                }

                                transferIntent.putExtra("from", "fromVod");
                                break;
                            case "triton":
                                Triton triton = new Gson().fromJson(o.get("content"), Triton.class);
                                transferIntent = new Intent(this, LivePlayerWithAdsActivity.class);
                                transferIntent.putExtra("from", "fromTriton");
                                transferIntent.putExtra("intentTriton", triton);
                                break;
                            case "radio":
                                Radio radio = new Gson().fromJson(o.get("content"), Radio.class);
                                transferIntent = new Intent(this, LivePlayerWithAdsActivity.class);
                                transferIntent.putExtra("from", "fromRadio");
                                // The stream URL is built from the radio id and its external
                                // stream type.
                                transferIntent.putExtra("URL", ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()));
                                transferIntent.putExtra("intentRadio", radio);
                                break;
                            case "channel":
                                Channel channel = new Gson().fromJson(o.get("content"), Channel.class);
                                transferIntent = new Intent(this, LivePlayerWithAdsActivity.class);
                                transferIntent.putExtra("from", "fromChannels");
                                transferIntent.putExtra("intentChannel", channel);
                                break;
                            case "youtube_video":
                                YoutubeVideos youtubeVideos = new Gson().fromJson(o.get("content"), YoutubeVideos.class);
                                // A playlist opens YoutubeActivity with contentId as the playlist
                                // id. A single video uses the standalone YouTube player when the
                                // YouTube service is available, and the YouTube watch page in
                                // WebViewActivity otherwise.
                                if (youtubeVideos.getType().equals("playlist")) {
                                    transferIntent = new Intent(this, YoutubeActivity.class);
                                    transferIntent.putExtra("from", "fromAppLayout");
                                    transferIntent.putExtra("playlistId", contentId);
                                } else {
                                    if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this).equals(YouTubeInitializationResult.SUCCESS)) {
                                        // The arguments are a start time of 0 ms, autoplay on and
                                        // lightbox mode off.
                                        transferIntent = YouTubeStandalonePlayer.createVideoIntent(this, AppController.getGoogleCloudDeveloperKey(), contentId, 0, true, false);
                                    } else {
                                        transferIntent = new Intent(this, WebViewActivity.class);
                                        transferIntent.putExtra("intentWebURL", "https://www.youtube.com/watch?v=" + contentId);
                                    }
                                }
                                break;
                        }
                        if (transferIntent == null) {
                            // The fallback applies only when the data URI is a web URL.
                            // openExternalUrl sends it to an outside app with ACTION_VIEW;
                            // otherwise a logged-in user gets it in WebViewActivity unless it
                            // contains the given host text. A URI that is not a web URL gets the
                            // no-access alert.
                            if (!TextUtils.isEmpty(getIntent().getData().toString()) && Patterns.WEB_URL.matcher(getIntent().getData().toString()).matches()) {
                                if (getIntent().hasExtra("openExternalUrl") && getIntent().getBooleanExtra("openExternalUrl", false)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(getIntent().getData());
                                    startActivityImpl(intent);
                                } else {
                                    if (AppController.isUserLoggedIn) {
                                        if (!getIntent().getData().toString().contains("tvapp.example")) {
                                            startActivityImpl(WebViewActivity.createIntent(this, getIntent().getData().toString()));
                                        }
                                    }
                                }
                            } else {
                                showNoAccess();
                            }
                        } else {
                            startActivityImpl(transferIntent);
                        }
                    }
                }, throwable -> {
                    // On a failed request the overlay is hidden and the error only logged, so the
                    // user stays on the current screen.
                    hideGlobalProgress();
                    Log.e(TAG, "getMedia: ", throwable);
                }));
    }

    /**
     * The alert offers the shop when an app setting named shop exists, and the reseller's voucher
     * flag is passed along. The reseller read from the database is used without a null check.
     */
    private void showNoAccess() {
        boolean appHasShopTab = AppDatabaseProvider.provideAppSettingsDataSource().getAppSetting("shop") != null;
        ResellerDTO reseller = AppDatabaseProvider.provideFullResellerDataSource().getFullReseller();
        Helper.showAlertNoAccess(this,
                getString(R.string.no_access_text),
                reseller.isShowMessageForVaucher(),
                appHasShopTab);
    }

    /**
     * Runs before onCreate. The database is initialised with the raw context, and the wrapped
     * context then carries the user's chosen language, so every resource of this activity resolves
     * in that locale.
     */
    @Override
    protected void attachBaseContext(Context base) {
        AppDatabase.getInstance(base);
        super.attachBaseContext(Helper.changeLocale(base, SharedPreferencesHelper.getSelectedLanguage(base)));
    }

    /**
     * Chooses by class name through toString. Each activity except LoginConnectActivity shows the
     * up button and a custom view instead of the title. Only MainLayoutActivity and
     * WebViewActivity receive the custom view built by Helper.
     */
    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            if (!this.toString().contains(LoginConnectActivity.class.getSimpleName())) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
            }

            if (this.toString().contains(MainLayoutActivity.class.getSimpleName()) ||
                    this.toString().contains(WebViewActivity.class.getSimpleName())) {
                actionBar.setCustomView(Helper.createActionBarCustomView(this, true, true));
            }

        }
    }

    /**
     * The order matters. The service is started before it is bound, offline mode is checked, and
     * the menu overlay is reset. The deep link, or hiding the overlay, comes before the search
     * view update, the network callback and the banner.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Intent mIntent = new Intent(this, InsideLiveService.class);
        // startService can throw, for example when background starts are not allowed. The failure
        // is ignored, and the BIND_AUTO_CREATE binding below still creates the service.
        if (!Helper.isServiceRunning(InsideLiveService.class, this)) {
            try {
                startService(mIntent);
            } catch (Exception ignored) {
            }
        }

        if (!AppController.getInstance().hasConnection()) {
            // The downloads screen works offline, so no offline dialog is shown there.
            if (!this.toString().contains(DownloadsActivity.class.getSimpleName())) {
                mConnectionHelper.showOfflineModeDialog();
            }
        }

        bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);

        MiniController.updateMEDIA(MiniController.UpdateType.UPDATE_PLAYER);

        // A null view means init never found the menu overlay, so the lookup is retried. Otherwise
        // a menu left open is closed on return.
        if (main_menu_fragment == null) {
            init();
        } else if (main_menu_fragment.getVisibility() == View.VISIBLE) {
            main_menu_fragment.setVisibility(View.GONE);
        }

        if (getIntent().getData() != null) {
            navigate(getIntent().getData());
        } else {
            hideGlobalProgress();
        }

        updateSearchView();

        // The same callback object is registered here and unregistered in onPause, so it is never
        // registered twice in a row.
        mConnectivityManager.registerNetworkCallback(mNetworkRequest, mConnectionHelper);

        // Login and registration screens never show a banner.
        if (!(this instanceof LoginConnectActivity) &&
                !(this instanceof RegisterActivity)) {
            showBannerAd();
        }
    }

    /**
     * Stops network callbacks, releases the mini player and drops posted handler work. The shared
     * ExoPlayer keeps playing only when it is online, set to play, ready and floating playback is
     * on. Example: a ready, playing stream with isFloatingPlaying true continues; the same stream
     * while buffering, or while offline, is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mConnectivityManager.unregisterNetworkCallback(mConnectionHelper);

        MiniController.updateMEDIA(MiniController.UpdateType.RELEASE_PLAYER);

        updateSearchView();
        mBaseHandler.removeCallbacksAndMessages(null);
        overridePendingTransition(0, 0);
        if (!AppController.getInstance().hasConnection()) {
            ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(false);
        } else {
            if (ExoPlayerSingleton.getInstance().getPlayer().getPlayWhenReady()
                    && ExoPlayerSingleton.getInstance().getPlayer().getPlaybackState() == Player.STATE_READY) {
                ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(AppController.isFloatingPlaying);
            } else {
                ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(false);
            }
        }
    }

    /**
     * clear() rather than dispose() keeps the container usable after a restart. The service is
     * unbound here so a stopped activity gets no callbacks.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mCompositeDisposable.clear();

        if (mBound) {
            mService.removeCallback(this);
            unbindService(mConnection);
            mBound = false;
            mService = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Keeps the layout direction matching the locale this activity's resources were built
        // with, not the system one.
        newConfig.setLayoutDirection(getResources().getConfiguration().locale);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * mBound is normally false here already after onStop, so the unbind runs only if the activity
     * was not stopped first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mConnectionHelper.destroy();
        mCompositeDisposable.dispose();
        mBaseHandler.removeCallbacksAndMessages(null);
        if (mBannerAdView != null) {
            mBannerAdView.destroy();
        }

        if (mBound) {
            mService.removeCallback(this);
            unbindService(mConnection);
            mBound = false;
            mService = null;
        }
    }

    /**
     * Looks up the optional menu overlay in the current layout and starts it hidden. Every field
     * stays null when the layout has no such view.
     */
    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        if(main_menu_fragment != null) {
            main_menu_gridview = main_menu_fragment.findViewById(R.id.main_menu_gridview);
            main_menu_wrapper = main_menu_fragment.findViewById(R.id.main_menu_wrapper);
            main_menu_fragment.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless the reseller has a banner ad unit id. Each call builds a new AdView,
     * puts it in place of the previous one and destroys the old one. The wrapper is shown when an
     * ad loads and hidden when loading fails.
     */
    private void showBannerAd() {

        ResellerDTO fullReseller = SharedPreferencesHelper.getFullReseller();

        if (fullReseller != null && !TextUtils.isEmpty(fullReseller.getBannerAdUnitId())) {
            FrameLayout layout = findViewById(R.id.banner_ad_wrapper);
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(fullReseller.getBannerAdUnitId());
            AdRequest adRequest = new AdRequest.Builder().build();

            try {
                // the ad view of the last resume gives way to this one
                layout.removeView(mBannerAdView);
                layout.addView(adView);
            } catch (Exception ignored) {
            }
            // The previous view is destroyed only after it has left the layout; the new one takes
            // its place in the field.
            if (mBannerAdView != null) {
                mBannerAdView.destroy();
            }
            mBannerAdView = adView;
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d(TAG, "onAdFailedToLoad:  here failed " + errorCode);
                    layout.setVisibility(View.GONE);
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLoaded() {
                    layout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * While the progress overlay is up, each item is consumed and ignored. Home opens
     * MainLayoutActivity in a cleared task when a user is logged in and it is not running. It
     * returns to InsideGamePlayActivity when this screen came from inside-game, and otherwise just
     * finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isGlobalProgressVisible()) {
            return true;
        }
        int itemId = item.getItemId();
        if (itemId == R.id.action_menu) {
            showOrHideMainMenu();
            return true;
        } else if (itemId == android.R.id.home) {
            if (AppController.isUserLoggedIn && !MainLayoutActivity.isRunning) {
                Intent intent = new Intent(this, MainLayoutActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (getIntent().hasExtra("insideGame") && getIntent().getBooleanExtra("insideGame", false)) {
                Intent intent = new Intent(this, InsideGamePlayActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches a random Triton stream and opens it in the player at the top of a cleared task. A
     * failure is only logged.
     */
    private void showPlayerIfNeeded() {
        mCompositeDisposable.add(AppController.getInstance()
                .getApiInterface()
                .getRandomTriton(SharedPreferencesHelper.getFullAccessToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(triton -> {
                    if (triton != null) {
                        Intent intent = new Intent(this, LivePlayerWithAdsActivity.class);
                        intent.putExtra("from", "fromTriton");
                        intent.putExtra("intentTriton", triton);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }, throwable -> Log.e(TAG, "showPlayerIfNeeded: ", throwable)));
    }

    /**
     * Hides the soft keyboard first, then toggles the menu overlay. Opening logs the Menu screen
     * to both analytics calls. The wrapper background is a blurred snapshot of the screen, taken
     * on the next layout pass once the just-shown menu has been measured.
     */
    protected void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if(imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            if (main_menu_fragment.getVisibility() == View.VISIBLE) {
                main_menu_fragment.setVisibility(View.GONE);
            } else {
                new FirebaseAnalyticsBundleBuilder()
                        .appendUserId(SharedPreferencesHelper.getUserId())
                        .appendScreen("Menu")
                        .buildAndSend("OpenScreen");
                new FirebaseAnalyticsBundleBuilder().sendSegmentScreenVisitedEvent("Menu");
                main_menu_fragment.setVisibility(View.VISIBLE);

                if (main_menu_wrapper != null) {
                    main_menu_wrapper.getViewTreeObserver()
                            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Removed on the first call, so the blur is computed only once
                                    // per opening.
                                    main_menu_wrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                    Bitmap newBitmap = BlurBuilder.blur(findViewById(android.R.id.content), getWindowManager(), "#BF000000");
                                    BitmapDrawable bd = new BitmapDrawable(getResources(), newBitmap);
                                    main_menu_wrapper.setBackground(bd);
                                }
                            });
                }
            }
        }
    }

    /**
     * Keeps the menu for later search and colour updates. The search item is removed when the
     * reseller hides the search bar. The menu icon is removed when the reseller hides it, or it
     * gets a click handler and the notification icon check.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        mMenu = menu;

        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();

        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem menuItem = menu.findItem(R.id.action_menu);
        Log.d("T", ": " + menuItem.getItemId());
        // The position handed to checkNotificationIcon: 1 while the search item is kept, 0 after
        // it is removed, because later items shift down one.
        int index = 0;
        if (resellerDTO == null || !resellerDTO.getHideSearchBar()) {
            index = 1;
            setSearchView();
        } else {
            menu.removeItem(R.id.action_search);
        }

        if (resellerDTO == null || resellerDTO.isShowRightMenuIcon()) {
            if (menuItem.getActionView() != null) {
                menuItem.getActionView().setOnClickListener(view -> showOrHideMainMenu());
            }
            Helper.checkNotificationIcon(this, menu.getItem(index));
        } else {
            menu.removeItem(R.id.action_menu);
        }

        // Builds an ImageView holding the reseller logo as the home item's action view. Any
        // exception in this step is ignored, so the menu is still shown.
        try {
            MenuItem homeMenuItem = menu.findItem(android.R.id.home);
            ImageView view = new ImageView(getBaseContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setAdjustViewBounds(true);

            // View.setForegroundGravity exists only from API 23.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                view.setForegroundGravity(Gravity.START);
            }

            if(resellerDTO != null) {
                Picasso.get().load(resellerDTO.getLogo()).into(view);
            }

            view.setLayoutDirection(getResources().getConfiguration().getLayoutDirection());
            homeMenuItem.setActionView(view);

        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Must run after mMenu is set. Expanding the search paints the action bar grey, and collapsing
     * restores the top bar colour from the tab layout content; a colour that fails to parse is
     * ignored. A non-empty submitted query opens SearchActivity with it.
     */
    public void setSearchView() {

        mMenu.findItem(R.id.action_search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theme_grey)));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                TabLayoutContent tabLayoutContent = SharedPreferencesHelper.getTabLayoutContent();
                if (getSupportActionBar() != null && getSupportActionBar().getCustomView() != null
                        && tabLayoutContent != null) {

                    try {
                        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(tabLayoutContent.getTopBarColor())));
                    } catch (Exception e) {

                    }
                }

                return true;
            }
        });

        mSearchView = (SearchView) mMenu.findItem(R.id.action_search).getActionView();
        mSearchView.setLayoutParams(new ActionBar.LayoutParams(1));
        mSearchView.setQueryHint(getString(R.string.search));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning true consumes text changes, so nothing is searched while typing.
            public boolean onQueryTextChange(String newText) {
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                // An empty submission starts nothing but is still consumed.
                if (!query.equals("")) {

                    Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
                    intent.putExtra("searchQuery", query);
                    startActivity(intent);

                }
                return true;
            }
        });

        // Now that the view exists, any pending query and the icon colours are applied.
        updateSearchView();

    }

    /**
     * Icons are tinted with the contrast colour of default_theme_color, or of dark grey when the
     * action bar has no custom view. The search view's children are always white.
     */
    private void setColor() {


        int color = getResources().getColor(R.color.default_theme_color);

        if(getSupportActionBar() != null) {
           if(getSupportActionBar().getCustomView() == null) {
               color = Color.DKGRAY;
           }
        }
        color = com.garrilin.streannott.util.TextUtils.getContrastColor(color);

        for (int index = 0; index < mMenu.size(); index++) {
            Drawable icon = mMenu.getItem(index).getIcon();
            if (icon != null) {
                // mutate() gives this icon its own state, so the tint does not leak into other
                // users of the same drawable resource.
                icon.mutate();
                icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }

        setChildrenColorFilter(mSearchView, Color.WHITE);
    }

    /**
     * Walks the view tree depth-first and applies the colour. Text views get text, hint and
     * compound drawable colours on a transparent background, and image views get a colour filter.
     */
    private void setChildrenColorFilter(ViewGroup viewGroup, int color) {
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            View childView = viewGroup.getChildAt(index);
            if (childView instanceof ViewGroup) {
                setChildrenColorFilter((ViewGroup) childView, color);
            } else if (childView instanceof AppCompatTextView) {
                AppCompatTextView textView = (AppCompatTextView) childView;
                textView.setTextColor(color);
                textView.setHintTextColor(color);
                childView.setBackgroundColor(Color.TRANSPARENT);
                for (int i = 0; i < textView.getCompoundDrawables().length; i++) {
                    Drawable drawable = textView.getCompoundDrawables()[i];
                    if (drawable != null) {
                        drawable.mutate();
                        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            } else if (childView instanceof AppCompatImageView) {
                ((AppCompatImageView) childView).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else if (childView instanceof SearchView.SearchAutoComplete) {
                SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) childView;
                autoComplete.setTextColor(color);
                autoComplete.setHintTextColor(color);
                autoComplete.setLinkTextColor(color);
                autoComplete.setBackgroundColor(Color.TRANSPARENT);
                for (int i = 0; i < autoComplete.getCompoundDrawables().length; i++) {
                    Drawable drawable = autoComplete.getCompoundDrawables()[i];
                    if (drawable != null) {
                        drawable.mutate();
                        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        }
    }

    /**
     * When the configured deeplink host and "title" both appear in the URL, the id is the last
     * path segment. Example: a path ending in /title/show/123?x=1 is cut to /title/show/123 and
     * gives 123, while a path ending in a slash gives an empty id. Any other URL uses its id query
     * parameter, which is null when absent.
     */
    public String findIdInDeeplink(Uri uri) {
        String urlPath = uri.toString();

        if (!TextUtils.isEmpty(getString(R.string.deeplink_host)) &&
                urlPath.contains(getString(R.string.deeplink_host)) &&
                urlPath.contains("title")) {
            // The id is the last path segment, before any query string
            if (urlPath.contains("?")) {
                urlPath = urlPath.substring(0, urlPath.indexOf("?"));
            }

            // Reversing makes the text before the first slash the last segment, and reversing that
            // back restores it.
            StringBuilder pathBuilder = new StringBuilder(urlPath);
            pathBuilder.reverse();
            String reverse = pathBuilder.toString();
            String idReverse = reverse.substring(0, reverse.indexOf("/"));
            StringBuilder idBuilder = new StringBuilder(idReverse);
            idBuilder.reverse();
            return idBuilder.toString();
        }

        return uri.getQueryParameter("id");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The set-top-box power key toggles the main menu, but the event is still passed on.
        if (keyCode == KeyEvent.KEYCODE_STB_POWER) {
            showOrHideMainMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    /**
     * The selected fragment gets first chance, then an open menu is closed. If MainLayoutActivity
     * is not running, it is started in a cleared task when a stored user exists, and this activity
     * is not finished. Otherwise the activity finishes, going back to InsideGamePlayActivity when
     * it came from inside-game and is not the task root.
     */
    @Override
    public void onBackPressed() {
        // Propagate back operations to fragments
        if (this.selectedFragment == null || !this.selectedFragment.onBackPressed()) {
            // Selected fragment did not consume the back press event.
            if (main_menu_fragment != null && main_menu_fragment.getVisibility() == View.VISIBLE) {
                main_menu_fragment.setVisibility(View.GONE);
            } else {
                if (!MainLayoutActivity.isRunning) {
                    mCompositeDisposable.add(UserDatabaseProvider.provideUserDataSource()
                            .getUserAsync()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(user -> {
                                if (user != null) {
                                    Intent intent = new Intent(this, MainLayoutActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }, throwable -> Log.e(TAG, "onBackPressed: ", throwable)));
                } else if (isTaskRoot()) {
                    finish();
                } else if (getIntent().hasExtra("insideGame") && getIntent().getBooleanExtra("insideGame", false)) {
                    Intent intent = new Intent(this, InsideGamePlayActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Every start from this activity gets the current intent's data URI and openExternalUrl flag,
     * so the next screen can handle the same deep link. Any data the outgoing intent already had
     * is replaced.
     */
    @Override
    public void startActivity(Intent intent) {
        if (getIntent() != null && getIntent().getData() != null) {
            intent.setData(getIntent().getData());
            intent.putExtra("openExternalUrl", getIntent().getBooleanExtra("openExternalUrl", false));
        }
        super.startActivity(intent);
    }

    /**
     * Called by the service; does nothing before setContentView has created the view.
     */
    @Override
    public void showNotificationView(String text, String videoId, String imageUrl, boolean isFollowed) {
        if (insideLiveNotificationView != null) {
            insideLiveNotificationView.showNotification(text, videoId, imageUrl, isFollowed);
        }
    }

    @Override
    public void hideView() {
        if (insideLiveNotificationView != null) {
            insideLiveNotificationView.hideView();
        }
    }

    /**
     * Tells the service the notification view is gone, but only while bound.
     */
    @Override
    public void onRemoved() {
        if (mService != null) {
            mService.viewRemoved();
        }
    }

    /**
     * Passes the follow state to the service when bound. The live stream is opened whatever
     * isFollowed is, and the watch is logged with source follow.
     */
    @Override
    public void onFollowStatusChanged(boolean isFollowed, String streamingId, String streamerId) {
        if (mService != null) {
            mService.setFollowedStatus(isFollowed, streamingId);
        }

        Intent intent = new Intent(this, LivePlayerWithAdsActivity.class);
        intent.putExtra("from", "fromInsideLive");
        intent.putExtra("intentStreamingID", streamingId);
        intent.putExtra("intentStreqamerID", streamerId);
        new FirebaseAnalyticsBundleBuilder().sendSegmentInsideLiveWatched(streamingId, streamerId, "follow");
        startActivity(intent);
    }

    /**
     * The snackbar helpers need mContainer, which exists only after setContentView.
     */
    public void showSnackbarMessage(int id) {
        Snackbar.make(mContainer, id, Snackbar.LENGTH_LONG).show();
    }

    public void showSnackbarMessage(String message) {
        Snackbar.make(mContainer, message, Snackbar.LENGTH_LONG).show();
    }

    public void showSnackbarMessageWithAction(String messageText,
                                              String buttonText,
                                              View.OnClickListener clickListener) {
        Snackbar.make(mContainer, messageText, Snackbar.LENGTH_INDEFINITE)
                .setAction(buttonText, clickListener)
                .show();
    }

    public void showSnackbarMessageWithAction(int messageTextId,
                                              int buttonTextId,
                                              View.OnClickListener clickListener) {
        Snackbar.make(mContainer, messageTextId, Snackbar.LENGTH_INDEFINITE)
                .setAction(buttonTextId, clickListener)
                .show();
    }

    /**
     * The snackbar stays until its action is tapped, and the action only dismisses it.
     */
    public void showSnackbarMessageWithAction(String messageText, String buttonText) {
        Snackbar snackbar = Snackbar.make(mContainer, messageText, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(buttonText, v -> snackbar.dismiss())
                .show();
    }

    public void showSnackbarMessageWithAction(int messageTextId, int buttonTextId) {
        Snackbar snackbar = Snackbar.make(mContainer, messageTextId, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(buttonTextId, v -> snackbar.dismiss())
                .show();
    }

    /**
     * The overlay comes from activity_base, so before setContentView this and the two methods
     * below find nothing and do nothing.
     */
    public void showGlobalProgress() {
        FrameLayout progressBar = (FrameLayout) findViewById(R.id.baseProgressBar);
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideGlobalProgress() {
        FrameLayout progressBar = (FrameLayout) findViewById(R.id.baseProgressBar);
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * onOptionsItemSelected uses this to ignore menu taps while loading.
     */
    public boolean isGlobalProgressVisible() {
        FrameLayout progressBar = (FrameLayout) findViewById(R.id.baseProgressBar);
        return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
    }
}
