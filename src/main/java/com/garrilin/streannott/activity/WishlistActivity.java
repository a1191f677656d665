/*
 * Loads the wishlist of the last logged-in account profile and shows it in a grid. onCreate reads
 * the profile id, sets up the grid in init, then enqueues the wishlist request, whose callback
 * either fills a SearchContentAdapter or shows a snackbar whose OK action closes the screen. The
 * adapter reports taps back through onItemClick, which fetches the video on an IO thread and
 * handles the result on the main thread. On success it opens MainLayoutActivity on that movie; on
 * failure it shows a no-access message for package-plan content or a purchase dialog otherwise.
 */
package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.SearchContentAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.fragment.BuyVodDialogFragment;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WishlistActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface,
        SearchContentAdapter.Listener {

    private RecyclerView mRecycler;
    /**
     * Stays null when no profile is stored, and is then sent as null in the wishlist request.
     */
    private String mAccountProfileId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);

        new FirebaseAnalyticsBundleBuilder().sendSegmentScreenVisitedEvent("My List");

        if (SharedPreferencesHelper.getLastLoggedInAccountProfile() != null) {
            mAccountProfileId = SharedPreferencesHelper.getLastLoggedInAccountProfile().getId();
        }

        init();
        getWishListContent();
        // The progress indicator is shown after the request is enqueued; every hide happens in a
        // later callback (answer or failure), so this order cannot hide it too early.
        showGlobalProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        mRecycler = findViewById(R.id.wishlist_gridview);
        // The column count comes from Helper, so the grid width adapts to the device rather than
        // being fixed here.
        int columns = Helper.calculateColumnsLayoutGrid(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columns);
        mRecycler.setLayoutManager(gridLayoutManager);
    }

    private void getWishListContent() {
        Logger.log("searchContent ");

        // The call is enqueued asynchronously and sends the full access token, the X-Auth token
        // and the profile id; on Android, Retrofit delivers both callbacks on the main thread, so
        // they may touch views directly.
        AppController.getInstance().getApiInterface().getWishListContent(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), mAccountProfileId).enqueue(new Callback<List<FeaturedContentDTO>>() {
            @Override
            public void onResponse(Call<List<FeaturedContentDTO>> call, Response<List<FeaturedContentDTO>> response) {
                hideGlobalProgress();
                List<FeaturedContentDTO> wishlist = response.body();

                // Both a 2xx code and a non-null body are needed; for example, a 204 with no body
                // falls to the else branch and, being neither 401 nor 404, shows the server-error
                // message.
                if (response.isSuccessful() && wishlist != null) {

                    // An empty list is treated like a 404: "nothing found", and OK closes the
                    // activity.
                    if (wishlist.size() > 0) {
                        populateGridView(wishlist);
                    } else
                        showSnackbarMessageWithAction(getString(R.string.nothing_found), getString(R.string.ok), view -> finish());

                } else {
                    // Any exception thrown while building the error snackbar falls back to the
                    // generic server-error snackbar.
                    try {
                        // A 401 also starts a token refresh, and its error is shown like any other
                        // code but 404.
                        if (response.code() == 401) {
                            RetrofitTasks.refreshTokenIfExist("searchContent");
                        }
                        if (response.code() == 404) {
                            showSnackbarMessageWithAction(getString(R.string.nothing_found), getString(R.string.ok), view -> finish());
                        } else {
                            showSnackbarMessageWithAction(getString(R.string.server_error_try_again), getString(R.string.ok), view -> finish());
                        }
                    } catch (Exception e) {
                        showSnackbarMessageWithAction(getString(R.string.server_error_try_again), getString(R.string.ok), view -> finish());
                    }
                }
            }

            @Override
            public void onFailure(Call<List<FeaturedContentDTO>> call, Throwable t) {
                hideGlobalProgress();
                showSnackbarMessageWithAction(getString(R.string.server_error_try_again), getString(R.string.ok), view -> finish());
            }
        });
    }

    /**
     * Each call creates a new adapter that replaces the previous one, and passes this activity as
     * the listener so item taps reach onItemClick.
     */
    private void populateGridView(List<FeaturedContentDTO> data) {
        Logger.log("populateGridView " + data);
        SearchContentAdapter adapter = new SearchContentAdapter(this, data, this);
        mRecycler.setAdapter(adapter);
    }

    @Override
    public void onItemClick(FeaturedContentDTO clickedContent) {
        showGlobalProgress();
        // subscribeOn(io) keeps the request off the main thread, and observeOn(mainThread) lets
        // onNext and onError update views.
        AppController.getInstance().getApiInterface().getVodById(SharedPreferencesHelper.getFullAccessToken(), clickedContent.getId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<VideoOnDemand>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(VideoOnDemand vod) {
                // MainLayoutActivity is opened with the id of the tapped wishlist entry.
                vodClicked(vod, clickedContent);
            }

            @Override
            public void onError(Throwable e) {
                hideGlobalProgress();
                // The failure branch depends on the entry's package-plan flag: package-plan
                // content gets a no-access message, anything else gets an offer to buy it.
                if (clickedContent.getAvailableAsPackagePlan()) {
                    showError();
                } else {
                    showBuyVodDialog(clickedContent);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void vodClicked(VideoOnDemand vod, FeaturedContentDTO featuredContentDTO) {
        Intent intent = new Intent(this, MainLayoutActivity.class);
        // NEW_TASK with CLEAR_TOP closes any activities above an existing MainLayoutActivity in
        // the task before delivering this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra keys "showMovie" and "intentVodId" must match what MainLayoutActivity reads.
        intent.putExtra("showMovie", true);
        intent.putExtra("intentVodId", featuredContentDTO.getId());
        startActivity(intent);
    }

    private void showBuyVodDialog(FeaturedContentDTO vod) {
        // The dialog is tagged with its class's simple name in the support fragment manager.
        BuyVodDialogFragment.newInstance(vod).show(getSupportFragmentManager(), BuyVodDialogFragment.class.getSimpleName());
    }

    private void showError() {
        // If no reseller is stored, no message is shown at all.
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();

        if (reseller != null) {
            // When a "shop" app setting exists, the plain no-access text is shown; otherwise the
            // text is formatted with the reseller's web URL.
            if (AppDatabaseProvider.provideAppSettingsDataSource().getAppSetting("shop") != null) {
                showSnackbarMessageWithAction(getString(R.string.no_access_text), getString(R.string.ok));
            } else {
                String resellerURL = reseller.getWebURL();
                showSnackbarMessageWithAction(getString(R.string.no_access_text_without_shop, resellerURL), getString(R.string.ok));
            }
        }
    }
}
