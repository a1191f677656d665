package com.garrilin.streannott.media;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.garrilin.streannott.util.Logger;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the current state of every download, keyed by request URI: loaded from the download index
 * once, then updated by the download manager. Listeners hear about every change.
 */
public class DownloadTracker {

    /** Notified whenever a download is added, changes state or is removed. */
    public interface Listener {
        void onDownloadsChanged();
    }

    private final HashMap<Uri, Download> mDownloads = new HashMap<>();
    /**
     * Copy-on-write, so a listener may remove itself while it is being notified.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    public DownloadTracker(DownloadManager downloadManager) {
        try (DownloadCursor cursor = downloadManager.getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                Download download = cursor.getDownload();
                // Keyed by request URI; when two downloads share a URI, the last one read wins.
                mDownloads.put(download.request.uri, download);
            }
        } catch (IOException e) {
            // On failure the map keeps whatever was read so far, and later callbacks still fill
            // it.
            Logger.logError("Failed to load downloads", e);
        }
        // Added after the index load, so change events overwrite the loaded entries.
        downloadManager.addListener(new DownloadManager.Listener() {
            @Override
            public void onDownloadChanged(DownloadManager manager, Download download, @Nullable Exception finalException) {
                // Overwrites any earlier state of the same URI.
                mDownloads.put(download.request.uri, download);
                notifyListeners();
            }

            @Override
            public void onDownloadRemoved(DownloadManager manager, Download download) {
                mDownloads.remove(download.request.uri);
                notifyListeners();
            }
        });
    }

    /** The live map (updated on the main thread, where the download manager reports). */
    public HashMap<Uri, Download> getDownloads() {
        return mDownloads;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    private void notifyListeners() {
        for (Listener listener : mListeners) {
            listener.onDownloadsChanged();
        }
    }
}
