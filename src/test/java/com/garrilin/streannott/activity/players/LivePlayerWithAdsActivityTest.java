/*
 * Plays channel, radio, Triton and VOD content through LivePlayerWithAdsActivity and checks how
 * prerolls and banner ads sit in front of playback. Playback is read from the shared
 * ExoPlayerSingleton player rather than from views, through plays. plays, open and GSON are also
 * used by LivePlayerPanelsTest and HomeScreenTest. Ad tests take the CampaignView at index 1 of
 * player_container and read the ad page URL from its WebView shadow. They then call the page's
 * Android bridge object by hand, since the WebView runs no JavaScript here.
 */
package com.garrilin.streannott.activity.players;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.tritonmediaplayer.TritonMediaPlayerSingleton;
import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.campaign.CampaignView;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.zalvomex.exo2player.ExoPlayerSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerWithAdsActivityTest extends BackendTestBase {

    /**
     * Gson's fromJson on a string parses leniently, which is what lets the single-quoted,
     * unquoted-key JSON in these tests be read.
     */
    static final Gson GSON = new Gson();

    public static LivePlayerWithAdsActivity open(Intent intent) {
        // setup drives the activity through create, start and resume, so playback begins as it
        // would on a real launch.
        return Robolectric.buildActivity(LivePlayerWithAdsActivity.class, intent).setup().get();
    }

    /** The shared player plays (ready, play when ready) the stream whose path ends so. */
    public static boolean plays(String path) {
        SimpleExoPlayer player = ExoPlayerSingleton.getInstance().getPlayer();
        MediaItem item = player.getCurrentMediaItem();
        // Only the end of the path is compared, so the test server's host and port do not matter.
        // A stream that is loaded but buffering or paused does not count, because STATE_READY and
        // playWhenReady are both required.
        return item != null && item.playbackProperties.uri.getPath().endsWith(path)
                && player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
    }

    private static String title(LivePlayerWithAdsActivity activity) {
        return ((TextView) activity.findViewById(R.id.player_title)).getText().toString();
    }

    @Test
    public void channelRadioTritonAndVodPlayWithTheirControls() throws Exception {
        signIn("test@example.com", "secret123");
        Application app = RuntimeEnvironment.getApplication();
        // One player instance serves every content type here, so each open replaces what the
        // previous one was playing.
        SimpleExoPlayer player = ExoPlayerSingleton.getInstance().getPlayer();

        // The int argument 0 sits where the VOD below passes its start offset of 20000 ms.
        LivePlayerWithAdsActivity activity = open(LivePlayerWithAdsActivity.getIntent(app,
                GSON.fromJson("{id: 'ch-news', name: 'News 24'}", Channel.class), 0, "Live", "cat-live"));
        assertEquals("News 24", title(activity));
        awaitClock(() -> plays("/api/stream/channel/ch-news"));

        open(LivePlayerWithAdsActivity.getIntent(app, GSON.fromJson("{id: 'radio-jazz', externalStreamType: 'hls',"
                + " infos: [{languageCode: 'en', name: 'Jazz FM'}]}", Radio.class), "Radio", "cat-radio"));
        awaitClock(() -> plays("/api/stream/radio/radio-jazz"));

        // A Triton station plays through TritonMediaPlayerSingleton, so the shared ExoPlayer is
        // expected to fall back to STATE_IDLE.
        open(LivePlayerWithAdsActivity.getIntent(app, GSON.fromJson("{name: 'Triton Hits', image: '" + server.getBaseUrl() + "img/triton-hits.png'}", Triton.class)));
        assertTrue(TritonMediaPlayerSingleton.getInstance().isPlaying());
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());

        // a VOD from 20 s on: the controller pauses, plays and seeks it
        activity = open(LivePlayerWithAdsActivity.getIntent(app, GSON.fromJson("{id: 'vod-2',"
                + " videoOnDemandInfos: [{languageCode: 'en', title: 'Night Shift'}]}", VideoOnDemand.class), 20000, "Movies", "cat-movies", null));
        assertEquals("Night Shift", title(activity));
        awaitClock(() -> plays("/api/stream/vod/vod-2"));
        // Opening the VOD is expected to stop Triton playback, and the position of at least 20000
        // shows the start offset was applied.
        assertFalse(TritonMediaPlayerSingleton.getInstance().isPlaying());
        assertTrue(player.getCurrentPosition() >= 20000);
        activity.findViewById(R.id.exo_pause).performClick();
        assertFalse(player.getPlayWhenReady());
        activity.findViewById(R.id.exo_play).performClick();
        activity.findViewById(R.id.exo_ffwd).performClick();
        // After pause and play, one fast-forward is followed by a wait for the position to reach
        // 35000 ms or more, up from at least 20000.
        awaitClock(() -> plays("/api/stream/vod/vod-2") && player.getCurrentPosition() >= 35000);
    }

    @Test
    public void aPrerollPlaysBeforeTheVod() throws Exception {
        signIn("test@example.com", "secret123");
        // The channel is started first so that there is playback for the preroll to pause.
        open(LivePlayerWithAdsActivity.getIntent(RuntimeEnvironment.getApplication(), GSON.fromJson("{id: 'ch-news', name: 'News 24'}", Channel.class), 0, "Live", "cat-live"));
        awaitClock(() -> plays("/api/stream/channel/ch-news"));
        InsideAd preroll = GSON.fromJson("{id: 'ad-preroll', type: 'local_image', url: 'img/ad-preroll.png', muteInsideAd: true}", InsideAd.class);
        LivePlayerWithAdsActivity activity = open(LivePlayerWithAdsActivity.getIntent(RuntimeEnvironment.getApplication(),
                GSON.fromJson("{id: 'vod-1', videoOnDemandInfos: [{languageCode: 'en', title: 'V'}]}", VideoOnDemand.class), "", "", preroll));
        // The preroll's CampaignView is expected at index 1; at the end only one child is left,
        // which shows it was removed.
        CampaignView campaign = (CampaignView) ((ViewGroup) activity.findViewById(R.id.player_container)).getChildAt(1);
        awaitClock(() -> shadowOf(campaign.getAdPlayerView()).getLastLoadedUrl() != null);
        String page = shadowOf(campaign.getAdPlayerView()).getLastLoadedUrl();
        assertTrue(page.contains("adplayer?id=ad-preroll"));
        // the channel played before is paused under the ad
        assertFalse(ExoPlayerSingleton.getInstance().getPlayer().getPlayWhenReady());

        // the ad page (no JavaScript here: read) shows the image, then tells the bridge when it is shown and, 5 s on, over
        try (InputStream in = new URL(page).openStream()) {
            // The markers are matched as literal substrings of the UTF-8 page, so any change to
            // the page template's spacing breaks these checks.
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("<img id=\"ad\" src=\"img/ad-preroll.png\""));
            assertTrue(html.contains("Android.startAd();"));
            assertTrue(html.contains("Android.stopAd(); }, 5000)"));
            assertTrue(html.contains("ad.onerror = function () { Android.adError(); }"));
        }
        // the ad view shows once its page has loaded; the page calls startAd (the impression is counted), then stopAd
        WebView adView = campaign.getAdPlayerView();
        assertFalse(adView.isShown());
        // onPageFinished is called by hand on the client the activity registered, since no page
        // really loads here. This call is what makes the ad view shown.
        shadowOf(adView).getWebViewClient().onPageFinished(adView, page);
        assertTrue(adView.isShown());
        LivePlayerWithAdsActivity.PrerollPage bridge = (LivePlayerWithAdsActivity.PrerollPage) shadowOf(adView).getJavascriptInterface("Android");
        bridge.startAd();
        // The impression reaches the server asynchronously, so the count is awaited; exactly one
        // is expected for one startAd.
        awaitMain(() -> server.impressions("ad-preroll") == 1);
        bridge.stopAd();
        awaitClock(() -> plays("/api/stream/vod/vod-1"));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.player_container)).getChildCount());
    }

    /** A banner preroll that ends before its start delay loads nothing afterwards. */
    @Test
    public void aBannerPrerollEndedBeforeItsStartDelayLoadsNoAdLater() throws Exception {
        signIn("test@example.com", "secret123");
        // startAfterSeconds 5 gives the banner a start delay. Its impression is awaited first, and
        // then the ad is ended before those 5 s pass.
        InsideAd banner = GSON.fromJson("{id: 'ad-welcome', type: 'affiliate_banners', url: '" + server.getBaseUrl()
                + "img/ad-welcome.png', startAfterSeconds: 5, muteInsideAd: true}", InsideAd.class);
        LivePlayerWithAdsActivity activity = open(LivePlayerWithAdsActivity.getIntent(RuntimeEnvironment.getApplication(),
                GSON.fromJson("{id: 'vod-1', videoOnDemandInfos: [{languageCode: 'en', title: 'V'}]}", VideoOnDemand.class), "", "", banner));
        CampaignView campaign = (CampaignView) ((ViewGroup) activity.findViewById(R.id.player_container)).getChildAt(1);
        awaitMain(() -> server.impressions("ad-welcome") == 1);

        // adError ends the ad early, after which the VOD must play.
        activity.adError("no fill");
        awaitClock(() -> plays("/api/stream/vod/vod-1"));
        // Idling the main looper for 5 s runs anything posted for the start delay. The
        // CampaignView must still hold its single child, so no banner was added afterwards.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, campaign.getChildCount());
    }
}
