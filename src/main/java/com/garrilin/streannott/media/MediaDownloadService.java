/*
 * Runs the app's shared DownloadManager as a foreground ExoPlayer DownloadService and drives its
 * notifications. The progress notification lists the titles of queued and downloading items, each
 * rebuilt from the VideoOnDemand JSON stored in the request data, and one more notification is
 * posted when a download completes or fails. On creation it schedules two one-off jobs for
 * NetworkTypeService, and getScheduler supplies a platform scheduler on API 21 and above. Failed
 * downloads lose their database record and are passed to MediaDownload.removeDownload.
 */
package com.garrilin.streannott.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.DownloadsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.network.NetworkTypeService;
import com.garrilin.streannott.offline.util.DownloadedMediaUtil;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.VodUitls;

import java.util.List;

public class MediaDownloadService extends DownloadService {

    private static final String CHANNEL_ID = "download_channel";
    private com.google.android.exoplayer2.ui.DownloadNotificationHelper notificationHelper;

    private static final int JOB_ID = 1;
    private static final int FOREGROUND_NOTIFICATION_ID = 34346454;
    /**
     * Per-item notifications start one above the foreground id so they never replace the progress
     * notification.
     */
    private static int nextNotificationId = FOREGROUND_NOTIFICATION_ID + 1;

    public MediaDownloadService() {
        // Uses the default 1000 ms notification update interval. A channel description resource of
        // 0 means none is given.
        super(
                FOREGROUND_NOTIFICATION_ID,
                DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
                CHANNEL_ID, R.string.exo_download_notification_channel_name, 0
        );

        // Reset with each new service instance, so ids restart and a new notification may replace
        // one posted by an earlier instance.
        nextNotificationId = FOREGROUND_NOTIFICATION_ID + 1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new com.google.android.exoplayer2.ui.DownloadNotificationHelper(this, CHANNEL_ID);
        // The jobs are scheduled on every service creation, replacing any pending jobs with the
        // same ids.
        scheduleJob(this);
    }

    public void scheduleJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(context, NetworkTypeService.class);

        // Needs no network and runs between 5 and 10 seconds after scheduling.
        JobInfo job = new JobInfo.Builder(5434, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                .setOverrideDeadline(10000)
                .setMinimumLatency(5000)
                .build();
        jobScheduler.schedule(job);

        // Same component, run between 0.5 and 1 second after scheduling.
        JobInfo mobileJob = new JobInfo.Builder(5435, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                .setOverrideDeadline(1000)
                .setMinimumLatency(500)
                .build();
        jobScheduler.schedule(mobileJob);
    }

    public void unscheduleJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancels both jobs by the ids used in scheduleJob.
        scheduler.cancel(5434);
        scheduler.cancel(5435);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        return ((AppController) getApplication()).getDownloadManager();
    }

    @Override
    protected PlatformScheduler getScheduler() {
        // Returning null below API 21 leaves the service without a scheduler to restart it when
        // requirements are met.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, JOB_ID) : null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads) {
        // Titles of downloading and queued items are joined with ", ", for example "A, B"; other
        // states add nothing.
        StringBuilder title = new StringBuilder();
        for (Download download : downloads) {
            if (download.state == Download.STATE_DOWNLOADING || download.state == Download.STATE_QUEUED) {
                VideoOnDemand vod = DownloadedMediaUtil.getVideoOnDemandFromDownload(download);
                String vodTitle = null;

                // Prefers the entry findVideoOnDemandInfo picks from the list, then the single
                // info, else an empty title.
                if (vod.getVideoOnDemandInfos() != null) {
                    vodTitle = VodUitls.findVideoOnDemandInfo(vod.getVideoOnDemandInfos()).getTitle();
                } else if (vod.getVideoOnDemandInfo() != null) {
                    vodTitle = vod.getVideoOnDemandInfo().getTitle();
                } else {
                    vodTitle = "";
                }

                if (title.length() == 0) {
                    title.append(vodTitle);
                } else {
                    title.append(", ");
                    title.append(vodTitle);
                }
            }

            // Each rebuild also deletes the database record of any download being removed.
            if (download.state == Download.STATE_REMOVING) {
                AppDatabaseProvider.provideDownloadDataSource().deleteDownload(download.request.id);
            }
        }

            return notificationHelper.buildProgressNotification(
                    this,
                    R.drawable.ic_download,
                    getPendingIntent(),
                    title.toString(),
                    downloads
            );
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(getApplicationContext(), DownloadsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification,
        // refreshed with this intent.
        return PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void onDownloadChanged(Download download) {
        Notification notification;
        VideoOnDemand vod = DownloadedMediaUtil.getVideoOnDemandFromDownload(download);
        String vodTitle = null;

        if (vod.getVideoOnDemandInfos() != null) {
            vodTitle = VodUitls.findVideoOnDemandInfo(vod.getVideoOnDemandInfos()).getTitle();
        } else if (vod.getVideoOnDemandInfo() != null) {
            vodTitle = vod.getVideoOnDemandInfo().getTitle();
        } else {
            vodTitle = "";
        }

        // Only completed and failed downloads post a notification; every other state returns
        // without one.
        if (download.state == Download.STATE_COMPLETED) {
            notification = notificationHelper.buildDownloadCompletedNotification(
                    this,
                    R.drawable.ic_download_done,
                    getPendingIntent(),
                    vodTitle
            );

            // A completed download's stored record is refreshed from the download.
            DownloadedMediaUtil.updateDownload(download);
        } else if (download.state == Download.STATE_FAILED) {
            // The database record is deleted before removeDownload reads it, so removeDownload
            // finds no record and takes its full-removal path.
            AppDatabaseProvider.provideDownloadDataSource().deleteDownload(download.request.id);

            notification = notificationHelper.buildDownloadFailedNotification(
                    this,
                    R.drawable.ic_error_white_24dp,
                    getPendingIntent(),
                    vodTitle
            );
            MediaDownload.removeDownload(download.request.id);
        } else {
            return;
        }

        // Each notification takes a fresh id, so earlier completion or failure notices stay
        // visible.
        NotificationUtil.setNotification(this, nextNotificationId++, notification);
    }
}
