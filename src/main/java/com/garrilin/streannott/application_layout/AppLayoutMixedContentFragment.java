/*
 * Builds a RecyclerView of the layout's rows and swaps its adapter to switch between the layout
 * and an opened category. layoutContent supplies the layout rows, and the scroll subclass
 * overrides it. showContent puts the optional continue-watching null at index 0 and creates a
 * fresh AppLayoutMixedContentAdapter. The open category is held in a static field shared by all
 * instances: populateCategory sets it, requests the category's content and ignores a reply for a
 * category no longer open, and onKeyDown clears it on back. Both switches tell a parent
 * AppLayoutFragment to toggle swipe refresh and toolbar scrolling.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.application_layout.adapter.AppLayoutMixedContentAdapter;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Page of a layout without dropdown categories: the continue-watching slot and the row of the
 * layout's profile categories. A chosen category (or category tile) replaces the list with that
 * category's content, loaded from the API, until back is pressed. "span" layouts use a staggered
 * grid, others a vertical list.
 */
public class AppLayoutMixedContentFragment extends Fragment implements AppLayoutMixedContentAdapter.OnAdapterInteractionListener {

    private static final String ARG_APP_LAYOUT = "appLayout";
    private static final String ARG_SPAN = "span";

    /** The category shown in place of the layout list, null when none is open. */
    private static FeaturedContentDTO sOpenCategory;

    /**
     * Package-private so the scroll subclass's layoutContent can read the layout.
     */
    AppLayout mAppLayout;
    private boolean mSpan;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private OnItemClickListener mOnItemClickListener;

    public static AppLayoutMixedContentFragment newInstance(AppLayout appLayout, boolean span) {
        AppLayoutMixedContentFragment fragment = new AppLayoutMixedContentFragment();
        fragment.setArguments(arguments(appLayout, span));
        return fragment;
    }

