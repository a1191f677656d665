/*
 * onCreateView builds a RecyclerView, picks one of two API calls and enqueues it; the response is
 * filtered to youtube items and bound through SearchContentAdapter, with this fragment as its
 * click listener. A click runs an RxJava access check on the IO scheduler and, back on the main
 * thread, either plays the video or shows a toast. The pending Retrofit call and the Rx
 * subscriptions are the shared state that onDestroy cancels and disposes.
 */
package com.garrilin.streannott.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.adapter.normal.SearchContentAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.user.AccountProfile;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * YouTube videos ("youtube" content cards) of a category or a playlist, loaded from the API; all
 * of the reseller's videos when neither is given. A tap checks access, then plays the video in the
 * YouTube app, or in the web view without it.
 */
public class YoutubeVideosFragment extends Fragment implements SearchContentAdapter.Listener {

    private static final String ARG_GRID = "grid";
    private static final String ARG_CATEGORY_ID = "categoryId";
    private static final String ARG_PLAYLIST_ID = "playlistId";
    /**
     * Used both to filter response items and as the content type sent to checkAccess.
     */
    private static final String TYPE_YOUTUBE = "youtube";

    /**
     * Once disposed in onDestroy, any later subscription added here is disposed at once.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private RecyclerView mRecycler;
    /**
     * Held so onDestroy can cancel the request that is still loading.
     */
    private Call<List<FeaturedContentDTO>> mCall;

    /**
     * @param grid true shows the cards in as many columns as fit, false in one column
     */
    public static YoutubeVideosFragment newInstance(boolean grid, String categoryId, String playlistId) {
        YoutubeVideosFragment fragment = new YoutubeVideosFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_GRID, grid);
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_PLAYLIST_ID, playlistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The recycler is the whole view; no layout is inflated and the container is not used.
        mRecycler = new RecyclerView(getActivity());
        mRecycler.setLayoutManager(new GridLayoutManager(getActivity(),
                getArguments().getBoolean(ARG_GRID) ? Helper.calculateColumnsLayoutGrid(getActivity()) : 1));
        String categoryId = getArguments().getString(ARG_CATEGORY_ID);
        // With a category, both tokens and the profile id go to the category endpoint; otherwise
        // the playlist id, possibly null, goes to the YouTube endpoint.
        mCall = categoryId != null
                ? AppController.getInstance().getApiInterface().getContentByCategories(SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken(), categoryId, profileId())
                : AppController.getInstance().getApiInterface().getYoutubeVideos(SharedPreferencesHelper.getFullAccessToken(),
                        getArguments().getString(ARG_PLAYLIST_ID));
        // Runs asynchronously; Retrofit on Android delivers these callbacks on the main thread.
        mCall.enqueue(new Callback<List<FeaturedContentDTO>>() {
            @Override
            public void onResponse(Call<List<FeaturedContentDTO>> call, Response<List<FeaturedContentDTO>> response) {
                // A non-2xx status or an empty body both end in the same retry toast.
                if (response.isSuccessful() && response.body() != null) {
                    List<FeaturedContentDTO> videos = new ArrayList<>();
                    addVideos(videos, response.body());
                    // Each response builds a new adapter and replaces any previous one.
                    mRecycler.setAdapter(new SearchContentAdapter(getActivity(), videos, YoutubeVideosFragment.this));
                } else {
                    showMessage(R.string.server_error_try_again);
                }
            }

            @Override
            public void onFailure(Call<List<FeaturedContentDTO>> call, Throwable t) {
                // A call cancelled in onDestroy also reports failure; that case is skipped so no
                // error is logged or shown.
                if (!call.isCanceled()) {
                    // categoryId is null here for playlist loads.
                    Logger.logError("YoutubeVideosFragment " + categoryId, t);
                    showMessage(R.string.server_error_try_again);
                }
            }
        });
        return mRecycler;
    }

    private void addVideos(List<FeaturedContentDTO> videos, List<FeaturedContentDTO> content) {
        if (content != null) {
            for (FeaturedContentDTO item : content) {
                // The constant comes first, so an item with a null type is skipped rather than
                // throwing.
                if (TYPE_YOUTUBE.equals(item.getType())) {
                    videos.add(item);
                }
            }
        }
    }

    @Override
    public void onItemClick(FeaturedContentDTO item) {
        // Access is checked on every tap, for the tapped item and the current profile, before
        // anything plays.
        mCompositeDisposable.add(AppController.getInstance().getApiInterface()
                .checkAccess(SharedPreferencesHelper.getFullAccessToken(), item.getId(), TYPE_YOUTUBE, profileId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    if (json.get("hasAccess").getAsBoolean()) {
                        play(item.getId());
                    } else {
                        showMessage(R.string.no_access_text);
                    }
                }, throwable -> showMessage(R.string.server_error_try_again)));
    }

    private void play(String videoId) {
        // The standalone player gets the developer key, the video id, a start time of 0, autoplay
        // on and lightbox off.
        if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity()).equals(YouTubeInitializationResult.SUCCESS)) {
            startActivity(YouTubeStandalonePlayer.createVideoIntent(getActivity(), AppController.getGoogleCloudDeveloperKey(),
                    videoId, 0, true, false));
        } else {
            // Without the YouTube app service, the watch page opens in the app's own web view
            // instead.
            startActivity(WebViewActivity.createIntent(getActivity(), "https://www.youtube.com/watch?v=" + videoId));
        }
    }

    private String profileId() {
        AccountProfile profile = SharedPreferencesHelper.getLastLoggedInAccountProfile();
        // Null when no profile is stored; the null is sent to the API as-is.
        return profile != null ? profile.getId() : null;
    }

    private void showMessage(int messageId) {
        // Callbacks can arrive after the fragment is detached, when getActivity is null.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), messageId, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        if (mCall != null) {
            // Cancelling makes onFailure run with isCanceled true, so no toast follows.
            mCall.cancel();
        }
        // Disposing stops pending access checks, so no player starts after destroy.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
