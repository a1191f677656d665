/*
 * Home screen that turns taps in the layout into navigation. Category taps rebuild the layout
 * fragment on that category. VOD taps run checkAccess and open the movie header inside the
 * fragment. Channel, radio and Triton taps run checkAccess and start the live player only when
 * access is granted. Reloads fetch the profile's tab layout, store it and hand it to the fragment;
 * refresh, a profile change or a poll broadcast trigger them. The static isRunning and sInstances
 * track live instances across screens, and Rx requests are disposed in onDestroy.
 */
package com.garrilin.streannott.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.application_layout.AppLayoutFragment;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.interfaces.OnFragmentLoadedListener;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen: shows the stored tab layout in an {@link AppLayoutFragment} and opens what its items
 * lead to (movie header, category, live player). Extras: "categoryId" (with "openProfileCategory",
 * or with "intentVod" when "from" is "fromVod") opens a category; "showMovie" with "intentVodId"
 * opens a movie.
 */
public class MainLayoutActivity extends BaseActivity implements OnItemClickListener, OnFragmentLoadedListener {

    /** True while a home screen exists; other screens start one on back/home when it is false. */
    public static boolean isRunning;
    // A home screen started with CLEAR_TOP is created before the one it replaces is destroyed.
    private static int sInstances;

    /**
     * A single Gson instance parses the JSON objects that checkAccess returns into content models.
     */
    private final Gson mGson = new Gson();
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private AppLayoutFragment mAppLayoutFragment;

