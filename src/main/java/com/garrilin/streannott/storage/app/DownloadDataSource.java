package com.garrilin.streannott.storage.app;

import com.garrilin.streannott.model.vod.DownloadInfo;

import io.reactivex.Completable;

/**
 * Download bookkeeping rows: which users (or account profiles) own an offline download.
 */
public class DownloadDataSource {

    /**
     * Keeps one row per download apart from other keys, e.g. id "abc" is stored under
     * "download/abc".
     */
    private static final String KEY_PREFIX = "download/";

    private final AppDatabase mDatabase;

    DownloadDataSource(AppDatabase database) {
        mDatabase = database;
    }

    public DownloadInfo getDownload(String id) {
        return mDatabase.get(KEY_PREFIX + id, DownloadInfo.class);
    }

    /**
     * Stores the row when subscribed, replacing an earlier row with the same id.
     */
    public Completable insertDownload(DownloadInfo downloadInfo) {
        // Lazy, so nothing is written until subscribed. The key comes from the row's own id.
        return Completable.fromAction(() -> mDatabase.put(KEY_PREFIX + downloadInfo.getId(), downloadInfo));
    }

    public void deleteDownload(String id) {
        // Synchronous on the calling thread, unlike insertDownload.
        mDatabase.delete(KEY_PREFIX + id);
    }
}
