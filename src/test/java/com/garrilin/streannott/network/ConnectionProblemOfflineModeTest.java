/*
 * Follows a waiting download through a network loss and return, and checks that the app stays
 * online when mobile data replaces Wi-Fi. Network changes are simulated by setting the shadow's
 * active network info and then calling each registered NetworkCallback by hand. The download path
 * runs through NetworkTypeService, a scheduled job that posts or removes the Wi-Fi notice, and
 * through the download manager's requirements. Helpers from MovieToolbarViewDownloadTest start
 * downloads and make the server reachable.
 */
package com.garrilin.streannott.network;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CompoundButton;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.DownloadsActivity;
import com.garrilin.streannott.activity.SettingsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.application_layout.MovieToolbarView;
import com.garrilin.streannott.offline.ui.DownloadOptionsActivity;
import com.garrilin.streannott.offline.util.DownloadedMediaUtil;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.scheduler.Requirements;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.garrilin.streannott.application_layout.MovieToolbarViewDownloadTest.online;
import static com.garrilin.streannott.application_layout.MovieToolbarViewDownloadTest.startDownload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionProblemOfflineModeTest extends BackendTestBase {

    @Test
    public void goingOfflineWithAWaitingDownloadOffersTheDownloadsAndTheWifiNoticeAndWifiOnlyHoldsItUntilWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn("test@example.com", "secret123");
        // the network is not validated: the download waits
        MovieToolbarView header = startDownload("vod-2");
        awaitMain(() -> DownloadedMediaUtil.isDownloading("vod-2"));
        // Job 5434 must be pending and point at NetworkTypeService, so the notice logic is
        // scheduled while the download waits.
        assertEquals(NetworkTypeService.class.getName(),
                app.getSystemService(JobScheduler.class).getPendingJob(5434).getService().getClassName());

        Robolectric.buildActivity(SettingsActivity.class).setup();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The active network is cleared before the callbacks run, so anything they query sees no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
        }
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notice is posted under id 456456556, the same id that is cancelled and posted again
        // below.
        assertEquals("Turn on Wi-Fi to continue the download.",
                shadowOf(notifications).getNotification(456456556).extras.getString(Notification.EXTRA_TEXT));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You are offline. You can still watch your downloads.", shadowOf(dialog).getMessage().toString());
        // Accepting the offline dialog opens the downloads list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(DownloadsActivity.class.getName(), awaitStarted().getComponent().getClassName());

        // on Wi-Fi the download job takes the notice away
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // This Wi-Fi info is kept and set again near the end to let the download finish.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // the job is done once it has set the notice
        assertFalse(Robolectric.setupService(NetworkTypeService.class).onStartJob(null));
        // On Wi-Fi the job cancels the notice, so the lookup by its id returns null.
        assertNull(shadowOf(notifications).getNotification(456456556));

        // Wi-Fi only, chosen on the download options screen (shown as stored), brings it back on mobile data
        DownloadOptionsActivity options = Robolectric.buildActivity(DownloadOptionsActivity.class).setup().get();
        // Both choices are stored on click; a second options screen is then built to show they are
        // read back from storage rather than kept in the first instance.
        options.findViewById(R.id.download_wifi_only_switch).performClick();
        options.findViewById(R.id.download_size_1080p).performClick();
        options = Robolectric.buildActivity(DownloadOptionsActivity.class).setup().get();
        assertTrue(((CompoundButton) options.findViewById(R.id.download_wifi_only_switch)).isChecked());
        assertTrue(((CompoundButton) options.findViewById(R.id.download_size_1080p)).isChecked());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // On mobile data with Wi-Fi only switched on, the job posts the notice again.
        Robolectric.setupService(NetworkTypeService.class).onStartJob(null);
        assertEquals("Turn on Wi-Fi to continue the download.",
                shadowOf(notifications).getNotification(456456556).extras.getString(Notification.EXTRA_TEXT));

        // the download waits on mobile data that reaches the internet, and completes on Wi-Fi
        online();
        // online() makes the server reachable; available() then reports the current active network
        // to every callback.
        available(connectivity);
        // The manager's only unmet requirement must be an unmetered network, so the download stays
        // queued instead of failing.
        awaitMain(() -> AppController.getInstance().getDownloadManager().getNotMetRequirements() == Requirements.NETWORK_UNMETERED);
        assertEquals(Download.STATE_QUEUED, DownloadedMediaUtil.getDownload("vod-2").state);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        online();
        available(connectivity);
        // The header's button becomes selected once the download has completed on Wi-Fi.
        awaitClock(() -> header.findViewById(R.id.downloadMovie).isSelected());
    }

    /** Wi-Fi gives way to mobile data: the new network comes before the old one is lost. */
    @Test
    public void aSwitchToMobileDataKeepsTheAppOnlineAndALossWithoutAStoredResellerShowsNoDialog() throws Exception {
        signIn("test@example.com", "secret123");
        Robolectric.buildActivity(SettingsActivity.class).setup();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Mobile data is set active and reported available before Wi-Fi's loss arrives, so the
        // loss comes while another network is active.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        available(connectivity);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
        }
        // A fresh settings screen is built after the switch to check that no offline dialog was
        // raised on it.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // no reseller stored (its fetch failed): going offline offers no downloads
        AppDatabaseProvider.provideFullResellerDataSource().insertFullReseller(null);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // A different handle from the first loss is used, as for a second network.
            callback.onLost(ShadowNetwork.newInstance(2));
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Reports the active network as available to every registered callback; callers must set the
     * active network info first, since that is what getActiveNetwork returns here.
     */
    private static void available(ConnectivityManager connectivity) {
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
    }
}
