/*
 * Opens the News 24 channel in LivePlayerWithAdsActivity after a sign-in and works its side panels
 * through their views and the dialogs they raise. tapDialogButton clicks a button on the latest
 * AlertDialog, then runs the main looper so the click's follow-up is done before the next
 * assertion. The chat test points the Inside Chat SNS endpoint at a local SnsServer through a
 * system property. It clears the property and stops the server in finally, so later tests do not
 * inherit them.
 */
package com.garrilin.streannott.activity.players;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import stubserver.SnsServer;

import static com.garrilin.streannott.activity.players.LivePlayerWithAdsActivityTest.GSON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The panels of a channel in the player: programmes, Inside Chat and its social sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerPanelsTest extends BackendTestBase {

    private static LivePlayerWithAdsActivity openNews() throws Exception {
        signIn("test@example.com", "secret123");
        // GSON reads the single-quoted JSON into a Channel, and LivePlayerWithAdsActivityTest.open
        // builds and sets up the activity from the intent.
        return LivePlayerWithAdsActivityTest.open(LivePlayerWithAdsActivity.getIntent(RuntimeEnvironment.getApplication(),
                GSON.fromJson("{id: 'ch-news', name: 'News 24'}", Channel.class), "Live", "cat-live", null));
    }

    private static void tapDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Work posted by the dialog's click, such as showing or hiding the chat panel, runs here
        // rather than after the caller's assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theChannelsProgrammesExpandAndCollapse() throws Exception {
        LivePlayerWithAdsActivity activity = openNews();
        TextView title = activity.findViewById(R.id.programs_title);
        ListView list = activity.findViewById(R.id.programs_list);
        // Text and counts are read only after the title becomes visible, since it shows once the
        // programmes are loaded.
        awaitMain(() -> title.getVisibility() == View.VISIBLE);
        assertEquals("06:00 Morning News – Headlines, weather and traffic for the day ahead", title.getText().toString());
        assertEquals(2, list.getCount());
        assertEquals("09:00 World Report", list.getItemAtPosition(1));

        // The first tap expands: the list is visible at once and the title has no line limit
        // (Integer.MAX_VALUE). The second tap collapses; hiding the list is awaited on the clock,
        // and the title returns to one line.
        title.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Integer.MAX_VALUE, title.getMaxLines());
        title.performClick();
        awaitClock(() -> list.getVisibility() == View.GONE);
        assertEquals(1, title.getMaxLines());
    }

    @Test
    public void acceptedChatTermsOpenTheChatAndASentMessageShowsInIt() throws Exception {
        // The topic ends in ch_ followed by the channel id ch-news; sns.messages(topic) later
        // reads what was published to it.
        String topic = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:ch_ch-news";
        SnsServer sns = SnsServer.start(0, topic);
        System.setProperty("insidechat.snsEndpoint", sns.getEndpoint());
        try {
            LivePlayerWithAdsActivity activity = openNews();
            View panel = activity.findViewById(R.id.chat_panel);
            activity.part_controller_chat.performClick();
            // Declining with the negative button leaves the panel gone. The second chat tap raises
            // the terms dialog again, so the refusal was not stored as acceptance.
            tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
            assertEquals(View.GONE, panel.getVisibility());

            activity.part_controller_chat.performClick();
            tapDialogButton(AlertDialog.BUTTON_POSITIVE);
            assertEquals(View.VISIBLE, panel.getVisibility());
            ((EditText) activity.findViewById(R.id.chat_input)).setText("Hello");
            activity.findViewById(R.id.chat_send).performClick();
            ListView messages = activity.findViewById(R.id.chat_messages);
            // The message reaches the list asynchronously, prefixed with the signed-in username.
            // The server must then hold exactly one JSON payload with username and message.
            awaitMain(() -> messages.getCount() == 1);
            assertEquals("test@example.com: Hello", messages.getItemAtPosition(0));
            assertEquals(Collections.singletonList("{\"username\":\"test@example.com\",\"message\":\"Hello\"}"), sns.messages(topic));
        } finally {
            System.clearProperty("insidechat.snsEndpoint");
            sns.stop();
        }
    }

    @Test
    public void theChatsSocialSignInAnswersNotSignedIn() throws Exception {
        LivePlayerWithAdsActivity activity = openNews();
        // Terms are marked accepted before the chat tap, so the terms dialog answered in the other
        // test is not expected here.
        SharedPreferencesHelper.putInsideChatTermsAccepted(true);
        activity.part_controller_chat.performClick();

        // Twitter: the dialog's button taps the hidden sign-in control, which is in front with keepActivity set
        activity.findViewById(R.id.chat_sign_in).performClick();
        // The social dialog is kept before its button is tapped, because afterwards
        // getLatestDialog returns the not-ready message dialog.
        AlertDialog social = (AlertDialog) ShadowDialog.getLatestDialog();
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(social.isShowing());
        assertTrue(activity.keepActivity);
        assertEquals(activity.getString(R.string.not_ready_text), awaitDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        // keepActivity goes back to false only after that dialog is dismissed and the main looper
        // has run.
        assertFalse(activity.keepActivity);

        // Instagram: the user of the stored token is asked for, and the stand-in answers
        activity.findViewById(R.id.chat_sign_in).performClick();
        tapDialogButton(AlertDialog.BUTTON_NEUTRAL);
        // The Instagram outcome is visible only in the log: an entry under Streannott whose
        // throwable says not signed in. The chat panel stays open after it.
        awaitMain(() -> ShadowLog.getLogsForTag("Streannott").stream()
                .anyMatch(log -> log.throwable != null && "not signed in".equals(log.throwable.getMessage())));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_panel).getVisibility());
    }
}
