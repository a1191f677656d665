/*
 * Checks that BrightcovePlayerActivity, started with a channel and a preroll ad as JSON intent
 * extras, holds its video until the preroll ends. The CampaignView that is first in ad_prepare
 * loads an ad page into its WebView, and the test reads the loaded URL through that view's shadow.
 * It then calls stopAd on the page's bridge object, registered as Android, from a separate thread
 * as a page would. After that the video must play and the container must be empty.
 */
package com.garrilin.streannott.activity.players;

import android.content.Intent;
import android.view.ViewGroup;

import com.brightcove.player.view.BaseVideoView;
import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.campaign.CampaignView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrightcovePlayerActivityTest extends BackendTestBase {

    @Test
    public void theChannelsCatalogVideoWaitsForThePrerollAndStartsWhenThePrerollEnds() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrightcovePlayerActivity.class)
                .putExtra("channel", "{\"id\": \"5b75a58f2cdce33d3cdc702c\", \"name\": \"Prime\"}")
                .putExtra("preroll", "{\"id\": \"ad-preroll\", \"type\": \"local_image\", \"url\": \"img/ad-preroll.png\"}");
        BrightcovePlayerActivity activity = Robolectric.buildActivity(BrightcovePlayerActivity.class, intent).setup().get();
        BaseVideoView video = activity.findViewById(R.id.brightcove_video_view);
        ViewGroup prepare = activity.findViewById(R.id.ad_prepare);

        CampaignView campaign = (CampaignView) prepare.getChildAt(0);
        // The wait is for any URL to have been loaded into the ad view, before that URL is checked
        // for the preroll id.
        awaitClock(() -> shadowOf(campaign.getAdPlayerView()).getLastLoadedUrl() != null);
        assertTrue(shadowOf(campaign.getAdPlayerView()).getLastLoadedUrl().contains("adplayer?id=ad-preroll"));
        // the catalog's answer is added to the view and is ready to play ("readyToPlay"), but waits for the preroll
        assertFalse(video.isPlaying());

        // the ad page ends its ad from the web view's bridge thread: the preroll goes and the content starts
        Thread bridge = new Thread(((BrightcovePlayerActivity.PrerollPage) shadowOf(campaign.getAdPlayerView()).getJavascriptInterface("Android"))::stopAd);
        // start then join means stopAd has finished on the other thread before the wait begins.
        // awaitMain then checks the effect on the video view.
        bridge.start();
        bridge.join();
        awaitMain(video::isPlaying);
        assertEquals(0, prepare.getChildCount());
    }
}
