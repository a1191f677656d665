package com.garrilin.streannott.offline.util;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.AccountProfile;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.vod.DownloadInfo;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.storage.app.DownloadDataSource;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads the ExoPlayer download index and keeps the record of which users own each download. A
 * download's request data holds the VOD as JSON.
 */
public class DownloadedMediaUtil {

    /**
     * The index is fetched from the app's download manager on every call, never cached here.
     */
    private static DownloadIndex getDownloadIndex() {
        return AppController.getInstance().getDownloadManager().getDownloadIndex();
    }

    /**
     * Returns the download with the given id, or null when there is none.
     */
    public static Download getDownload(String id) {
        // A read failure is logged and gives null, so callers can't tell it apart from an unknown
        // id.
        try {
            return getDownloadIndex().getDownload(id);
        } catch (IOException e) {
            Logger.logError("Reading download " + id + " failed", e);
            return null;
        }
    }

    /**
     * Lists every download in index order. A read failure stops the loop and returns what was read
     * so far, which may be empty.
     */
    public static List<Download> getDownloads() {
        List<Download> downloads = new ArrayList<>();
        // try-with-resources closes the cursor even when a read throws.
        try (DownloadCursor cursor = getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                downloads.add(cursor.getDownload());
            }
        } catch (IOException e) {
            Logger.logError("Reading downloads failed", e);
        }
        return downloads;
    }

    /**
     * True when the id's download has completed.
     */
    public static boolean isDownloaded(String id) {
        Download download = getDownload(id);
        return download != null && download.state == Download.STATE_COMPLETED;
    }

    /**
     * True when the id's download is queued or in progress.
     */
    public static boolean isDownloading(String id) {
        Download download = getDownload(id);
        // STATE_RESTARTING counts as in progress, the same set isDownloading() checks.
        return download != null && (download.state == Download.STATE_QUEUED || download.state == Download.STATE_DOWNLOADING
                || download.state == Download.STATE_RESTARTING);
    }

    /**
     * True when a download is queued or in progress.
     */
    public static boolean isDownloading() {
        // Reads the whole index on each call and stops at the first active download. An empty
        // index or a read failure gives false.
        for (Download download : getDownloads()) {
            if (download.state == Download.STATE_QUEUED || download.state == Download.STATE_DOWNLOADING
                    || download.state == Download.STATE_RESTARTING) {
                return true;
            }
        }
        return false;
    }

    public static VideoOnDemand getVideoOnDemandFromDownload(Download download) {
        // This only works for downloads whose request data was written as VOD JSON in UTF-8.
        return new Gson().fromJson(Util.fromUtf8Bytes(download.request.data), VideoOnDemand.class);
    }

    /**
     * True when the reseller offers downloads and the download belongs to the user (or the user's
     * current account profile).
     */
    public static boolean getIsDownloadLinkedWithUser(Download download, UserDTO user, ResellerDTO reseller) {
        if (download == null || user == null || reseller == null || !reseller.isHasDownloadOption()) {
            return false;
        }
        // The owner is the selected profile's id when there is one, so the same user sees
        // different downloads per profile.
        DownloadInfo info = AppDatabaseProvider.provideDownloadDataSource().getDownload(download.request.id);
        return info != null && info.getDownloadIds().contains(getOwnerId(user.getId()));
    }

    /**
     * Links the VOD's download with the current user, then runs onDone (may be null) on the main
     * thread.
     */
    public static void updateDownload(VideoOnDemand vod, Runnable onDone) {
        linkWithCurrentUser(vod.getId(), onDone);
    }

    /**
     * Links the download with the current user.
     */
    public static void updateDownload(Download download) {
        linkWithCurrentUser(download.request.id, null);
    }

    /**
     * Reads the row on the calling thread and writes it on an io thread. onDone runs only after a
     * successful write, and a failure is only logged.
     */
    private static void linkWithCurrentUser(String id, Runnable onDone) {
        // The owner comes from the stored user id, not from a passed-in user.
        String ownerId = getOwnerId(SharedPreferencesHelper.getUserId());
        DownloadDataSource dataSource = AppDatabaseProvider.provideDownloadDataSource();
        DownloadInfo info = dataSource.getDownload(id);
        if (info == null) {
            // DownloadInfo is a Gson model without setters, so a new row is built from its JSON form.
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            row.add("downloadIds", new JsonArray());
            info = new Gson().fromJson(row, DownloadInfo.class);
        }
        // Each owner is kept once, so linking twice leaves the list unchanged.
        if (!info.getDownloadIds().contains(ownerId)) {
            info.getDownloadIds().add(ownerId);
        }
        // Nothing is stored until subscribe, and the whole row replaces the earlier one.
        dataSource.insertDownload(info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (onDone != null) {
                        onDone.run();
                    }
                }, e -> Logger.logError("Storing download owner failed", e));
    }

    /**
     * The current account profile's id when one is selected, else the user's id (as MediaDownload
     * does).
     */
    private static String getOwnerId(String userId) {
        // A selected profile wins even when userId is non-null.
        AccountProfile profile = SharedPreferencesHelper.getLastLoggedInAccountProfile();
        return profile != null ? profile.getId() : userId;
    }
}
