/*
 * Watches for lost networks and, when none is left connected, marks the app offline and offers a
 * dialog that leads to downloaded content. onLost re-queries the active network, stores the result
 * through AppController.setHasConnection, posts the download notification from NetworkTypeService
 * when unfinished downloads cannot continue, and then shows the dialog. The dialog's Retry button
 * reads the same connection flag that the callbacks write and rebuilds the dialog while it is
 * still false. destroy must be called when the owning screen goes away, because the callback holds
 * both the context and the dialog.
 */
package com.garrilin.streannott.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.offline.Download;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.DownloadsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.offline.OfflinePlayerActivity;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Network callback that marks the app offline when a network is lost and no other network is
 * active, and then offers a dialog leading to downloaded content.
 */
public class ConnectionProblemOfflineMode extends ConnectivityManager.NetworkCallback {

    private static final String TAG = ConnectionProblemOfflineMode.class.getSimpleName();

    /**
     * Serves both as the dialog's context and as the check for whether the user is already on an
     * offline screen; destroy sets it to null.
     */
    private Context mContext;
    /**
     * Holds at most one dialog; each call to showOfflineModeDialog replaces it.
     */
    private AlertDialog mDialog;

    public ConnectionProblemOfflineMode(Context context) {
        mContext = context;
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        super.onAvailable(network);
        Log.d(TAG, "onAvailable: ");
        // Sets the flag to true without checking which network appeared.
        AppController.getInstance().setHasConnection(true);
    }

    @Override
    public void onLost(@NonNull Network network) {
        super.onLost(network);
        Log.d(TAG, "onLost: ");

        // A lost network does not mean the device is offline, since another network may still be
        // active, so the active network is queried again here.
        ConnectivityManager cm =
                (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isMetered = cm.isActiveNetworkMetered();

        // A network that is still connecting counts as connected here, which is looser than the
        // isConnected check in NetworkTypeService.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        AppController.getInstance().setHasConnection(isConnected);

        boolean isDownloadsForNotify = false;

        // The download values are copied into a list before iterating; a single download that is
        // not completed (queued, failed, in progress) is enough to notify.
        List<Download> downloads = new ArrayList<>(AppController.getInstance().getDownloadTracker().getDownloads().values());
        for (Download download : downloads) {
            if (download.state != Download.STATE_COMPLETED) {
                isDownloadsForNotify = true;
                break;
            }
        }

        // Example: on metered cellular with the Wi-Fi-only setting on and one queued download, the
        // notification is posted. With the setting off, or with every download completed, nothing
        // is posted.
        if (((isMetered && SharedPreferencesHelper.getDownloadOverWifiOnly()) || !isConnected) && isDownloadsForNotify) {
            NetworkTypeService.createNotification(AppController.getInstance());
        }

        // The dialog appears only when no network is connected, not merely when the active network
        // is metered.
        if (!isConnected) {
            showOfflineModeDialog();
        }
    }

    /**
     * Does nothing for logged-out users, when already on an offline screen, or when no reseller is
     * stored or it has no download option.
     */
    public void showOfflineModeDialog() {
            // The null check runs before the second getFullReseller call, so isHasDownloadOption
            // is never called on null.
            if (!AppController.isUserLoggedIn
                    || mContext instanceof OfflinePlayerActivity
                    || mContext instanceof DownloadsActivity
                    || SharedPreferencesHelper.getFullReseller() == null
                    || !SharedPreferencesHelper.getFullReseller().isHasDownloadOption())
                return;

        // Cancelling the previous dialog keeps one on screen when Retry or a repeated onLost calls
        // this method again.
        if (mDialog != null) {
            mDialog.cancel();
        }

        // Because the dialog cannot be cancelled, the user has to pick Downloads or Retry.
        mDialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(R.string.network_problem_title)
                .setMessage(R.string.you_are_offline)
                .setPositiveButton(R.string.downloads, (dialogInterface, which) -> {
                    Intent intent = new Intent(mContext, DownloadsActivity.class);
                    // NEW_TASK allows starting the activity from a non-activity context. CLEAR_TOP
                    // reuses an existing DownloadsActivity and removes the screens above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                })
                .setNegativeButton(R.string.retry, (dialogInterface, which) -> {
                    // If onAvailable has already set the flag, the button simply closes the
                    // dialog. Otherwise a fresh dialog is shown.
                    if (!AppController.getInstance().hasConnection()) {
                        showOfflineModeDialog();
                    }
                })
                .create();

        mDialog.show();
    }

    /**
     * Dismisses only a dialog that is showing, then drops both references so the callback stops
     * holding the screen's context.
     */
    public void destroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;

        mContext = null;
    }

}
