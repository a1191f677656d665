/*
 * Robolectric tests that drive the home activity against the stub backend and check the movie
 * header of a VOD: its texts and artwork, the play button's subscribe, rent and play states as the
 * server's access answer changes, like and dislike counts the server keeps, the wishlist toggle
 * with the wishlist screen's list, empty and failure states, and the share text. A test first
 * calls home(), which builds the activity into mController. open() then selects a tab and taps
 * texts in that tab's fragment. awaitHeader() searches the window for a shown MovieToolbarView and
 * stores it in mHeader, which text() and assertThumb() then read. home() must therefore run before
 * open() or awaitHeader().
 */
package com.garrilin.streannott.application_layout;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.WishlistActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.application_layout.tab_layout.AppLayoutTabLayout;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import java.util.concurrent.TimeUnit;

import stubserver.BackendServer;

import static com.garrilin.streannott.activity.SearchActivityTest.restartBackend;
import static com.garrilin.streannott.activity.ShopActivityTest.shows;
import static com.garrilin.streannott.application_layout.HomeScreenTest.shown;
import static com.garrilin.streannott.application_layout.HomeScreenTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The movie header of a VOD opened on the home screen, and the wishlist screen. Views are drawn as on HomeScreenTest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovieHeaderTest extends BackendTestBase {

    /**
     * Set by each home() call and replaced when home() runs again, as with home(opened) in the
     * wishlist test; open() and awaitHeader() read the activity from it.
     */
    private ActivityController<MainLayoutActivity> mController;
    /**
     * The header last found by awaitHeader(); after going back or opening another VOD it is stale
     * until awaitHeader() runs again.
     */
    private MovieToolbarView mHeader;

    @Before
    public void drawViews() {
        // These are static ShadowView switches, so they outlive a single test unless reset;
        // stopDrawingViews() turns them off again.
        ShadowView.setUseRealDrawTraversals(true);
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void stopDrawingViews() {
        // Switched off after every test so later tests in the same process don't inherit real
        // drawing and animations.
        ShadowView.setUseRealDrawTraversals(false);
        ShadowView.setUseRealViewAnimations(false);
    }

    /** Signs in and opens the home screen the launcher starts (or the one an intent starts). */
    private MainLayoutActivity home(Intent intent) throws Exception {
        // With a null intent the test account signs in and the launcher intent from launchApp() is
        // used; a given intent, such as one the wishlist started, is used as is with the session
        // already stored.
        if (intent == null) {
            signIn("test@example.com", "secret123");
            intent = launchApp();
        }
        // setup() takes the activity through create, start and resume until it is visible; idling
        // the main looper for one second then runs the work that startup posted.
        mController = Robolectric.buildActivity(MainLayoutActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return mController.get();
    }

    /** Selects the home tab, taps the texts in turn and waits for the movie header. */
    private void open(int tab, String... texts) throws Exception {
        // Tab indexes are positions, e.g. 3 for the tab holding the "Movies" row; the wait covers
        // the fragment and its view being created after the tab is selected.
        AppLayoutTabLayout tabs = mController.get().findViewById(R.id.app_layout_tab);
        tabs.getTabAt(tab).select();
        awaitClock(() -> tabs.getFragmentAtPosition(tab) != null && tabs.getFragmentAtPosition(tab).getView() != null);
        for (String text : texts) {
            // Each text is looked up within the tab fragment's view and tapped in order, so
            // open(3, "Movies", "Ocean Deep") taps the category and then the title.
            tap(shown(tabs.getFragmentAtPosition(tab).getView(), text));
        }
        awaitHeader();
    }

    private void awaitHeader() throws InterruptedException {
        // The assignment inside the condition is the point: when the wait ends, mHeader holds the
        // header that was found.
        awaitClock(() -> (mHeader = header(mController.get().getWindow().getDecorView())) != null);
    }

    /**
     * Depth-first search in child order that returns the first match or null. A header counts only
     * if it is shown and already has children, so a hidden or empty instance is passed over and
     * its subtree is still searched.
     */
    private static MovieToolbarView header(View view) {
        if (view instanceof MovieToolbarView && view.isShown() && ((ViewGroup) view).getChildCount() > 0) {
            return (MovieToolbarView) view;
        }
        // The loop condition also checks the view is a ViewGroup, so a leaf view ends the search
        // at once with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MovieToolbarView found = header(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String text(int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) mHeader.findViewById(id)).getText().toString();
    }

    private void assertThumb(int id, boolean selected, int icon) {
        ImageView thumb = mHeader.findViewById(id);
        assertEquals(selected, thumb.isSelected());
        // The shadow reports the resource the ImageView's drawable was created from, so this
        // checks the icon that was set and not how it looks.
        assertEquals(icon, shadowOf(thumb.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aVodHeaderOffersTheSubscriptionOrRentAndPlaysOnceTheServerGrantsAccess() throws Exception {
        MainLayoutActivity home = home(null);
        open(5, "City Lights: Arrival");
        assertEquals("City Lights", text(R.id.serieName));
        assertEquals("City Lights: Arrival", text(R.id.movieTitle));
        assertEquals("Episode 1. Maya moves to the city.", text(R.id.movieDesc));
        assertEquals("2023 | PG | 45min", text(R.id.movieYearRatingDurationInfo));
        assertEquals("Genre : Series", text(R.id.movieInfoGenre));
        // The artwork arrives after the texts, so the test waits for the drawable instead of
        // reading it at once.
        awaitClock(() -> ((ImageView) mHeader.findViewById(R.id.movieArtwork)).getDrawable() != null);

        // a package-plan VOD without access: the subscription prompt, no download
        assertEquals(home.getString(R.string.subscribe), text(R.id.playTextView));
        assertEquals(View.GONE, mHeader.findViewById(R.id.downloadMovie).getVisibility());
        mHeader.findViewById(R.id.moviePlay).performClick();
        assertEquals(home.getString(R.string.movie_subscription_message), awaitDialogMessage());
        // Null here means the click started no activity; only the dialog appeared.
        assertNull(nextStarted());
        ShadowDialog.getLatestDialog().dismiss();

        // the plan is bought elsewhere (a code in the shop): back on the screen the header asks the server again
        AppController.getInstance().getApiInterface().setCouponCode(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(), "PREMIUM30", "plan-premium", true).execute();
        mController.pause().resume();
        // pause() then resume() brings the screen back, and the test waits until the button text
        // turns to play.
        awaitClock(() -> home.getString(R.string.play).equals(text(R.id.playTextView)));
        assertEquals(View.GONE, mHeader.findViewById(R.id.movieHasAccess).getVisibility());
        assertEquals(View.VISIBLE, mHeader.findViewById(R.id.downloadMovie).getVisibility());
        mHeader.findViewById(R.id.moviePlay).performClick();
        assertEquals(LivePlayerWithAdsActivity.class.getName(), awaitStarted().getComponent().getClassName());

        home.onBackPressed();
        // Going back leaves the movie view: the static flag is cleared and no shown header remains
        // in the window.
        assertFalse(AppLayoutFragment.isMovieView());
        assertNull(header(home.getWindow().getDecorView()));

        // a VOD for rent without access: the rent dialog
        open(0, "Night Shift");
        assertEquals(home.getString(R.string.rent), text(R.id.playTextView));
        mHeader.findViewById(R.id.moviePlay).performClick();
        awaitClock(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.buyBtnVodDialog) != null);
        // The dialog's buy button joins the VOD title and its price.
        assertEquals("Night Shift $3.99", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.buyBtnVodDialog)).getText().toString());
    }

    @Test
    public void likeAndDislikeChangeTheCountsAndIconsAndTheServerKeepsTheVote() throws Exception {
        MainLayoutActivity home = home(null);
        open(3, "Movies", "Ocean Deep");
        // Worked counts: 30 likes, a like makes 31 and selects the up thumb, then a dislike moves
        // the vote, giving 30 likes and 1 dislike with only the down thumb selected.
        assertEquals("30", text(R.id.movieLikes));

        mHeader.findViewById(R.id.movieUp).performClick();
        assertEquals("31", text(R.id.movieLikes));
        assertThumb(R.id.movieUp, true, R.drawable.ic_thumb_up_white_36dp);

        mHeader.findViewById(R.id.movieDown).performClick();
        assertEquals("30", text(R.id.movieLikes));
        assertEquals("1", text(R.id.movieDislikes));
        assertThumb(R.id.movieUp, false, R.drawable.ic_outline_thumb_up_36dp);
        assertThumb(R.id.movieDown, true, R.drawable.ic_thumb_down_white_36dp);

        // opened again, the header shows the vote and the counts the server kept
        home.onBackPressed();
        // Polls the server's access answer for vod-2 until it reports the dislike, so the header
        // opened next reads the stored vote rather than racing the request.
        awaitMain(() -> AppController.getInstance().getApiInterface().checkAccess(SharedPreferencesHelper.getFullAccessToken(),
                "vod-2", "vod", null).blockingFirst().getAsJsonObject("content").get("dislikedByUser").getAsBoolean());
        // Here a single tap on the title opens the VOD.
        open(3, "Ocean Deep");
        assertEquals("30", text(R.id.movieLikes));
        assertEquals("1", text(R.id.movieDislikes));
        assertThumb(R.id.movieDown, true, R.drawable.ic_thumb_down_white_36dp);
    }

    @Test
    public void theWishlistButtonAddsTheVodWhichTheWishlistScreenListsAndOpens() throws Exception {
        signIn("test@example.com", "secret123");
        // an empty wishlist shows "nothing found"
        WishlistActivity wishlist = Robolectric.buildActivity(WishlistActivity.class).setup().get();
        awaitMain(() -> shows(wishlist, wishlist.getString(R.string.nothing_found)));

        home(launchApp());
        open(3, "Movies", "The Long Road");
        View button = mHeader.findViewById(R.id.movieWishList);
        button.performClick();
        awaitClock(() -> button.isSelected() && button.isEnabled());

        WishlistActivity list = Robolectric.buildActivity(WishlistActivity.class).setup().get();
        RecyclerView grid = list.findViewById(R.id.wishlist_gridview);
        // Exactly one item is expected, the VOD just added.
        awaitMain(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        tap(shown(grid, "The Long Road"));
        Intent opened = awaitStarted();
        // The wishlist opens the VOD through an intent that carries its id under "intentVodId";
        // home(opened) reuses that intent and the stored session.
        assertEquals("vod-1", opened.getStringExtra("intentVodId"));
        home(opened);
        awaitHeader();
        assertEquals("The Long Road", text(R.id.movieTitle));
        assertEquals("Starring : Mark Hale", text(R.id.movieInfoStarring));
        assertTrue(mHeader.findViewById(R.id.movieWishList).isSelected());

        // removed in the header, it is gone from the server's list
        mHeader.findViewById(R.id.movieWishList).performClick();
        awaitClock(() -> !mHeader.findViewById(R.id.movieWishList).isSelected());
        // A new WishlistActivity asks the server again, so "nothing found" shows the removal
        // reached the server.
        WishlistActivity empty = Robolectric.buildActivity(WishlistActivity.class).setup().get();
        awaitMain(() -> shows(empty, empty.getString(R.string.nothing_found)));
    }

    /** The backend has forgotten the session (401), then can't be reached: the wishlist says so each time, its progress gone. */
    @Test
    public void theWishlistSaysWhenItsRequestFails() throws Exception {
        signIn("test@example.com", "secret123");
        // The port is kept so the finally block can start the backend again where the tests expect
        // it.
        int port = restartBackend();
        assertWishlistFails();
        server.stop();
        try {
            assertWishlistFails();
        } finally {
            // Runs even if an assertion fails, so the server field points at a running backend on
            // the old port for the tests that follow.
            server = BackendServer.start(port);
        }
    }

    private static void assertWishlistFails() throws Exception {
        // Each call builds a new activity, so each failure comes from a fresh request.
        WishlistActivity wishlist = Robolectric.buildActivity(WishlistActivity.class).setup().get();
        awaitMain(() -> shows(wishlist, wishlist.getString(R.string.server_error_try_again)));
        assertFalse(wishlist.isGlobalProgressVisible());
    }

    @Test
    public void theShareOfAResellerWithAnEmptyShareMessageSendsTheDefaultTextWithTheLinks() throws Exception {
        home(null);
        Gson gson = new Gson();
        // A round trip through a Gson JsonObject changes just one field of the stored reseller;
        // the result is written to the reseller data source that the share reads.
        JsonObject reseller = gson.toJsonTree(SharedPreferencesHelper.getFullReseller()).getAsJsonObject();
        reseller.addProperty("shareMessage", "");
        AppDatabaseProvider.provideFullResellerDataSource().insertFullReseller(gson.fromJson(reseller, ResellerDTO.class));
        open(3, "Movies", "The Long Road");
        mHeader.findViewById(R.id.movieShare).performClick();
        // The started activity carries the real share intent in EXTRA_INTENT, as a chooser does.
        Intent share = awaitStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The default text is built from the title and the server's base URL with "web/", followed
        // by the two store links.
        assertEquals("Watch The Long Road on Streannott - " + server.getBaseUrl() + "web/\n\nGet the app on:\n"
                + "Google Play: https://play.google.com/store/apps/details?id=com.garrilin.streannott\n"
                + "App Store: https://apps.apple.com/app/id000000000&languageCode=en", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
