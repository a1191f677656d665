/*
 * Owns the list handed in and keeps it in step with the download index: each refresh swaps every
 * entry for the current Download with the same request id and redraws all rows. Two things trigger
 * a refresh: the tracker's change callback, and a delayed post that is re-armed only while some
 * entry is queued, downloading or restarting. removeItem drops a row by request id. Row taps and
 * delete presses go to the owner's callback.
 */
package com.garrilin.streannott.offline.ui.downloads;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.media.DownloadTracker;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.offline.util.DownloadedMediaUtil;
import com.google.android.exoplayer2.offline.Download;

import java.util.List;

/**
 * Rows of the downloads screen: the VOD title and the download state (with its percentage while
 * it runs). Rows are re-read from the download index when the download tracker reports a change,
 * and every few seconds while a download is running; the owner must call onDestroy.
 */
public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.ViewHolder> implements DownloadTracker.Listener {

    /** Row actions, handled by the owning screen. */
    public interface DownloadsItemInteractionCallback {
        void onItemClick(Download download);

        void deleteItem(Download download);
    }

    /**
     * At 3000 ms, the percentages of a running download update about every three seconds.
     */
    private static final long PROGRESS_REFRESH_MS = 3000;

    /**
     * The caller's own list, changed in place by refresh and removeItem, so the caller sees those
     * changes too.
     */
    private final List<Download> mDownloads;
    private final DownloadsItemInteractionCallback mCallback;
    /**
     * Bound to the Looper of the thread that builds the adapter. The refresh posts run there and
     * notify the RecyclerView, so build the adapter on the main thread.
     */
    private final Handler mHandler = new Handler();

    public DownloadsAdapter(List<Download> downloads, DownloadsItemInteractionCallback callback) {
        mDownloads = downloads;
        mCallback = callback;
        // Registers right away, so the tracker keeps a reference to this adapter until onDestroy
        // removes it.
        AppController.getInstance().getDownloadTracker().addListener(this);
        // Starts the timer only if an entry is already running when the list arrives.
        scheduleRefreshIfRunning();
    }

    /** Stops listening to the tracker and stops the progress refresh. */
    public void onDestroy() {
        AppController.getInstance().getDownloadTracker().removeListener(this);
        // A null token removes every pending refresh post on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    /** The owner sets a new adapter on every resume; the replaced one stops here. */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // An adapter that is swapped out of the RecyclerView stops listening and polling here,
        // even if its owner never calls onDestroy.
        onDestroy();
    }

    public void removeItem(Download download) {
        for (int i = 0; i < mDownloads.size(); i++) {
            // Matches by request id, not by object identity, because refresh replaces entries with
            // new Download objects read from the index.
            if (mDownloads.get(i).request.id.equals(download.request.id)) {
                mDownloads.remove(i);
                notifyItemRemoved(i);
                // Stops at the first match. When no row has the id, the list and the view stay
                // unchanged.
                return;
            }
        }
    }

    @Override
    public void onDownloadsChanged() {
        refresh();
    }

    /** Replaces every row with its current state from the download index. */
    private void refresh() {
        // Cancels any pending post first. Otherwise a tracker callback and a timer tick could
        // leave two refresh posts queued.
        mHandler.removeCallbacksAndMessages(null);
        for (int i = 0; i < mDownloads.size(); i++) {
            Download current = DownloadedMediaUtil.getDownload(mDownloads.get(i).request.id);
            // An id that the index no longer holds keeps its old entry instead of being removed
            // from the rows.
            if (current != null) {
                mDownloads.set(i, current);
            }
        }
        // Redraws every row, since any percentage or state may have moved.
        notifyDataSetChanged();
        // Re-arms only while something still runs. Once all entries are completed, failed or
        // otherwise idle, the polling stops until the tracker reports a change.
        scheduleRefreshIfRunning();
    }

    private void scheduleRefreshIfRunning() {
        for (Download download : mDownloads) {
            // Queued and restarting entries count as running, so a row is refreshed when it moves
            // on to downloading.
            if (download.state == Download.STATE_QUEUED || download.state == Download.STATE_DOWNLOADING
                    || download.state == Download.STATE_RESTARTING) {
                mHandler.postDelayed(this::refresh, PROGRESS_REFRESH_MS);
                return;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Download download = mDownloads.get(position);
        // Parses the VOD from the JSON in the request data. The title is left blank when that
        // gives no VOD or no info.
        VideoOnDemand vod = DownloadedMediaUtil.getVideoOnDemandFromDownload(download);
        holder.mTitle.setText(vod != null && vod.getVideoOnDemandInfo() != null ? vod.getVideoOnDemandInfo().getTitle() : null);
        holder.mState.setText(getStateText(holder.itemView.getContext(), download));
        // Both listeners capture the Download from this bind. After a refresh, rows are rebound
        // with the new objects.
        holder.itemView.setOnClickListener(v -> mCallback.onItemClick(download));
        holder.mDelete.setOnClickListener(v -> mCallback.deleteItem(download));
    }

    private String getStateText(Context context, Download download) {
        switch (download.state) {
            case Download.STATE_COMPLETED:
                return context.getString(R.string.download_state_completed);
            case Download.STATE_FAILED:
                return context.getString(R.string.download_state_failed);
            case Download.STATE_DOWNLOADING:
                // getPercentDownloaded is negative while the size is unknown (C.PERCENTAGE_UNSET),
                // so it is clamped to 0 before rounding. For example, 42.6 shows as 43 and -1
                // shows as 0.
                return context.getString(R.string.download_state_downloading, Math.round(Math.max(0, download.getPercentDownloaded())));
            // Queued, restarting, stopped, removing and any other state all show the waiting text.
            default:
                return context.getString(R.string.download_state_waiting);
        }
    }

    @Override
    public int getItemCount() {
        return mDownloads.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTitle;
        private final TextView mState;
        private final View mDelete;

        ViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.item_download_title);
            mState = itemView.findViewById(R.id.item_download_state);
            mDelete = itemView.findViewById(R.id.item_download_delete);
        }
    }
}
