/*
 * A fragment that lists the content of one category in a RecyclerView styled from an app layout.
 * newInstance stores the category, a continue-watching flag and the layout as arguments, onCreate
 * reads them back, and onCreateView calls setAdapter. setAdapter sends an OpenCategory analytics
 * event and fetches the category content asynchronously through Retrofit; the response either
 * replaces the data of the existing AppLayoutNewsAdapter or creates one. The host supplies the
 * item click listener when it implements OnItemClickListener, and onDetach drops it.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.application_layout.adapter.AppLayoutNewsAdapter;
import com.garrilin.streannott.interfaces.OnCompletionListener;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.CategoryUtil;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppLayoutDropdownFragment extends Fragment {


    /**
     * Argument keys shared by newInstance and onCreate; a key changed in one place must change in
     * the other.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private Category category;
    private boolean showContinueWatching;
    private RecyclerView recyclerView;
    private ProgressBar mProgressBar;
    private OnItemClickListener onItemClickListener;
    private AppLayoutNewsAdapter mAdapter;
    private AppLayout appLayout;

    public AppLayoutDropdownFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments are read in onCreate, also when the fragment is recreated from its saved state.
     */
    public static AppLayoutDropdownFragment newInstance(AppLayout appLayout, Category category, boolean showContinueWatching) {
        AppLayoutDropdownFragment fragment = new AppLayoutDropdownFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, category);
        args.putBoolean(ARG_PARAM2, showContinueWatching);
        args.putSerializable(ARG_PARAM3, appLayout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = (Category) getArguments().getSerializable(ARG_PARAM1);
            showContinueWatching = getArguments().getBoolean(ARG_PARAM2);
            appLayout = (AppLayout) getArguments().getSerializable(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_app_layout_dropdown, container, false);
        return init(view);
    }

    private View init(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // This horizontal, reversed manager is replaced by a vertical LinearLayoutManager once the
        // first response builds the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));
        mProgressBar = view.findViewById(R.id.app_layout_dropdown_pb);
        // No callback is passed; the list stays empty until the request returns, and every outcome
        // hides the progress bar.
        setAdapter(category, null);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        // super receives the context returned by Helper.changeLocale for the saved language rather
        // than the raw context.
        super.onAttach(Helper.changeLocale(context, SharedPreferencesHelper.getSelectedLanguage(context)));

        // A host that does not implement OnItemClickListener leaves the listener null, and the
        // adapter is then built with null.
        if (context instanceof OnItemClickListener) {
            onItemClickListener = (OnItemClickListener) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // mAdapter is set only when this fragment built the adapter, so an adapter that was
            // never created needs no release.
            mAdapter.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onItemClickListener = null;
    }

    public void setAdapter(Category category, OnCompletionListener mCallback) {
        // A null category or id returns before any request, and mCallback is not invoked in that
        // case.
        if (category == null || category.getId() == null) {
            return;
        }

        // Reading the first category info can throw; the error is printed and the content request
        // still goes out.
        try {
            new FirebaseAnalyticsBundleBuilder()
                    .appendUserId(SharedPreferencesHelper.getUserId())
                    .appendCategoryId(category.getId())
                    .appendCategoryName(category.getCategoryInfos().get(0).getName())
                    .buildAndSend("OpenCategory");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // profileId is null when no profile was last logged in, and the request is sent with null.
        String profileId = (SharedPreferencesHelper.getLastLoggedInAccountProfile() != null)
                ? SharedPreferencesHelper.getLastLoggedInAccountProfile().getId() : null;

        // getContentByCategories and init adapter with new data
        AppController.getInstance().getApiInterface().getContentByCategories(
                SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(),
                category.getId(),
                profileId
        ).enqueue(new Callback<List<FeaturedContentDTO>>() {
            @Override
            public void onResponse(Call<List<FeaturedContentDTO>> call, Response<List<FeaturedContentDTO>> response) {
                // Only a successful response with a body reaches the list; other responses are
                // logged and just hide the progress bar.
                if (response.isSuccessful() && response.body() != null && recyclerView != null) {
                    List<FeaturedContentDTO> data = response.body();

                    if (showContinueWatching && SharedPreferencesHelper.getLastPlayedType() != null) {
                        // With continue watching on and something played before, the adapter
                        // receives a null first item that marks that row.
                        data.add(0, null);
                    }

                    // Later setAdapter calls reuse the adapter already installed; only the first
                    // successful response builds one.
                    if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof AppLayoutNewsAdapter) {
                        ((AppLayoutNewsAdapter) recyclerView.getAdapter()).changeData(data);
                    } else {
                        // appLayout is dereferenced without a null check, so the layout argument
                        // is required; the title passed is the English name of the category this
                        // request was made for.
                        mAdapter = new AppLayoutNewsAdapter(recyclerView.getContext(), data,
                                onItemClickListener, appLayout.getDropdownContentFontColor(), appLayout,
                                CategoryUtil.findCategoryInfoEnglish(category.getCategoryInfos()).getName());
                        try {
                            // A null or unparsable color string is ignored and the background
                            // stays unchanged.
                            recyclerView.setBackgroundColor(Color.parseColor(appLayout.getMainBackgroundColor()));
                        } catch (Exception e) {

                        }
                        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                        recyclerView.setAdapter(mAdapter);
                    }
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    try {
                        Logger.log("getContentByCategories error 1 " + response.code() + " " + response.errorBody());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mProgressBar.setVisibility(View.GONE);
                }
                // The callback fires after error responses too, as in onFailure, so each request
                // that is sent completes exactly once.
                if (mCallback != null) {
                    mCallback.onComplete();
                }
            }

            @Override
            public void onFailure(Call<List<FeaturedContentDTO>> call, Throwable t) {

                mProgressBar.setVisibility(View.GONE);
                Logger.logError("getContentByCategories error 2", t);
                if (mCallback != null) {
                    mCallback.onComplete();
                }
            }
        });
    }
}