    /** A poll in the layout answered with "dismiss after vote": reload so the layout drops it. */
    private final BroadcastReceiver mPollAnsweredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra gates the reload; broadcasts on this action without it are ignored.
            if (intent.getBooleanExtra("pollFromLayoutAnswered", false)) {
                Logger.log("inside poll answered " + intent.getStringExtra("pollId"));
                reloadContent();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);
        // Example with CLEAR_TOP: the new screen's create raises the count from 1 to 2, and the
        // old screen's destroy lowers it to 1, so isRunning stays true. A flag set in onCreate and
        // cleared in onDestroy would end up false here.
        isRunning = ++sInstances > 0;
        IntentFilter pollFilter = new IntentFilter("inside_poll_answered");
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // the app reach it. Earlier versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mPollAnsweredReceiver, pollFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mPollAnsweredReceiver, pollFilter);
        }

        Intent intent = getIntent();
        String categoryId = intent.getStringExtra("categoryId");
        // The VOD extra is read only when "from" is "fromVod". It is passed on, wrapped as a
        // FeaturedContentDTO, only if a category id came with it.
        VideoOnDemand vod = "fromVod".equals(intent.getStringExtra("from"))
                ? (VideoOnDemand) intent.getSerializableExtra("intentVod") : null;
        showAppLayout(intent.getBooleanExtra("openProfileCategory", false),
                vod != null && categoryId != null ? new FeaturedContentDTO(vod) : null, categoryId);

        if (intent.getBooleanExtra("showMovie", false)) {
            // The movie takes the same access-check path as a tapped VOD, with null layout and
            // category names.
            openMovie(intent.getStringExtra("intentVodId"), null, null);
        }
    }

    @Override
    protected void onDestroy() {
        // This mirrors the increment in onCreate, and unregistering pairs with the registration
        // made there.
        isRunning = --sInstances > 0;
        unregisterReceiver(mPollAnsweredReceiver);
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    /** Builds a new layout fragment from the stored tab layout, opening the given category (may be null). */
    private void showAppLayout(boolean openProfileCategory, FeaturedContentDTO vod, String categoryId) {
        // The movie is static in AppLayoutFragment; one left open would put the new layout in
        // movie mode.
        AppLayoutFragment.mMovie = null;
        TabLayoutContent content = SharedPreferencesHelper.getTabLayoutContent();
        // With openProfileCategory the profile-category factory is used and vod is ignored;
        // otherwise vod may be null.
        mAppLayoutFragment = openProfileCategory
                ? AppLayoutFragment.newInstance(content, categoryId, true)
                : AppLayoutFragment.newInstance(content, vod, categoryId);
        // Unlike commit, this does not throw when run after the state was saved; the replace is
        // then not kept in the saved state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_layout_container, mAppLayoutFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onItemClick(Object object, int position, List<?> data, AppLayout appLayout, String categoryName, Boolean isTrial) {
        // Anything that is not a FeaturedContentDTO with a type is ignored, and so are types not
        // listed in the switch.
        if (!(object instanceof FeaturedContentDTO) || ((FeaturedContentDTO) object).getType() == null) {
            return;
        }
        FeaturedContentDTO item = (FeaturedContentDTO) object;
        // The English layout name, or an empty string when no layout was given, is passed on as
        // the origin.
        String layoutName = appLayout != null ? appLayout.getNameEn() : "";
        switch (item.getType()) {
            case "category":
            case "channel_category":
            case "youtube_category":
                // A category tap replaces the whole layout fragment with one opened on that id,
                // without adding a back-stack entry.
                showAppLayout(false, null, item.getId());
                break;
            case "vod":
                openMovie(item.getId(), layoutName, categoryName);
                break;
            case "channel":
            case "radio":
            case "triton":
                checkAccessAndPlay(item, layoutName, categoryName);
                break;
        }
    }

    @Override
    public void onDirectVodClick(VideoOnDemand vod, int position, List<?> data, AppLayout fromLayout, String categoryName,
                                 boolean hasAccess, InsideAd preroll) {
        // Direct VOD taps already carry access and a preroll, so no checkAccess request is made
        // here, and the wishlist flag is passed as false.
        mAppLayoutFragment.loadMovie(SharedPreferencesHelper.getTabLayoutContent(), vod, hasAccess, fromLayout != null ? fromLayout.getNameEn() : "", categoryName,
                false, false, preroll);
    }

    @Override
    public void refresh() {
        reloadContent();
    }

    @Override
    public void profileChangedReloadContent() {
        reloadContent();
    }

    @Override
    public void loaded() {
        // The fragment reports that it has finished loading, which ends the global progress.
        hideGlobalProgress();
    }

    /** Fetches the tab layout of the current profile again, stores it and reloads the layout with it. */
    private void reloadContent() {
        // The device kind and the current profile id select which layout the server returns.
        AppController.getInstance().getApiInterface().getTabLayout(SharedPreferencesHelper.getFullAccessToken(),
                Helper.getDeviceKind(this), profileId()).enqueue(new Callback<TabLayoutContent>() {
            @Override
            public void onResponse(Call<TabLayoutContent> call, Response<TabLayoutContent> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The layout is stored first, so later reads such as loadMovie or a rebuilt
                    // layout also see it.
                    SharedPreferencesHelper.putTabLayoutContent(response.body());
                    mAppLayoutFragment.reload(response.body());
                } else {
                    reloadFailed();
                }
            }

            @Override
            public void onFailure(Call<TabLayoutContent> call, Throwable t) {
                Logger.logError("reloadContent failed", t);
                reloadFailed();
            }
        });
    }

    /** Keeps the shown layout; reload(null) only ends the refresh indicator. */
    private void reloadFailed() {
        mAppLayoutFragment.reload(null);
        showSnackbarMessage(R.string.server_error_try_again);
    }

    /** Opens the movie header of a VOD; the server's access answer decides between play and buy. */
    private void openMovie(String vodId, String fromLayout, String fromCategory) {
        // The progress is hidden on both success and error.
        showGlobalProgress();
        mCompositeDisposable.add(AppController.getInstance().getApiInterface()
                .checkAccess(SharedPreferencesHelper.getFullAccessToken(), vodId, "vod", profileId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    hideGlobalProgress();
                    // inWishlist may be absent or JSON null, and both read as false; for example,
                    // {"hasAccess":true} gives false. Gson turns a missing preroll into null.
                    JsonElement inWishlist = json.get("inWishlist");
                    mAppLayoutFragment.loadMovie(SharedPreferencesHelper.getTabLayoutContent(),
                            mGson.fromJson(json.get("content"), VideoOnDemand.class),
                            json.get("hasAccess").getAsBoolean(),
                            fromLayout,
                            fromCategory,
                            false,
                            inWishlist != null && !inWishlist.isJsonNull() && inWishlist.getAsBoolean(),
                            mGson.fromJson(json.get("preroll"), InsideAd.class));
                }, throwable -> {
                    hideGlobalProgress();
                    Logger.logError("openMovie failed", throwable);
                    showSnackbarMessage(R.string.server_error_try_again);
                }));
    }

    private void checkAccessAndPlay(FeaturedContentDTO item, String fromLayout, String fromCategory) {
        mCompositeDisposable.add(AppController.getInstance().getApiInterface()
                .checkAccess(SharedPreferencesHelper.getFullAccessToken(), item.getId(), item.getType(), profileId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    // Without access, nothing is played and the no-access alert is shown instead.
                    if (!json.get("hasAccess").getAsBoolean()) {
                        showNoAccess();
                        return;
                    }
                    // Each type parses the content into its own model. Only a channel gets a
                    // preroll, and Triton gets no layout or category names.
                    switch (item.getType()) {
                        case "channel":
                            startActivity(LivePlayerWithAdsActivity.getIntent(this, mGson.fromJson(json.get("content"), Channel.class),
                                    fromLayout, fromCategory, mGson.fromJson(json.get("preroll"), InsideAd.class)));
                            break;
                        case "radio":
                            startActivity(LivePlayerWithAdsActivity.getIntent(this, mGson.fromJson(json.get("content"), Radio.class),
                                    fromLayout, fromCategory));
                            break;
                        case "triton":
                            startActivity(LivePlayerWithAdsActivity.getIntent(this, mGson.fromJson(json.get("content"), Triton.class)));
                            break;
                    }
                }, throwable -> {
                    Logger.logError("checkAccessAndPlay failed", throwable);
                    showSnackbarMessage(R.string.server_error_try_again);
                }));
    }

    private void showNoAccess() {
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        // The two flags are the reseller's voucher-message setting (false when no reseller is
        // stored) and whether a "shop" app setting exists.
        Helper.showAlertNoAccess(this, getString(R.string.no_access_text),
                reseller != null && reseller.isShowMessageForVaucher(),
                AppDatabaseProvider.provideAppSettingsDataSource().getAppSetting("shop") != null);
    }

    private static String profileId() {
        // Id of the last logged-in profile, or null when none is stored.
        return SharedPreferencesHelper.getLastLoggedInAccountProfile() != null
                ? SharedPreferencesHelper.getLastLoggedInAccountProfile().getId() : null;
    }

    /** Back and the up arrow first close an open movie. */
    @Override
    public void onBackPressed() {
        // isMovieView is static on the fragment class, so it reflects any open movie header.
        if (AppLayoutFragment.isMovieView()) {
            mAppLayoutFragment.closeMovie();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && AppLayoutFragment.isMovieView()) {
            mAppLayoutFragment.closeMovie();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** D-pad keys scroll the focused carousel or go to the layout page before the default handling. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Order matters: keyPressed goes first, then the fragment's onKeyDown, then the default.
        // The first one to return true consumes the key.
        return mAppLayoutFragment.keyPressed(keyCode) || mAppLayoutFragment.onKeyDown(keyCode, event)
                || super.onKeyDown(keyCode, event);
    }
}
