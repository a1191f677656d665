package com.garrilin.streannott.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.model.content.TabLayoutContent;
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
 * YouTube videos ("youtube" content cards) of a category, loaded from the API, or of the stored
 * tab layout when no category is given. A tap checks access, then plays the video in the YouTube
 * app, or in the web view without it. No API route lists a playlist's videos, so a playlist shows
 * its YouTube page instead.
 */
public class YoutubeVideosFragment extends Fragment implements SearchContentAdapter.Listener {

    private static final String ARG_GRID = "grid";
    private static final String ARG_CATEGORY_ID = "categoryId";
    private static final String ARG_PLAYLIST_ID = "playlistId";
    private static final String TYPE_YOUTUBE = "youtube";

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private RecyclerView mRecycler;
    private Call<List<FeaturedContentDTO>> mCategoryCall;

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
        String playlistId = getArguments().getString(ARG_PLAYLIST_ID);
        if (playlistId != null) {
            WebView webView = new WebView(getActivity());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl("https://www.youtube.com/playlist?list=" + playlistId);
            return webView;
        }

        mRecycler = new RecyclerView(getActivity());
        mRecycler.setLayoutManager(new GridLayoutManager(getActivity(),
                getArguments().getBoolean(ARG_GRID) ? Helper.calculateColumnsLayoutGrid(getActivity()) : 1));
        String categoryId = getArguments().getString(ARG_CATEGORY_ID);
        if (categoryId != null) {
            loadCategory(categoryId);
        } else {
            showVideos(storedVideos());
        }
        return mRecycler;
    }

    private void loadCategory(String categoryId) {
        mCategoryCall = AppController.getInstance().getApiInterface().getContentByCategories(
                SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), categoryId, profileId());
        mCategoryCall.enqueue(new Callback<List<FeaturedContentDTO>>() {
            @Override
            public void onResponse(Call<List<FeaturedContentDTO>> call, Response<List<FeaturedContentDTO>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<FeaturedContentDTO> videos = new ArrayList<>();
                    addVideos(videos, response.body());
                    showVideos(videos);
                } else {
                    showMessage(R.string.server_error_try_again);
                }
            }

            @Override
            public void onFailure(Call<List<FeaturedContentDTO>> call, Throwable t) {
                if (!call.isCanceled()) {
                    Logger.logError("YoutubeVideosFragment category " + categoryId, t);
                    showMessage(R.string.server_error_try_again);
                }
            }
        });
    }

    /** The YouTube cards of the stored tab layout: featured content and the layouts' categories. */
    private List<FeaturedContentDTO> storedVideos() {
        List<FeaturedContentDTO> videos = new ArrayList<>();
        TabLayoutContent tabLayout = SharedPreferencesHelper.getTabLayoutContent();
        if (tabLayout != null) {
            addVideos(videos, tabLayout.getFeaturedContent());
            if (tabLayout.getLayouts() != null) {
                for (AppLayout layout : tabLayout.getLayouts()) {
                    if (layout.getDropdownCategories() != null) {
                        for (Category category : layout.getDropdownCategories()) {
                            addVideos(videos, category.getContent());
                        }
                    }
                }
            }
        }
        return videos;
    }

    private void addVideos(List<FeaturedContentDTO> videos, List<FeaturedContentDTO> content) {
        if (content != null) {
            for (FeaturedContentDTO item : content) {
                if (TYPE_YOUTUBE.equals(item.getType())) {
                    videos.add(item);
                }
            }
        }
    }

    private void showVideos(List<FeaturedContentDTO> videos) {
        mRecycler.setAdapter(new SearchContentAdapter(getActivity(), videos, this));
    }

    @Override
    public void onItemClick(FeaturedContentDTO item) {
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
        if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity()).equals(YouTubeInitializationResult.SUCCESS)) {
            startActivity(YouTubeStandalonePlayer.createVideoIntent(getActivity(), AppController.getGoogleCloudDeveloperK(),
                    videoId, 0, true, false));
        } else {
            startActivity(WebViewActivity.createIntent(getActivity(), "https://www.youtube.com/watch?v=" + videoId));
        }
    }

    private String profileId() {
        AccountProfile profile = SharedPreferencesHelper.getLastLoggedInAccountProfile();
        return profile != null ? profile.getId() : null;
    }

    private void showMessage(int messageId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), messageId, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        if (mCategoryCall != null) {
            mCategoryCall.cancel();
        }
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}