    static Bundle arguments(AppLayout appLayout, boolean span) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_APP_LAYOUT, appLayout);
        args.putBoolean(ARG_SPAN, span);
        return args;
    }

    public static void setCategoryOpen(FeaturedContentDTO category) {
        sOpenCategory = category;
    }

    public static boolean isCategoryOpen() {
        return sOpenCategory != null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity becomes the item-click listener only when it implements
        // OnItemClickListener; otherwise null is passed to the adapter.
        if (context instanceof OnItemClickListener) {
            mOnItemClickListener = (OnItemClickListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppLayout = (AppLayout) requireArguments().getSerializable(ARG_APP_LAYOUT);
        mSpan = requireArguments().getBoolean(ARG_SPAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_layout_mixed_content, container, false);
        mRecyclerView = view.findViewById(R.id.mixed_content_recycler_view);
        mProgressBar = view.findViewById(R.id.mixed_content_progress);
        // With span the list is a vertical staggered grid with its column count from
        // Helper.calculateColumnsLayoutGrid; otherwise it is a single vertical list.
        mRecyclerView.setLayoutManager(mSpan
                ? new StaggeredGridLayoutManager(Helper.calculateColumnsLayoutGrid(requireActivity()), StaggeredGridLayoutManager.VERTICAL)
                : new LinearLayoutManager(getContext()));
        try {
            mRecyclerView.setBackgroundColor(Color.parseColor(mAppLayout.getMainBackgroundColor()));
        } catch (Exception e) {
            // no background colour set
        }
        // A new view always starts with the layout's own rows and no category name.
        showContent(layoutContent(), null);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With these references null, the pending API callback and onKeyDown know there is no view
        // to update.
        mRecyclerView = null;
        mProgressBar = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnItemClickListener = null;
    }

    /**
     * The rows of the layout itself.
     */
    List<Object> layoutContent() {
        List<Object> content = new ArrayList<>();
        // The whole category list becomes a single row item; a missing or empty list gives no
        // rows, leaving at most the continue-watching slot.
        if (mAppLayout.getProfileCategories() != null && !mAppLayout.getProfileCategories().isEmpty()) {
            content.add(mAppLayout.getProfileCategories());
        }
        return content;
    }

    /**
     * Shows the items; in a list the continue-watching slot takes index 0 when the layout has it
     * and something was played (see AppLayoutMixedContentAdapter.getItemViewType).
     */
    private void showContent(List<?> items, String categoryName) {
        List<Object> data = new ArrayList<>(items);
        // Grid mode never gets the slot. In a list it also needs a last played channel stored for
        // the last played type.
        if (!mSpan && mAppLayout.getContinueWatching()
                && SharedPreferencesHelper.getLastPlayedChannel(SharedPreferencesHelper.getLastPlayedType()) != null) {
            // The null entry stands for the slot, so every real item shifts down by one position.
            data.add(0, null);
        }
        // Each new adapter gets the category name (null for the layout), the click listener and
        // this fragment for category callbacks.
        mRecyclerView.setAdapter(new AppLayoutMixedContentAdapter(getContext(), data, mAppLayout, categoryName,
                mOnItemClickListener, this));
    }

    /**
     * Replaces the list with the category's content; pull-to-refresh and the featured header are
     * off while it is open.
     */
    @Override
    public void populateCategory(FeaturedContentDTO category) {
        // Set before the request so the callback can tell whether this category is still the open
        // one.
        setCategoryOpen(category);
        updateParent(false);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // Sends both tokens, the category id and the last logged-in profile's id, or null when no
        // profile is stored.
        AppController.getInstance().getApiInterface().getContentByCategories(
                SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(),
                category.getId(),
                SharedPreferencesHelper.getLastLoggedInAccountProfile() != null ? SharedPreferencesHelper.getLastLoggedInAccountProfile().getId() : null
        ).enqueue(new Callback<List<FeaturedContentDTO>>() {
            @Override
            public void onResponse(Call<List<FeaturedContentDTO>> call, Response<List<FeaturedContentDTO>> response) {
                // The reply is dropped when the view is gone or another category, or none after
                // back, was opened since. The check is by reference, so a new DTO with the same id
                // counts as different.
                if (mRecyclerView == null || category != sOpenCategory) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    showContent(response.body(), category.getName());
                } else {
                    // On an error status the progress bar hides and the list keeps what it showed.
                    Logger.log("getContentByCategories error " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<FeaturedContentDTO>> call, Throwable t) {
                // A failure can arrive after the view is destroyed, hence the null check; the list
                // is left unchanged.
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
                Logger.logError("getContentByCategories error", t);
            }
        });
    }

    /**
     * Opens the category and then, if given, the item in it.
     */
    public void openVodInCategory(String categoryId, FeaturedContentDTO vod) {
        // A bare DTO with only the id is enough for the request, but the category name passed to
        // the adapter on success is then null.
        FeaturedContentDTO category = new FeaturedContentDTO();
        category.setId(categoryId);
        populateCategory(category);
        // The item opens at once without waiting for the category response, with position 0 and
        // null for the other arguments.
        if (vod != null && mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(vod, 0, null, mAppLayout, null, false);
        }
    }

    /**
     * Scrolls to the item the player returned from.
     */
    public void setPosition(int position, String timeFormatted) {
        // Ignored when there is no view or adapter, or when the position is not below the item
        // count, e.g. position 5 with 5 items.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null && position < mRecyclerView.getAdapter().getItemCount()) {
            mRecyclerView.scrollToPosition(position);
        }
    }

    /**
     * Back closes an open category and shows the layout again; other keys are not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves back to the caller, e.g. when no category is open.
        if (keyCode != KeyEvent.KEYCODE_BACK || !isCategoryOpen() || mRecyclerView == null) {
            return false;
        }
        // Cleared first so a late response for the closed category is dropped.
        setCategoryOpen(null);
        showContent(layoutContent(), null);
        updateParent(true);
        return true;
    }

    private void updateParent(boolean layoutShown) {
        // Only a parent AppLayoutFragment is notified; hosted anywhere else, the fragment changes
        // only its own list.
        if (getParentFragment() instanceof AppLayoutFragment) {
            ((AppLayoutFragment) getParentFragment()).enableSwipeRefresh(layoutShown, true);
            ((AppLayoutFragment) getParentFragment()).setTooblarScrollType(layoutShown);
        }
    }
}
