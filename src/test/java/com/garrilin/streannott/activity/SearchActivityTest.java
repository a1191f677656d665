/*
 * Exercises search from the home screen's action bar. search() clicks the search action, submits a
 * query in the SearchView, and builds SearchActivity from the intent the home screen started. The
 * tests read results from the grid, the snackbar for empty or failed searches, and whether
 * progress UI remains. restartBackend replaces the shared server on the same port, so the app's
 * base URL stays valid while the server's sessions are gone. The failure test restores the server
 * in a finally block, so later tests still have a backend.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URI;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The action bar's search opens SearchActivity with the server's matches. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends BackendTestBase {

    private static SearchActivity search(String text) throws Exception {
        MainLayoutActivity home = Robolectric.buildActivity(MainLayoutActivity.class).setup().get();
        home.findViewById(R.id.action_search).performClick();
        ((SearchView) home.findViewById(androidx.appcompat.R.id.search_bar).getParent()).setQuery(text, true);
        // The intent the home screen started is used to build the search screen, so the query
        // typed above reaches it.
        return Robolectric.buildActivity(SearchActivity.class, awaitStarted()).setup().get();
    }

    /** Waits for the screen's snackbar and answers its text. */
    private static String snackbar(SearchActivity search) throws Exception {
        awaitMain(() -> search.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) search.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** Starts the backend again on its port: it has forgotten the sessions, so the stored token gets a 401. */
    public static int restartBackend() throws IOException {
        // The port is read before stopping, so the new server listens where the app already
        // points.
        int port = URI.create(server.getBaseUrl()).getPort();
        server.stop();
        server = BackendServer.start(port);
        return port;
    }

    @Test
    public void matchesOpenByTypeAndNoMatchSaysNothingFound() throws Exception {
        signIn("test@example.com", "secret123");
        RecyclerView grid = search("city lights").findViewById(R.id.search_gridview);
        // Results load asynchronously and the grid lays them out afterwards, so both the adapter
        // and the first view holder must exist before counting or clicking.
        awaitMain(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The first match is a VOD. Clicking it starts MainLayoutActivity with the VOD id as an
        // extra.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent movie = awaitStarted();
        assertEquals(MainLayoutActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("vod-4", movie.getStringExtra("intentVodId"));

        // a channel that the user's plan lacks: the access answer says so and the progress goes
        SearchActivity sports = search("sports max");
        RecyclerView channels = sports.findViewById(R.id.search_gridview);
        awaitMain(() -> channels.getAdapter() != null && channels.findViewHolderForAdapterPosition(0) != null);
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(sports.getString(R.string.no_access_text), snackbar(sports));
        // The progress indicator shown for the access check must be hidden again once the
        // no-access answer arrives.
        assertFalse(sports.isGlobalProgressVisible());

        SearchActivity none = search("zzz");
        assertEquals(none.getString(R.string.nothing_found), snackbar(none));
    }

    /** The backend has forgotten the session (401), then can't be reached: each search says so and closes its dialog. */
    @Test
    public void aFailedSearchSaysSoAndClosesItsDialog() throws Exception {
        signIn("test@example.com", "secret123");
        // The restart drops the session of the sign-in just made, so the stored token now gets a
        // 401.
        int port = restartBackend();
        SearchActivity unauthorized = search("city lights");
        assertEquals(unauthorized.getString(R.string.server_error_try_again), snackbar(unauthorized));

        // With no server running on the port, requests can't connect. The finally block restarts
        // it even if the assertion fails.
        server.stop();
        try {
            SearchActivity offline = search("city lights");
            assertEquals(offline.getString(R.string.server_error_try_again), snackbar(offline));
        } finally {
            server = BackendServer.start(port);
        }
        // After both failures, no ProgressDialog recorded by Robolectric is still showing.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
