/*
 * Tests the mini controller shown over other screens while content plays in the shared ExoPlayer
 * singleton. playChannelAndLeave plays a channel in the full player, pauses that activity and
 * opens the settings screen that hosts the mini controller; runFloatingPlayerService replays the
 * service start that a mini-controller button records. The tests cover play and pause, expanding
 * back to the full player at the same position, closing, the heartbeat the backend records, image
 * loads that fail after their screen closed, and ObservedMedia's observer call.
 */
package com.garrilin.streannott.thumbview;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.SettingsActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.util.FloatingPlayerService;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.zalvomex.exo2player.ExoPlayerSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MiniControllerTest extends BackendTestBase {

    /** Plays the free channel in the full player, then opens the settings screen over it. */
    public static SettingsActivity playChannelAndLeave() throws Exception {
        // Plays ch-music, the channel id that the expand and heartbeat checks look for.
        ActivityController<LivePlayerWithAdsActivity> player = Robolectric.buildActivity(LivePlayerWithAdsActivity.class,
                LivePlayerWithAdsActivity.getIntent(RuntimeEnvironment.getApplication(),
                        new Gson().fromJson("{id: 'ch-music', name: 'Music Box'}", Channel.class), "Live", "cat-live", null)).setup();
        SimpleExoPlayer exoPlayer = ExoPlayerSingleton.getInstance().getPlayer();
        // Waits until the shared player is ready and set to play, so the settings screen opens
        // over a running playback.
        awaitClock(() -> exoPlayer.getPlaybackState() == Player.STATE_READY && exoPlayer.getPlayWhenReady());
        // Only the activity is paused; the player keeps playWhenReady, as the first test checks.
        player.pause();
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Runs the last start of FloatingPlayerService, which must have the action. */
    public static void runFloatingPlayerService(String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Skips other started services until a FloatingPlayerService start; if none is left
        // getNextStartedService returns null and the loop throws.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!FloatingPlayerService.class.getName().equals(intent.getComponent().getClassName()));
        assertEquals(action, intent.getAction());
        // The recorded start is only replayed here, so the button's action takes effect.
        Robolectric.buildService(FloatingPlayerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void theMiniControllerPausesResumesExpandsAndClosesThePlayback() throws Exception {
        signIn("test@example.com", "secret123");
        SimpleExoPlayer player = ExoPlayerSingleton.getInstance().getPlayer();
        View mini = playChannelAndLeave().findViewById(R.id.wrapper);

        // The title shows once the mini controller has picked up the channel name.
        awaitClock(() -> "Music Box".equals(((TextView) mini.findViewById(R.id.title)).getText().toString()));
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertTrue(player.getPlayWhenReady());
        // Each toggle click flips playWhenReady, from true to false and back.
        mini.findViewById(R.id.toggle).performClick();
        assertFalse(player.getPlayWhenReady());
        mini.findViewById(R.id.toggle).performClick();
        assertTrue(player.getPlayWhenReady());

        // expanded, the full player plays the channel on where it is
        awaitClock(() -> player.getCurrentPosition() >= 1000);
        mini.findViewById(R.id.action_main_view).performClick();
        runFloatingPlayerService("mainAction");
        Intent expanded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("ch-music", ((Channel) expanded.getSerializableExtra("intentChannel")).getId());
        // Setting up the full player from the expanded intent must keep the position and play
        // state.
        Robolectric.buildActivity(LivePlayerWithAdsActivity.class, expanded).setup();
        assertTrue(player.getCurrentPosition() >= 1000 && player.getPlayWhenReady());

        mini.findViewById(R.id.close).performClick();
        runFloatingPlayerService("close");
        // Closing leaves the player idle and clears the static media.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertNull(MiniController.getMEDIA());
        // The view hides after the close, so its visibility is awaited.
        awaitClock(() -> mini.getVisibility() == View.GONE);
    }

    @Test
    public void theHeartbeatReportsTheContentAndPositionEveryMinute() throws Exception {
        signIn("test@example.com", "secret123");
        playChannelAndLeave();
        // Three seconds of playback, so the reported seconds are at least 3.
        awaitClock(() -> ExoPlayerSingleton.getInstance().getPlayer().getCurrentPosition() >= 3000);

        // The heartbeat runs on real time, so the test polls the backend every 500 ms for up to 70
        // seconds.
        long end = System.currentTimeMillis() + 70000;
        while (!server.streams("test@example.com").contains("ch-music") && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        String streams = server.streams("test@example.com");
        assertTrue(streams, streams.contains("\"contentId\":\"ch-music\",\"type\":\"channel\""));
        // matches needs the whole string to fit; the pattern accepts a seconds value of 3 to 9
        // written as a one-digit string, matching the position of at least 3 s waited for.
        assertTrue(streams, streams.matches(".*\"seconds\":\"[3-9]\".*"));
    }

    /** The icon of a Triton station without images, and icons (radio, Triton, podcast VOD) failing once their screen is closed, crash nothing. */
    @Test
    public void aTritonWithoutImagesAndIconsFailingAfterTheScreenClosedCrashNothing() throws Exception {
        signIn("test@example.com", "secret123");
        Application app = RuntimeEnvironment.getApplication();
        // A path the backend has no file for, so each image load fails.
        String missing = server.getBaseUrl() + "no-image.png";
        // The first Triton has no image at all; the others point their image fields at the missing
        // file.
        Intent[] players = {
                LivePlayerWithAdsActivity.getIntent(app, new Gson().fromJson("{name: 'Triton Hits'}", Triton.class)),
                LivePlayerWithAdsActivity.getIntent(app, new Gson().fromJson("{id: 'radio-jazz', externalStreamType: 'hls', imagePlayer: '"
                        + missing + "', infos: [{languageCode: 'en', name: 'Jazz FM'}]}", Radio.class), "Radio", "cat-radio"),
                LivePlayerWithAdsActivity.getIntent(app, new Gson().fromJson("{name: 'Triton Hits', image: '" + missing + "'}", Triton.class)),
                LivePlayerWithAdsActivity.getIntent(app, new Gson().fromJson("{id: 'vod-2', podcastAsVideoFile: true, alternateImage: '"
                        + missing + "', videoOnDemandInfos: [{languageCode: 'en', title: 'Night Shift'}]}", VideoOnDemand.class))};
        for (Intent player : players) {
            // Each player is paused, not destroyed, before the settings screen opens over it.
            Robolectric.buildActivity(LivePlayerWithAdsActivity.class, player).setup().pause();
            ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The screen is torn down before the failing image loads report back.
            settings.pause().stop().destroy();
            // Two seconds of real time, idling the main looper every 10 ms, lets the failed loads
            // call back after the screen is gone; the test passes if nothing throws.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                ShadowLooper.idleMainLooper();
            }
        }
    }

    @Test
    public void observedMediaTellsItsObserversOfTheFirstChange() {
        // Built with null; only the observer call is under test.
        MiniController.ObservedMedia media = new MiniController.ObservedMedia(null);
        List<Object> told = new ArrayList<>();
        media.addObserver((observable, update) -> told.add(update));
        // One update reaches the observer once, carrying that update type.
        media.update(MiniController.UpdateType.UPDATE_STATUS);
        assertEquals(Collections.singletonList(MiniController.UpdateType.UPDATE_STATUS), told);
    }
}
