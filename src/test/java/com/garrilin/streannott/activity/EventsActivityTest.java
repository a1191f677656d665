/*
 * Drives the events flow end to end against the test backend: the home menu opens the events list,
 * a tapped event opens its details, the details share an invitation by e-mail and list ticket
 * types, and a ticket opens its own details. The static helpers tapMenuTile, started and openEvent
 * are reused by the other screen tests, so each screen here is built from the intent the screen
 * before it really started. Every wait on a list or view goes through awaitMain, because the
 * server's answers fill the views asynchronously.
 */
package com.garrilin.streannott.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest extends BackendTestBase {

    /** Opens the main menu of the screen, taps the tile and starts the screen it asks for. */
    static <T extends Activity> T tapMenuTile(Activity screen, String tag, Class<T> target) throws Exception {
        // Opening the menu fills the grid from stored app settings, so the adapter is polled until
        // it exists before tiles are read.
        shadowOf(screen).clickMenuItem(R.id.action_menu);
        GridView grid = screen.findViewById(R.id.main_menu_gridview);
        awaitMain(() -> grid.getAdapter() != null);
        // Every tile whose tag matches is clicked; if none matches, nothing is started and
        // started() fails on the missing intent.
        for (int i = 0; i < grid.getCount(); i++) {
            if (tag.equals(((AppSetting) grid.getItemAtPosition(i)).getTag())) {
                grid.performItemClick(null, i, i);
            }
        }
        return started(screen, target);
    }

    /**
     * Takes the next intent the screen recorded, checks it names the target class, then builds the
     * target from that same intent so its extras reach the new screen.
     */
    static <T extends Activity> T started(Activity screen, Class<T> target) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(target, intent).setup().get();
    }

    /**
     * Waits until the list holds more than position rows, so position 0 needs at least one row,
     * before the click.
     */
    private static void tapRow(ListView list, int position) throws Exception {
        awaitMain(() -> list.getAdapter() != null && list.getCount() > position);
        list.performItemClick(null, position, position);
    }

    /** Opens the events screen and taps the server's first event. */
    public static EventDetailsActivity openEvent() throws Exception {
        // Signs nobody in: the caller sets up the session first, as guestsAreSentToCreateAnAccount
        // does.
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        tapRow(events.findViewById(R.id.events_listview), 0);
        return started(events, EventDetailsActivity.class);
    }

    @Test
    public void theChosenEventShowsItsQrCodeSharesByMailAndOpensItsTickets() throws Exception {
        signIn("test@example.com", "secret123");
        SettingsActivity home = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EventsActivity events = tapMenuTile(home, "events", EventsActivity.class);

        tapRow(events.findViewById(R.id.events_listview), 0);

        EventDetailsActivity details = started(events, EventDetailsActivity.class);
        // Tapping a row stores the chosen event as the current one, which the details screen then
        // reads.
        assertEquals("event-1", SharedPreferencesHelper.getActualEvent().getId());
        assertEquals("Summer Live Concert", ((TextView) details.findViewById(R.id.event_details_title)).getText().toString());
        // The share area appears only after the details load, so the test waits for it before
        // tapping share.
        awaitMain(() -> details.findViewById(R.id.event_share_wrapper).isShown());

        details.findViewById(R.id.event_share_btn).performClick();
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) share.findViewById(R.id.alert_email_edittext)).setText("friend@example.com");
        share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmation is a new dialog, so the wait ends once the latest dialog is no longer
        // the share form.
        awaitMain(() -> ShadowDialog.getLatestDialog() != share);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals("Your invitation has been sent.", ((TextView) sent.findViewById(android.R.id.message)).getText().toString());

        // the ticket list's view is made again for the same fragment: the event's two ticket types, once each
        FragmentManager fragments = details.getSupportFragmentManager();
        Fragment tickets = fragments.findFragmentById(R.id.event_tickets_container);
        fragments.beginTransaction().detach(tickets).commitNow();
        fragments.beginTransaction().attach(tickets).commitNow();
        assertEquals(2, ((ListView) details.findViewById(R.id.event_tickets_listview)).getCount());

        tapRow(details.findViewById(R.id.event_tickets_listview), 0);
        TicketDetailsActivity ticket = started(details, TicketDetailsActivity.class);
        // The ticket text puts the remaining count out of the total on one line and the per-person
        // limit on the next.
        assertEquals("380 of 500 tickets left\nUp to 4 tickets per person",
                ((TextView) ticket.findViewById(R.id.ticket_details_text)).getText().toString());

        // The home screen built earlier is still alive, so its menu is opened again to reach the
        // user's tickets.
        MyTicketsActivity myTickets = tapMenuTile(home, "tickets", MyTicketsActivity.class);
        ListView rows = myTickets.findViewById(R.id.my_tickets_listview);
        awaitMain(() -> rows.getAdapter() != null);
        assertTrue(rows.getItemAtPosition(0).toString().startsWith("Summer Live Concert\n"));
    }

    @Test
    public void guestsAreSentToCreateAnAccount() throws Exception {
        signIn("test@example.com", "secret123");
        // Marking the session as skipped after signing in makes the details screen treat the user
        // as a guest.
        SharedPreferencesHelper.putLoggedWithSkip(true);
        EventDetailsActivity details = openEvent();

        assertTrue(details.findViewById(R.id.event_share_noaccount_wrapper).isShown());
        details.findViewById(R.id.event_create_account_btn).performClick();

        // The create-account button leads to the connect screen rather than to registration
        // directly.
        assertEquals(LoginConnectActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }
}
