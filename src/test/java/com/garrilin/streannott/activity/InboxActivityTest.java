/*
 * Checks the inbox opened from Settings: the server's two notifications are listed, and two
 * deletes tapped back to back each remove their own notification, as the server itself confirms
 * afterwards.
 */
package com.garrilin.streannott.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The inbox, opened from Settings. */
@RunWith(RobolectricTestRunner.class)
public class InboxActivityTest extends BackendTestBase {

    @Test
    public void theServersNotificationsAreListedAndEachDeleteRemovesItsOwnRow() throws Exception {
        signIn("test@example.com", "secret123");
        InboxActivity inbox = EventsActivityTest.started(tapSetting("inbox"), InboxActivity.class);
        ListView list = inbox.findViewById(R.id.inbox_listview);
        // Waits for both rows to be laid out as children, since the delete buttons are reached
        // through the row views.
        awaitMain(() -> list.getChildCount() == 2);
        assertEquals("Welcome", ((TextView) list.getChildAt(0).findViewById(R.id.item_inbox_title)).getText().toString());

        // the second delete is tapped before the first one's answer removes the row above it
        list.getChildAt(0).findViewById(R.id.item_delete_wrapper).performClick();
        // Row 1 is tapped while row 0 is still shown, so each click must carry its own
        // notification and not a shifted index.
        list.getChildAt(1).findViewById(R.id.item_delete_wrapper).performClick();
        awaitMain(() -> list.getCount() == 0);
        // Asks the server directly with the stored tokens; an empty answer proves both deletes
        // reached the backend, not just the list.
        assertTrue(AppController.getInstance().getApiInterface().getNotifications(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken()).execute().body().isEmpty());
    }
}
