/*
 * Shows or removes one notification that asks the user to enable Wi-Fi so downloads can continue.
 * A scheduled job re-checks the active network and unfinished downloads on each run. The static
 * createNotification is also called by ConnectionProblemOfflineMode when a network is lost. A
 * single fixed ID ties the duplicate check, notify and cancel together. Each run finishes
 * synchronously, so the job never stays running.
 */
package com.garrilin.streannott.network;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.offline.Download;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.media.MediaDownloadService;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class NetworkTypeService extends JobService {

    private static final String TAG = NetworkTypeService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d(TAG, "onStartJob: ");

        ConnectivityManager cm =
                (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isMetered = cm.isActiveNetworkMetered();

        // Only a fully connected network counts; a network that is still connecting is treated as
        // offline.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        boolean isDownloadsForNotify = false;

        List<Download> downloads = new ArrayList<>(AppController.getInstance().getDownloadTracker().getDownloads().values());
        for (Download download : downloads) {
            // One download that is not completed is enough; a list that is empty or fully
            // completed never notifies.
            if (download.state != Download.STATE_COMPLETED) {
                isDownloadsForNotify = true;
                break;
            }
        }

        // Example: Wi-Fi returns while a download is queued. The network is not metered and is
        // connected, so the else branch removes the notification.
        if (((isMetered && SharedPreferencesHelper.getDownloadOverWifiOnly()) || !isConnected) && isDownloadsForNotify) {
            createNotification(this);
        } else {
            removeNotification();
        }


        // The work above is done, so returning false tells the system that the job is finished.
        return false;
    }

    /**
     * Returning false tells the system not to reschedule this run, and the notification is removed
     * when the job is stopped early.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "onStopJob: ");
        removeNotification();
        return false;
    }

    /**
     * Cancels by the same ID used by notify; nothing happens if the notification is not shown.
     */
    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(456456556);
    }

    /**
     * Static so that a network callback can post the notification with the application context.
     */
    public static void createNotification(Context context) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final String CHANNEL_ID = "YOUR_RESELLER_ID" + "NetworkType";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // getActiveNotifications exists from API 23. If the notification is already shown, it
        // returns early so the sound and lights do not replay. Below API 23 it re-notifies, which
        // replaces the notification under the same ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
                if (notification.getId() == 456456556)
                    return;
            }
        }

        // Channels are required from API 26. Creating a channel whose ID already exists does not
        // reset settings the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), importance);
            mChannel.setDescription(context.getString(R.string.app_name));
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.YELLOW);
            mChannel.enableVibration(true);
            mChannel.setSound(uri, null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        // Any exception while building or posting is swallowed, and no notification appears.
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The Wi-Fi action opens the system Wi-Fi settings; NEW_TASK is needed because the
            // context may not be an activity.
            PendingIntent wifiIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            Intent cancelIntent = new Intent(context, MediaDownloadService.class);
            // The Cancel action starts MediaDownloadService with the remove-all-downloads action,
            // which ends the condition that triggers this notification.
            cancelIntent.setAction("com.google.android.exoplayer.downloadService.action.REMOVE_ALL_DOWNLOADS");
            PendingIntent cancelPendingIntent = PendingIntent.getService(context, 0, cancelIntent, PendingIntent.FLAG_IMMUTABLE);
            int notificationIconRes = Helper.getNotificationIconId(context);
            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(notificationIconRes)
                    .addAction(0, context.getString(R.string.wifi), wifiIntent)
                    .addAction(0, context.getString(R.string.cancel), cancelPendingIntent)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.enable_wifi_continue_download))
                    .setSound(uri)
                    .setLights(Color.YELLOW, 1000, 1000)
                    .setDefaults(0)
                    .setWhen(0)
                    .build();
            // Uses the same ID that the duplicate check and removeNotification look for.
            notificationManager.notify(456456556, notification);

        } catch (Exception ignored) {

        }
    }
}
