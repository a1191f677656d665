/*
 * Takes a completed download through the downloads screen: the header's button opens the list, the
 * single row shows title and state, tapping it plays the media offline, and its delete button
 * removes both the download record and its .exo files under the app's downloads folder. hasMedia
 * searches that folder recursively for any remaining media file.
 */
package com.garrilin.streannott.offline.ui.downloads;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.DownloadsActivity;
import com.garrilin.streannott.offline.OfflinePlayerActivity;
import com.garrilin.streannott.offline.util.DownloadedMediaUtil;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.garrilin.streannott.application_layout.MovieToolbarViewDownloadTest.download;
import static com.garrilin.streannott.application_layout.MovieToolbarViewDownloadTest.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadsFragmentTest extends BackendTestBase {

    @Test
    public void aCompletedDownloadIsListedPlaysOfflineAndIsDeletedWithItsFiles() throws Exception {
        // The server is made reachable before sign-in and before the download runs.
        online();
        signIn("test@example.com", "secret123");
        // the header's button of a completed download opens the downloads screen
        download("vod-2").findViewById(R.id.downloadMovie).performClick();
        // Robolectric does not launch started activities, so the started intent is taken and its
        // activity built by hand.
        DownloadsActivity screen = Robolectric.buildActivity(DownloadsActivity.class, awaitStarted()).setup().get();
        RecyclerView list = screen.findViewById(R.id.vodsRv);
        awaitMain(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Ocean Deep", ((TextView) row.findViewById(R.id.item_download_title)).getText().toString());
        assertEquals("Downloaded", ((TextView) row.findViewById(R.id.item_download_state)).getText().toString());

        row.performClick();
        OfflinePlayerActivity player = Robolectric.buildActivity(OfflinePlayerActivity.class, awaitStarted()).setup().get();
        Player exoPlayer = ((PlayerView) player.findViewById(R.id.offline_player_view)).getPlayer();
        // Ready and set to play shows the local media has loaded, not just that the screen opened.
        awaitClock(() -> exoPlayer.getPlaybackState() == Player.STATE_READY && exoPlayer.getPlayWhenReady());

        row.findViewById(R.id.item_download_delete).performClick();
        // The empty view shows at once after the click, while file removal is awaited below.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noContent).getVisibility());
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");
        // Both must hold: no download record is left and no .exo file remains anywhere under the
        // folder.
        awaitMain(() -> DownloadedMediaUtil.getDownloads().isEmpty() && !hasMedia(cache));
    }

    private static boolean hasMedia(File dir) {
        // listFiles returns null for a folder that does not exist, so the folder must exist when
        // this is called.
        for (File file : dir.listFiles()) {
            // Directories are searched depth first; any file ending in .exo counts as media,
            // whatever folder it sits in.
            if (file.isDirectory() ? hasMedia(file) : file.getName().endsWith(".exo")) {
                return true;
            }
        }
        return false;
    }
}
