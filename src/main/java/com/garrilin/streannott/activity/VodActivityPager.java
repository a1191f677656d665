package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.VodAdapter;
import com.garrilin.streannott.adapter.recycler.EpisodesAdapter;
import com.garrilin.streannott.adapter.recycler.VodsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.vod.VodView;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.CategoryUtil;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * VOD rows of one kind, extra "from": "movies" (titles outside a series), "tvshows" (series
 * episodes) or "tvnews" (news items). One row per category of the stored tab layout; a tapped title
 * opens its details in vod_root_frame (news_root_frame for "tvnews") on top of the rows, and back
 * returns to them. Below the rows, TV shows list their episodes, a list per season (EpisodesAdapter), whose
 * watch button plays an episode the account may watch.
 */
public class VodActivityPager extends BaseActivity {

    /**
     * Holds the rows load and every access check; all are disposed in onDestroy.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private RecyclerView mRecyclerView;
    private String mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_pager);
        // Decides which VODs are kept (isOfThisKind) and is passed to every VodsAdapter.
        mFrom = getIntent().getStringExtra("from");

        mRecyclerView = findViewById(R.id.vod_pager_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The rows are hidden while any detail fragment is on the back stack and reappear once it
        // is empty.
        fragmentManager.addOnBackStackChangedListener(() ->
                mRecyclerView.setVisibility(fragmentManager.getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE));
        loadRows();
    }

    @Override
    protected void onDestroy() {
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open detail; the activity closes only when none is open.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /** Loads the full VOD of every vod/news item of the layout's categories and keeps the ones of this kind. */
    private void loadRows() {
        // Keyed by category id in layout order. A category found in several layouts gives one row
        // at its first position, holding the last object put.
        Map<String, Category> categories = new LinkedHashMap<>();
        TabLayoutContent tabLayout = SharedPreferencesHelper.getTabLayoutContent();
        if (tabLayout != null && tabLayout.getLayouts() != null) {
            for (AppLayout layout : tabLayout.getLayouts()) {
                if (layout.getDropdownCategories() != null) {
                    for (Category category : layout.getDropdownCategories()) {
                        categories.put(category.getId(), category);
                    }
                }
            }
        }
        String token = SharedPreferencesHelper.getFullAccessToken();
        // concatMapSingle and concatMap keep categories and items in order, one request at a time.
        // A failing getVodById drops only that item; any other error fails the whole load.
        // Categories without content, or with no item of this kind, give empty rows that are
        // dropped.
        mCompositeDisposable.add(Observable.fromIterable(categories.values())
                .concatMapSingle(category -> Observable.fromIterable(category.getContent() != null
                                ? category.getContent() : Collections.<FeaturedContentDTO>emptyList())
                        .filter(item -> "vod".equals(item.getType()) || "news".equals(item.getType()))
                        .concatMap(item -> AppController.getInstance().getApiInterface().getVodById(token, item.getId())
                                .onErrorResumeNext(Observable.<VideoOnDemand>empty()))
                        .filter(this::isOfThisKind)
                        .toList()
                        .map(vods -> new Pair<>(category, vods)))
                .filter(row -> !row.second.isEmpty())
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showRows,
                        throwable -> {
                            Logger.logError("loadRows failed", throwable);
                            showSnackbarMessage(R.string.server_error_try_again);
                        }));
    }

    /**
     * Called on the main thread with the rows in category order.
     */
    private void showRows(List<Pair<Category, List<VideoOnDemand>>> rows) {
        List<VodView> vodViews = new ArrayList<>();
        for (Pair<Category, List<VideoOnDemand>> row : rows) {
            vodViews.add(new VodView(CategoryUtil.getTitle(this, row.first), new VodsAdapter(this, row.second, mFrom)));
            // Season lists are appended to the same container for every show row; earlier ones are
            // never removed.
            if ("tvshows".equals(mFrom)) {
                showSeasons(row.second);
            }
        }
        mRecyclerView.setAdapter(new VodAdapter(this, vodViews, 0, 0, null));
    }

    /** The episodes of a show, a list per season in their order, each list as tall as its rows. */
    private void showSeasons(List<VideoOnDemand> episodes) {
        Map<String, List<VideoOnDemand>> seasons = new LinkedHashMap<>();
        for (VideoOnDemand episode : episodes) {
            // Episodes without a season category share the "" key and so form one list. Lists keep
            // the order in which each season first appears.
            seasons.computeIfAbsent(episode.getSeasonCategory() != null ? episode.getSeasonCategory().getId() : "", id -> new ArrayList<>()).add(episode);
        }
        LinearLayout seasonsView = findViewById(R.id.show_details_seasons);
        int number = 0;
        for (List<VideoOnDemand> season : seasons.values()) {
            RecyclerView list = new RecyclerView(this);
            list.setLayoutManager(new LinearLayoutManager(this));
            // The height is fixed to rows × episode_height, e.g. 5 episodes at 80 px give 400 px,
            // so every episode is laid out without the list scrolling.
            list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    season.size() * getResources().getDimensionPixelSize(R.dimen.episode_height)));
            // Seasons are numbered "1", "2"… in order, starting again at 1 for each call.
            EpisodesAdapter adapter = new EpisodesAdapter(this, season, String.valueOf(++number), list);
            adapter.setOnItemClickListener(episode -> watch((VideoOnDemand) episode));
            list.setAdapter(adapter);
            seasonsView.addView(list);
        }
    }

    private void watch(VideoOnDemand episode) {
        // Access is asked for type "vod" with the last logged-in profile's id, or null when no
        // profile is stored.
        mCompositeDisposable.add(AppController.getInstance().getApiInterface().checkAccess(SharedPreferencesHelper.getFullAccessToken(), episode.getId(), "vod",
                SharedPreferencesHelper.getLastLoggedInAccountProfile() != null ? SharedPreferencesHelper.getLastLoggedInAccountProfile().getId() : null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    // Plays when "hasAccess" is true. Otherwise the alert's voucher text follows
                    // the reseller flag, and the shop option appears only when a "shop" app
                    // setting exists. Request errors only show the snackbar.
                    if (json.get("hasAccess").getAsBoolean()) {
                        startActivity(LivePlayerWithAdsActivity.getIntent(this, episode));
                    } else {
                        Helper.showAlertNoAccess(this, getString(R.string.no_access_text), SharedPreferencesHelper.getFullReseller().isShowMessageForVaucher(),
                                AppDatabaseProvider.provideAppSettingsDataSource().getAppSetting("shop") != null);
                    }
                }, throwable -> showSnackbarMessage(R.string.server_error_try_again)));
    }

    /**
     * "tvnews" keeps only news. "tvshows" keeps non-news with a series id. Any other value,
     * "movies" or null included, keeps non-news without one. E.g. an episode with a series id
     * appears only under "tvshows".
     */
    private boolean isOfThisKind(VideoOnDemand vod) {
        boolean news = "news".equals(vod.getType());
        if ("tvnews".equals(mFrom)) {
            return news;
        }
        return !news && "tvshows".equals(mFrom) == (vod.getSeriesId() != null);
    }
}
