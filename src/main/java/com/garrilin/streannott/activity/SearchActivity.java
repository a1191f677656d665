/*
 * Runs a content search for the "searchQuery" extra and shows the results in a grid, then routes
 * each tapped result by its type string. onCreate resolves the active profile id, sets up the
 * grid, and either reports nothing found or starts the Retrofit search behind a non-cancelable
 * progress dialog. The callback dismisses the dialog and fills the adapter, or shows an error
 * whose OK closes the screen. Channel, radio and Triton items pass an access check before a player
 * starts, VOD items are fetched by id and opened in the main layout, and YouTube items are checked
 * and then played. Access-check subscriptions live in mCompositeDisposable, which onPause disposes
 * and onResume replaces.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.gson.Gson;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.SearchContentAdapter;
import com.garrilin.streannott.analytics.FacebookAnalytics;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.analytics.JumpkitAnalytics;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.fragment.BuyVodDialogFragment;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.AccessCallback;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import jump.JumpKit;
import jump.insights.models.api.JKEvent;
import jump.insights.models.contextinformation.JKContextSearch;
import jump.insights.models.track.events.JKSearchEventType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity  extends BaseActivity implements BackHandledFragment.BackHandlerInterface,SearchContentAdapter.Listener {
    /**
     * Holds the access-check subscriptions; a disposed CompositeDisposable immediately disposes
     * anything added later, which is why onResume swaps in a new one.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private RecyclerView mRecycler;
    RelativeLayout mWrapper;
    private ProgressDialog pd;
    /**
     * Stays null when no profile is stored; it is sent as is with the search request.
     */
    private String mAccountProfileId = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        new FirebaseAnalyticsBundleBuilder().sendSegmentScreenVisitedEvent("Search");

        if(SharedPreferencesHelper.getLastLoggedInAccountProfile() != null) {
            mAccountProfileId = SharedPreferencesHelper.getLastLoggedInAccountProfile().getId();
        }

        // Runs before the search so mRecycler exists when results arrive.
        init();

        String searchQuery = getIntent().getStringExtra("searchQuery");
        // A missing or empty query sends no request and creates no dialog.
        if (searchQuery == null || searchQuery.isEmpty()) {
            showSnackbarMessageWithAction(getString(R.string.nothing_found), getString(R.string.ok), v -> finish());
        } else {
            // The request is enqueued before pd is created; on Android, Retrofit delivers
            // callbacks on the main thread after onCreate returns, so pd is set by the time they
            // run.
            searchContent(searchQuery);
            // The dialog is not cancelable, so it stays until the answer or the failure of the
            // request dismisses it or the activity is destroyed.
            pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.searching));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }
    }

    @Override
    protected void onResume() {
        // onPause disposed the old container, so a fresh one is needed before new access checks
        // are added.
        if (mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        super.onResume();
    }

    private void init() {
        mRecycler = findViewById(R.id.search_gridview);
        mWrapper = findViewById(R.id.search_wrapper);
        // The column count comes from Helper for this context, so the grid width follows the
        // screen.
        GridLayoutManager layoutManager = new GridLayoutManager(this, Helper.calculateColumnsLayoutGrid(this));
        mRecycler.setLayoutManager(layoutManager);
    }
    private void searchContent(String searchText) {

        // Search tracking runs only when Jumpkit is enabled, and a null event from newInstance is
        // skipped.
        if (JumpkitAnalytics.usesJumpkit()) {
            JKContextSearch jkContextSearch = new JKContextSearch(searchText);

            JKEvent jkEvent = JKEvent.newInstance(JKSearchEventType.SEARCHED_CONTENT, jkContextSearch);
            if (jkEvent != null) {
                JumpKit.insights.track(jkEvent);
            }
        }

        Logger.log("searchContent " );

        // The request carries the access token, the X-Auth token, the query and the profile id,
        // which may be null.
        AppController
                .getInstance()
                .getApiInterface()
                .searchContent(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), searchText, mAccountProfileId)
                .enqueue(new Callback<List<FeaturedContentDTO>>() {
                    @Override
                    public void onResponse(Call<List<FeaturedContentDTO>> call, Response<List<FeaturedContentDTO>> response) {
                        Log.d("searchContent", "onResponse: " + response);
                        List<FeaturedContentDTO> body = response.body();
                        // A successful response with a null body falls to the else branch: e.g.
                        // code 200 with no body is not 404, so it shows the server error.
                        if (response.isSuccessful() && body != null) {
                            if(pd != null && pd.isShowing()){
                                pd.dismiss();
                            }

                            // An empty list is treated like no match and closes the screen on OK.
                            if(body.size() > 0){
                                populateGridView(body);
                            } else {
                                showSnackbarMessageWithAction(getString(R.string.nothing_found), getString(R.string.ok), v -> finish());
                            }

                        } else {
                            try {
                                // A 401 also starts a token refresh, and its error is shown like
                                // any other code but 404.
                                if (response.code() == 401) {
                                    RetrofitTasks.refreshTokenIfExist("searchContent");
                                }
                                // A 404 means no results rather than a server fault.
                                if (response.code() == 404) {

                                    showSnackbarMessageWithAction(getString(R.string.nothing_found), getString(R.string.ok), v -> finish());
                                    if (pd != null) {
                                        pd.dismiss();
                                    }

                                } else {
                                    showSnackbarMessageWithAction(getString(R.string.server_error_try_again), getString(R.string.ok), v -> finish());
                                    if (pd != null) {
                                        pd.dismiss();
                                    }
                                }
                            } catch (Exception e) {
                                // An exception while handling the error shows the same server
                                // error and still dismisses the dialog.
                                showSnackbarMessageWithAction(getString(R.string.server_error_try_again), getString(R.string.ok), v -> finish());
                                if (pd != null) {
                                    pd.dismiss();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<FeaturedContentDTO>> call, Throwable t) {
                        Log.e("searchContent", "onFailure: "+t );
                        // Network failures show the retry message, and OK closes the screen.
                        showSnackbarMessageWithAction(getString(R.string.server_error_try_again), getString(R.string.ok), v -> finish());
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                });

    }
    private void populateGridView(List<FeaturedContentDTO> featuredContentDTOList) {
        Logger.log("populateGridView " + featuredContentDTOList);
        // The activity is passed as listener, so taps reach onItemClick.
        SearchContentAdapter adapter = new SearchContentAdapter(this, featuredContentDTOList, this);
        mRecycler.setAdapter(adapter);
    }

    /**
     * Shows nothing when no full reseller is stored; otherwise the text depends on whether a
     * "shop" app setting exists, and without one the reseller's web URL is filled into the
     * message.
     */
    private void showError() {
        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        if (resellerDTO != null) {
            boolean appHasShopTab = AppDatabaseProvider.provideAppSettingsDataSource().getAppSetting("shop") != null;

            if(appHasShopTab) {
                String newMessage = getString(R.string.no_access_text);
                showSnackbarMessageWithAction(newMessage, getString(R.string.ok));
            } else {
                String newMessage = getString(R.string.no_access_text_without_shop, resellerDTO.getWebURL());
                showSnackbarMessageWithAction(newMessage, getString(R.string.ok));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels a dialog still showing when the activity is destroyed before the search answers.
        if(pd != null && pd.isShowing()) {
            pd.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disposing here stops pending access checks, so their callbacks never run while the
        // screen is paused.
        mCompositeDisposable.dispose();
    }
    /**
     * Asks the backend whether the current profile may play the content and hands the "hasAccess"
     * flag to the callback on the main thread; on failure it shows the server error and never
     * calls the callback.
     */
    private void checkAccessToPlayContent(String contentId, String contentType, AccessCallback callback) {
        mCompositeDisposable.add(
                AppController
                        .getInstance()
                        .getApiInterface()
                        .checkAccess(SharedPreferencesHelper.getFullAccessToken(), contentId, contentType, SharedPreferencesHelper.getLastLoggedInAccountProfile() != null ? SharedPreferencesHelper.getLastLoggedInAccountProfile().getId() : null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                json -> callback.hasAccess(json.get("hasAccess").getAsBoolean()),
                                throwable -> showSnackbarMessage(R.string.server_error_try_again)
                        )
        );

    }


    @Override
    public void onItemClick(FeaturedContentDTO searchedContent) {
        try {
            // A failed analytics call is only logged, so navigation still happens.
            FacebookAnalytics.logSearchEvent(searchedContent.getType(), searchedContent.getId());
        } catch (Exception e){
            Log.e("FacebookAnalytics", "logViewedContentEvent: ", e);
        }
        // Types not listed below do nothing on tap.
        switch (searchedContent.getType()) {
            case "channel":
            case "radio":
            case "triton":
                checkAccessAndPlay(searchedContent);

                break;
            case "vod":
                showGlobalProgress();
                // This subscription is not held in mCompositeDisposable, so onPause does not
                // dispose it.
                AppController.getInstance().getApiInterface().getVodById(
                        SharedPreferencesHelper.getFullAccessToken(), searchedContent.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<VideoOnDemand>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(VideoOnDemand vod) {
                                vodClicked(vod,searchedContent);
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideGlobalProgress();
                                // If the fetch fails, items sold in a package plan get the
                                // no-access message; others get the buy dialog.
                                if (searchedContent.getAvailableAsPackagePlan()) {
                                    showError();
                                } else {
                                    showBuyVodDialog(searchedContent);
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

                break;
            case "inside_news":
                startActivity(InsideNewsActivity.getIntent(this, searchedContent));
                break;
            case "youtube":
                checkAccessToPlayContent(searchedContent.getId(), "youtube", hasAccess -> {
                    if (hasAccess) {
                        // The native standalone player starts at 0 ms with autoplay on and
                        // lightbox mode off; if the YouTube service is unavailable, the watch URL
                        // opens in a web view.
                        if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this).equals(YouTubeInitializationResult.SUCCESS)) {
                            startActivity(YouTubeStandalonePlayer.createVideoIntent(this, AppController.getGoogleCloudDeveloperKey(),
                                    searchedContent.getId(),
                                    0,
                                    true,
                                    false));
                        } else {
                            startActivity(WebViewActivity.createIntent(this, "https://www.youtube.com/watch?v=" + searchedContent.getId()));
                        }
                    } else {
                        showError();
                    }
                });
                break;
            case "category":
                Intent goToCategory = new Intent(this, MainLayoutActivity.class);
                goToCategory.putExtra("categoryId", searchedContent.getId());
                // CLEAR_TOP reuses an existing main layout by clearing the activities above it,
                // and the categoryId extra selects the category.
                goToCategory.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goToCategory);
                break;
        }
    }
    /**
     * One access call returns the hasAccess flag, an optional "preroll" ad and the "content"
     * object, which Gson parses into the class matching the item's type; errors hide the progress
     * indicator and show the retry message.
     */
    private void checkAccessAndPlay(FeaturedContentDTO featuredContentDTO) {
        showGlobalProgress();
        mCompositeDisposable.add(
                AppController
                        .getInstance()
                        .getApiInterface()
                        .checkAccess(SharedPreferencesHelper.getFullAccessToken(), featuredContentDTO.getId(), featuredContentDTO.getType(), SharedPreferencesHelper.getLastLoggedInAccountProfile() != null ? SharedPreferencesHelper.getLastLoggedInAccountProfile().getId() : null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                json -> {
                                    hideGlobalProgress();
                                    // Playback needs a non-null response, hasAccess true and a
                                    // non-null type; anything else shows the no-access message.
                                    if (json != null && json.get("hasAccess").getAsBoolean() && featuredContentDTO.getType() != null) {
                                        // The preroll is parsed for every type, but only the
                                        // channel player receives it.
                                        InsideAd insideAd = new Gson().fromJson(json.get("preroll"), InsideAd.class);
                                        switch (featuredContentDTO.getType()) {
                                            case "channel":
                                                startActivity(LivePlayerWithAdsActivity.getIntent(this, new Gson().fromJson(json.get("content"), Channel.class),"","",insideAd));
                                                break;
                                            case "radio":
                                                startActivity(LivePlayerWithAdsActivity.getIntent(this, new Gson().fromJson(json.get("content"), Radio.class),"",""));
                                                break;
                                            case "triton":
                                                startActivity(LivePlayerWithAdsActivity.getIntent(this, new Gson().fromJson(json.get("content"), Triton.class)));
                                                break;
                                            case "vod":
                                                vodClicked(new Gson().fromJson(json.get("content"), VideoOnDemand.class),featuredContentDTO);
                                                break;
                                        }
                                    } else {
                                        showError();
                                    }
                                },
                                throwable -> {
                                    hideGlobalProgress();
                                    showSnackbarMessage(R.string.server_error_try_again);
                                }
                        )
        );
    }

    /**
     * Only the searched item's id is passed on; with showMovie set, the main layout opens that VOD
     * from the intentVodId extra.
     */
    private void vodClicked(VideoOnDemand vod, FeaturedContentDTO searchedContent) {
        Intent goToMainLayout = new Intent(this, MainLayoutActivity.class);
        goToMainLayout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        goToMainLayout.putExtra("showMovie", true);
        goToMainLayout.putExtra("intentVodId", searchedContent.getId());
        startActivity(goToMainLayout);
    }
    private void showBuyVodDialog(FeaturedContentDTO featuredContentDTO) {
        // The dialog is tagged with its class's simple name in the fragment manager.
        BuyVodDialogFragment.newInstance(featuredContentDTO).show(getSupportFragmentManager(), BuyVodDialogFragment.class.getSimpleName());
    }

}
