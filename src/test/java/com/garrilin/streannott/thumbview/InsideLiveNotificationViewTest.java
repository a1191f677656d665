/*
 * Tests the in-app live announcement: InsideLiveService.announce shows a banner on an open
 * settings screen, its follow button starts the live player with the announced stream, and its
 * close button hides it. The same player intent is then reopened with an unknown stream id to
 * check the player reports the video as not found.
 */
package com.garrilin.streannott.thumbview;

import android.content.Intent;
import android.widget.TextView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.SettingsActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivityTest;
import com.garrilin.streannott.services.InsideLiveService;
import com.garrilin.streannott.util.ConnectionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InsideLiveNotificationViewTest extends BackendTestBase {

    @Test
    public void aLiveStreamShowsOnTheScreenAndFollowPlaysItInThePlayer() throws Exception {
        signIn("test@example.com", "secret123");
        InsideLiveService service = bindInsideLiveService();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs the main-thread work left by setup so the banner's hidden starting state is settled
        // before it is checked.
        ShadowLooper.idleMainLooper();
        TextView text = screen.findViewById(R.id.inside_live_notification_text);
        assertFalse(text.isShown());

        // The channel URL given here is the stream the player is later checked to request.
        service.announce("Anna is live", "stream-7", null, ConnectionHelper.getChannelURL("ch-music"));

        // No looper idling comes between announce and this check, so the banner updates
        // synchronously.
        assertTrue(text.isShown());
        assertEquals("Anna is live", text.getText().toString());

        screen.findViewById(R.id.inside_live_notification_follow).performClick();

        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(LivePlayerWithAdsActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("fromInsideLive", player.getStringExtra("from"));
        assertEquals("stream-7", player.getStringExtra("intentStreamingID"));
        // open builds the player from the recorded intent; awaitClock then waits until it plays
        // the announced channel's stream.
        LivePlayerWithAdsActivityTest.open(player);
        awaitClock(() -> LivePlayerWithAdsActivityTest.plays("/api/stream/channel/ch-music"));

        screen.findViewById(R.id.inside_live_notification_close).performClick();

        assertFalse(text.isShown());

        // Reuses the same intent with a stream id the backend does not know.
        player.putExtra("intentStreamingID", "stream-unknown");
        TextView title = LivePlayerWithAdsActivityTest.open(player).findViewById(R.id.player_title);
        assertEquals(screen.getString(R.string.video_not_found), title.getText().toString());
    }
}
