/*
 * Static helpers and tests for downloading a VOD from a MovieToolbarView that is the whole content
 * of a bare FragmentActivity, against the stub backend. online() marks the active network as
 * validated. openHeader() shows the header for a VOD id and asks for its access. startDownload()
 * taps download and runs the MediaDownloadService this starts, and download() also waits for
 * completion. The tests check the stored ExoPlayer Download and its stream keys, the completion
 * notification, the error toast, the Wi-Fi-only requirement, access rules, and a download shared
 * by two accounts. The helpers are public and static, so other test classes can call them.
 */
package com.garrilin.streannott.application_layout;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.media.MediaDownloadService;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.offline.util.DownloadedMediaUtil;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MovieToolbarViewDownloadTest extends BackendTestBase {

    /** The device is on a network that reaches the internet (the download manager asks for one that was validated). */
    public static void online() {
        // Capabilities are set for the current active network; without the VALIDATED capability a
        // download waits, as the last test relies on.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** The movie header of a VOD, its access asked from the server as on resume. */
    public static MovieToolbarView openHeader(String vodId) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MovieToolbarView header = new MovieToolbarView(activity);
        activity.setContentView(header);
        // Gson parses this lenient JSON with single quotes and an unquoted key; the VOD carries
        // only its id, and other fields keep Gson's defaults.
        header.showView(new Gson().fromJson("{id: '" + vodId + "'}", VideoOnDemand.class), activity.getSupportFragmentManager(),
                false, "Movies", "cat-movies", false, null);
        header.updateAccess();
        return header;
    }

    /** Starts MediaDownloadService with its last start intent, as Android would. */
    public static void runDownloadService() throws Exception {
        Intent intent;
        do {
            // Takes started services in order and discards those for other classes; a
            // MediaDownloadService start must already be queued, since an empty queue returns null
            // and the next line then fails.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!MediaDownloadService.class.getName().equals(intent.getComponent().getClassName()));
        // The library keeps its download manager per service class for the process; each test has a new application.
        Field helpers = DownloadService.class.getDeclaredField("downloadManagerHelpers");
        helpers.setAccessible(true);
        ((Map<?, ?>) helpers.get(null)).clear();
        // Creates the service and delivers the start intent with no flags and start id 1, as the
        // system would after startService.
        Robolectric.buildService(MediaDownloadService.class, intent).create().startCommand(0, 1);
    }

    /** Taps the download button of the VOD's header and runs the download service that this starts. */
    public static MovieToolbarView startDownload(String vodId) throws Exception {
        MovieToolbarView header = openHeader(vodId);
        awaitMain(() -> header.findViewById(R.id.downloadMovie).getVisibility() == View.VISIBLE);
        header.findViewById(R.id.downloadMovie).performClick();
        // The service is run only once the progress view shows that the click has taken effect.
        awaitMain(() -> header.findViewById(R.id.downloadProgress).getVisibility() == View.VISIBLE);
        runDownloadService();
        return header;
    }

    /** Downloads the VOD from its header to completion. */
    public static MovieToolbarView download(String vodId) throws Exception {
        MovieToolbarView header = startDownload(vodId);
        // A selected download button marks a finished download.
        awaitClock(() -> header.findViewById(R.id.downloadMovie).isSelected());
        return header;
    }

    @Test
    public void aVodIsDownloadedFromItsHeaderWithTheSubtitlesOfALanguage() throws Exception {
        online();
        signIn("test@example.com", "secret123");
        download("vod-2");
        Download download = DownloadedMediaUtil.getDownload("vod-2");
        assertEquals(Download.STATE_COMPLETED, download.state);
        assertEquals(100f, download.getPercentDownloaded(), 0);
        // The download request points at the VOD's manifest under the stub server's stream path.
        assertTrue(download.request.uri.toString().endsWith("/api/stream/vod/vod-2/manifest.mpd"));
        // the video and the English subtitles, not the "Commentary" track without a language
        assertEquals(2, download.request.streamKeys.size());
        assertTrue(download.request.streamKeys.contains(new StreamKey(0, 1, 0)));
        // the service tells of the completion, with the title
        Notification done = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(34346455);
        assertEquals("Ocean Deep", done.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void aVodWithSubtitlesInSeveralLanguagesIsDownloadedWithEachOfThem() throws Exception {
        online();
        signIn("test@example.com", "secret123");
        download("vod-1");
        // the video and the English, Spanish and French subtitles
        assertEquals(4, DownloadedMediaUtil.getDownload("vod-1").request.streamKeys.size());
    }

    @Test
    public void aDownloadWhoseStreamCannotBeReachedReportsAnError() throws Exception {
        signIn("test@example.com", "secret123");
        MovieToolbarView header = openHeader("vod-2");
        awaitMain(() -> header.findViewById(R.id.downloadMovie).getVisibility() == View.VISIBLE);
        int port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:(\\d+)/$", "$1"));
        server.stop();
        try {
            header.findViewById(R.id.downloadMovie).performClick();
            // The button is enabled again once the failed request has been handled, and the toast
            // is checked only after that.
            awaitMain(() -> header.findViewById(R.id.downloadMovie).isEnabled());
            assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        } finally {
            server = BackendServer.start(port);
        }
    }

    @Test
    public void aWifiOnlySettingStoredBeforeTheAppStartsHoldsADownloadOnMobileData() throws Exception {
        online();
        // Stored before signIn() and startDownload(), so the setting is in place when the download
        // starts.
        SharedPreferencesHelper.putDownloadOverWifiOnly(true);
        signIn("test@example.com", "secret123");
        startDownload("vod-2");
        // Equality means an unmetered network is the only requirement left unmet, since online()
        // already provides the validated network.
        awaitMain(() -> AppController.getInstance().getDownloadManager().getNotMetRequirements() == Requirements.NETWORK_UNMETERED);
    }

    @Test
    public void aDownloadNeedsAccessAndOneInProgressOfAnotherAccountIsSharedNotStartedAgain() throws Exception {
        // the network is not validated: the download waits
        signIn("test@example.com", "secret123");
        startDownload("vod-2");
        // Counted as downloading even though it has not run.
        awaitMain(() -> DownloadedMediaUtil.isDownloading("vod-2"));

        // an account without access to a VOD is offered no download of it
        signIn("legacy@example.com", "oldpass99");
        MovieToolbarView locked = openHeader("vod-1");
        awaitMain(() -> locked.findViewById(R.id.movieHasAccess).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, locked.findViewById(R.id.downloadMovie).getVisibility());

        MovieToolbarView header = openHeader("vod-2");
        awaitMain(() -> header.findViewById(R.id.downloadMovie).getVisibility() == View.VISIBLE);
        header.findViewById(R.id.downloadMovie).performClick();
        awaitMain(() -> header.findViewById(R.id.downloadProgress).getVisibility() == View.VISIBLE);
        // One download record lists both accounts' ids in the order they asked: the first
        // account's, then the second's.
        assertEquals(Arrays.asList("user-1", "user-2"), AppDatabaseProvider.provideDownloadDataSource().getDownload("vod-2").getDownloadIds());
        // startDownload() already took the first account's service start, so any
        // MediaDownloadService start still queued here would come from the second tap.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            assertNotEquals(MediaDownloadService.class.getName(), intent.getComponent().getClassName());
        }
    }
}
