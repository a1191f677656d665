/*
 * Checks that user actions reach Firebase Analytics and Segment, read back from places that need
 * no network. These are Robolectric's log under the FA tag, the Segment client's on-disk queue,
 * and the Segment.txt file in the app's files directory. segmentQueued counts an event in the
 * first queue file, and segmentLogged cuts the last block for an event out of Segment.txt.
 * shownText walks the view tree for a shown TextView with given text. Queue counts are taken
 * before an action and compared after, so entries from earlier tests do not matter.
 */
package com.garrilin.streannott.analytics;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.LoginActivity;
import com.garrilin.streannott.activity.LoginConnectActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.SegmentFileReadActivity;
import com.garrilin.streannott.activity.SettingsActivity;
import com.garrilin.streannott.activity.SplashscreenActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.model.user.UserDTO;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends BackendTestBase {

    /** How often the Segment client has queued the event on disk (no network: nothing uploads it). */
    private static int segmentQueued(String event) {
        // getDir creates the directory if it is missing. Only the first file in it is read, and an
        // empty directory counts as zero.
        File[] queues = Analytics.with(RuntimeEnvironment.getApplication()).getApplication()
                .getDir("segment-disk-queue", Context.MODE_PRIVATE).listFiles();
        try {
            // ISO-8859-1 maps every byte to one char, so the queue file decodes without errors
            // whatever its bytes, and the JSON key text stays matchable.
            String queue = queues.length == 0 ? "" : new String(Files.readAllBytes(queues[0].toPath()), StandardCharsets.ISO_8859_1);
            // split with limit -1 keeps trailing empty parts, so n occurrences always give n+1
            // parts. For example, a queue holding the event twice splits into 3 and returns 2.
            return queue.split("\"event\":\"" + event + "\"", -1).length - 1;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean firebaseLogged(String event) {
        // Matches the Firebase log line for the event only when its parameter bundle is exactly
        // LoginType=Email.
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.contains("name=" + event + ", params=Bundle[{LoginType=Email}]"));
    }

    /** The lines that SegmentDebugger wrote to the Segment file for the event's last entry. */
    private static String segmentLogged(String event) throws IOException {
        String file = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Segment.txt").toPath()),
                StandardCharsets.UTF_8);
        // Takes the last line holding only the event name, and the assertion message is the whole
        // file so a failure shows what was written. The block runs from there to the next =====
        // after it.
        int start = file.lastIndexOf("\n" + event + "\n");
        assertTrue(file, start >= 0);
        return file.substring(start, file.indexOf("=====", start));
    }

    private static View shownText(View view, String text) {
        // Only shown views match, so hidden copies of the same text are skipped. The search is
        // depth-first and the first match in child order wins.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void loginsFromTheStartGoToFirebaseAndSegment() throws Exception {
        LoginConnectActivity login = Robolectric.buildActivity(LoginConnectActivity.class, launchApp()).setup().get();
        // Both counts are read before any click, so the later checks expect exactly one new entry
        // each.
        int errors = segmentQueued("LoginError");
        int successes = segmentQueued("LoginSuccess");

        ((EditText) login.findViewById(R.id.email_et)).setText("test@example.com");
        ((EditText) login.findViewById(R.id.password_et)).setText("wrong-password");
        login.findViewById(R.id.sign_in_btn).performClick();
        // A wrong password must appear as LoginError both in the FA log and as one more queued
        // Segment entry.
        awaitMain(() -> firebaseLogged("LoginError"));
        awaitMain(() -> segmentQueued("LoginError") == errors + 1);

        ((EditText) login.findViewById(R.id.password_et)).setText("secret123");
        login.findViewById(R.id.sign_in_btn).performClick();
        awaitMain(() -> firebaseLogged("LoginSuccess"));
        awaitMain(() -> segmentQueued("LoginSuccess") == successes + 1);
    }

    @Test
    public void aVodOpenedOnHomeIsWrittenToTheSegmentFileShownInDebugMode() throws Exception {
        signIn("test@example.com", "secret123");
        MainLayoutActivity home = Robolectric.buildActivity(MainLayoutActivity.class).setup().get();
        awaitMain(() -> shownText(home.getWindow().getDecorView(), "A free documentary about life in the deep sea.") != null);
        View tile = shownText(home.getWindow().getDecorView(), "A free documentary about life in the deep sea.");
        // Climbs from the description text to the direct child of the RecyclerView, which is the
        // item view that takes the click.
        while (!(tile.getParent() instanceof RecyclerView)) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        assertEquals(LivePlayerWithAdsActivity.class.getName(), awaitStarted().getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Eight taps on the settings image come before the SEGMENT entry is tapped, which then
        // opens SegmentFileReadActivity.
        for (int i = 0; i < 8; i++) {
            settings.findViewById(R.id.settings_image).performClick();
        }
        tapSetting("SEGMENT");
        Intent segment = nextStarted();
        assertEquals(SegmentFileReadActivity.class.getName(), segment.getComponent().getClassName());
        SegmentFileReadActivity segmentScreen = Robolectric.buildActivity(SegmentFileReadActivity.class, segment).setup().get();

        String shown = ((TextView) segmentScreen.findViewById(R.id.segment_file_text)).getText().toString();
        // The VOD opened earlier must show as a Content Viewed block with content_asset_id=vod-2
        // after its header, and the Settings visit must be logged after that block.
        int viewed = shown.indexOf("\nContent Viewed\n");
        assertTrue(shown, viewed >= 0 && shown.indexOf("content_asset_id=vod-2", viewed) > viewed);
        assertTrue(shown, shown.indexOf("\nSettings\n", viewed) > viewed);
    }

    @Test
    public void theLoginScreenOpenedBeforeAResellerIsStoredTracksItsVisitAndHandsOverToTheLauncher() throws Exception {
        // With no reseller stored, LoginActivity hands over to SplashscreenActivity, and its Login
        // entry must carry no country= line.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(SplashscreenActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertFalse(segmentLogged("Login").contains("country="));
    }

    @Test
    public void aWatchedEventSendsItsLengthInSecondsAndAnAdInThePlayerItsFullScreenFlag() throws Exception {
        signIn("test@example.com", "secret123");
        // The argument 3000000 is expected to come out as total_length=3000, so the length goes in
        // as milliseconds and is logged in seconds: 3000000 / 1000 = 3000.
        new FirebaseAnalyticsBundleBuilder().sendSegmentVideoContentWatchedEvent(AnalyticsConstants.KEY_SEGMENT_VIDEO_CONTENT_WATCHED,
                "session-1", "Ocean Deep", 60, 60, 3000000, 0, "vod");
        assertTrue(segmentLogged(AnalyticsConstants.KEY_SEGMENT_VIDEO_CONTENT_WATCHED).contains("\ntotal_length=3000\n"));

        new FirebaseAnalyticsBundleBuilder().sendSegmentAdEventInPlayer("session-1", "vod-2", "Ocean Deep", null, null, null, 0,
                "Movies", "Movies", true, null, true, "Player", AnalyticsConstants.KEY_SEGMENT_AD_DISPLAYED, null, "vod");
        String ad = segmentLogged(AnalyticsConstants.KEY_SEGMENT_AD_DISPLAYED);
        assertTrue(ad, ad.contains("\nfull_screen=true\n") && !ad.contains("livestream="));
    }

    @Test
    public void anAccountWithoutGenderOrEmailsIsIdentifiedAndGroupedBeforeAResellerIsStored() throws Exception {
        // The user has no gender or email, only a phone-style username and a first name. Identify
        // is expected to log the username as email, and group to log the user id.
        UserDTO user = new Gson().fromJson("{id: 'user-3', username: '+15550199', firstname: 'Phone'}", UserDTO.class);
        new FirebaseAnalyticsBundleBuilder().sendSegmentIdentify(RuntimeEnvironment.getApplication(), user);
        new FirebaseAnalyticsBundleBuilder().sendSegmentGroup(RuntimeEnvironment.getApplication(), user);
        assertTrue(segmentLogged("IDENTIFY").contains("\nemail=+15550199\n"));
        assertTrue(segmentLogged("GROUP").contains("\nuserId=user-3\n"));
    }
}
