/*
 * Lists stored downloads and opens completed ones in the offline player. Each resume reads the
 * downloads again and either shows the empty-state view or sets a new DownloadsAdapter over the
 * list, with this fragment as its item callback. The adapter reports taps and delete requests back
 * through onItemClick and deleteItem. A delete removes the stored item by its request id, drops
 * its row from the adapter, and switches to the empty-state view once no rows remain.
 */
package com.garrilin.streannott.offline.ui.downloads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;
import com.garrilin.streannott.R;
import com.garrilin.streannott.media.MediaDownload;
import com.garrilin.streannott.offline.OfflinePlayerActivity;
import com.garrilin.streannott.offline.util.DownloadedMediaUtil;

import java.util.List;
import java.util.Objects;

/**
 * The fragment which shows the available VOD assets that are cached and ready for playback
 *
 */
public class DownloadsFragment extends Fragment implements DownloadsAdapter.DownloadsItemInteractionCallback {

    private ConstraintLayout mWrapper;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressView;
    private ViewGroup mNoContentContainer;

    public static DownloadsFragment newInstance() {
        return new DownloadsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.downloads_fragment, container, false);

        // The views are bound here because createOrUpdateList, run from onResume after this, uses
        // them without null checks.
        init(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private View init(View view) {
        mWrapper = view.findViewById(R.id.mWrapper);
        mRecyclerView = view.findViewById(R.id.vodsRv);
        mProgressView = view.findViewById(R.id.progress);
        mNoContentContainer = view.findViewById(R.id.noContent);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up downloads that changed since the last load.
        createOrUpdateList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // No adapter is set until a resume finds at least one download, so this check skips
        // cleanup when the list was always empty.
        if (mRecyclerView.getAdapter() != null) {
            ((DownloadsAdapter) mRecyclerView.getAdapter()).onDestroy();
        }
    }

    /**
     * Fetches the available content from storage and updates the view
     */
    private synchronized void createOrUpdateList() {
        List<Download> downloads = DownloadedMediaUtil.getDownloads();

        // With no downloads, no adapter is set, so an adapter from an earlier load stays attached
        // but hidden.
        if (downloads.size() == 0) {
            mProgressView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mNoContentContainer.setVisibility(View.VISIBLE);
        } else {
            mProgressView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoContentContainer.setVisibility(View.GONE);

            // The layout manager is set only once, and later loads keep it.
            if (mRecyclerView.getLayoutManager() == null) {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            }

            // Each load with downloads builds a new adapter rather than updating the existing one.
            mRecyclerView.setAdapter(new DownloadsAdapter(downloads, this));
        }
    }

    @Override
    public void onItemClick(Download download) {
        // Only completed downloads open; a tap on a download in any other state does nothing.
        if (download.state == Download.STATE_COMPLETED) {
            // Objects.requireNonNull throws if the fragment has no activity when the tap arrives.
            startActivity(OfflinePlayerActivity.createIntent(Objects.requireNonNull(getActivity()), download.request.uri.toString()));
        }
    }

    @Override
    public void deleteItem(Download download) {
        // The stored item is deleted by its request id before its row is removed from the adapter.
        MediaDownload.deleteItem(download.request.id);
        ((DownloadsAdapter) Objects.requireNonNull(mRecyclerView.getAdapter())).removeItem(download);
        // Removing the last row shows the same empty state as a load with no downloads, without
        // reading storage again.
        if (Objects.requireNonNull(mRecyclerView.getAdapter()).getItemCount() == 0) {
            mProgressView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mNoContentContainer.setVisibility(View.VISIBLE);
        }
    }
}
