/*
 * Exercises MainLayoutActivity's tabbed home screen with real drawing and view animations switched
 * on around each test. openHome turns the stored TabLayoutContent into a Gson tree and lets the
 * test edit it. It then stores it back and builds the activity from the launcher intent, so each
 * test can reshape the layout before the screen reads it. Static helpers find a shown TextView by
 * its text, climb to the nearest clickable ancestor, and locate a row's download control. Results
 * are checked on views, started intents, dialogs, the download index and the Segment text log.
 */
package com.garrilin.streannott.application_layout;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivityTest;
import com.garrilin.streannott.application_layout.tab_layout.AppLayoutTabLayout;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.offline.util.DownloadedMediaUtil;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvomex.gif.GifImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen from a signed-in start. The drawer slides and the refresh spinner ends its
 * animation only when views are drawn, so these tests draw.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest extends BackendTestBase {

    /**
     * Set by openHome; each later openHome replaces both with the views of the new activity.
     */
    private MainLayoutActivity mHome;
    private AppLayoutTabLayout mTabs;

    @Before
    public void drawViews() {
        // These are static shadow settings, so @After turns them off again to keep them from
        // leaking into other tests run in the same process.
        ShadowView.setUseRealDrawTraversals(true);
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void stopDrawingViews() {
        ShadowView.setUseRealDrawTraversals(false);
        ShadowView.setUseRealViewAnimations(false);
    }

    /** Signs in and opens the home screen the launcher starts; edit may change the stored layout first. */
    private void home(Consumer<JsonObject> edit) throws Exception {
        signIn("test@example.com", "secret123");
        openHome(edit);
    }

    private void openHome(Consumer<JsonObject> edit) throws Exception {
        Intent intent = launchApp();
        // The layout is round-tripped through a JsonObject so tests can edit fields such as
        // layouts or hasLeftNavigationDrawer without setters. An empty consumer stores it
        // unchanged.
        JsonObject layout = new Gson().toJsonTree(SharedPreferencesHelper.getTabLayoutContent()).getAsJsonObject();
        edit.accept(layout);
        SharedPreferencesHelper.putTabLayoutContent(new Gson().fromJson(layout, TabLayoutContent.class));
        mHome = Robolectric.buildActivity(MainLayoutActivity.class, intent).setup().get();
        mTabs = mHome.findViewById(R.id.app_layout_tab);
        // the screen selects its first page after 200 ms
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void keepFirstLayout(JsonObject layout) {
        JsonArray layouts = layout.getAsJsonArray("layouts");
        // Removes index 1 until a single layout is left, which gives the one-tab screen that the
        // refresh test expects to grow to 9.
        while (layouts.size() > 1) {
            layouts.remove(1);
        }
    }

    private View page(int tab) throws InterruptedException {
        mTabs.getTabAt(tab).select();
        // The wait needs both the fragment and its view, since either can still be missing right
        // after the tab is selected.
        awaitClock(() -> mTabs.getFragmentAtPosition(tab) != null && mTabs.getFragmentAtPosition(tab).getView() != null);
        return mTabs.getFragmentAtPosition(tab).getView();
    }

    /** The shown view with this text, once it is there. */
    static TextView shown(View root, String text) throws InterruptedException {
        // A one-element array lets the lambda keep the match, because locals captured by a lambda
        // must be effectively final.
        TextView[] found = new TextView[1];
        awaitClock(() -> (found[0] = find(root, text)) != null);
        return found[0];
    }

    static TextView find(View view, String text) {
        // Only shown TextViews match. The search is depth-first and returns the first match in
        // child order.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row or tile that holds the view. */
    static View tap(View view) {
        // The view itself is tapped if it has a click listener; otherwise the nearest ancestor
        // that has one is tapped and returned.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return view;
    }

    /** The download control (icon or progress bar) of the row with this title, once it shows (a changed row is a new view). */
    private static View control(View page, String title, int id) throws InterruptedException {
        View[] found = new View[1];
        awaitClock(() -> {
            // The row is searched for again on each poll, since a changed row is a new view. The
            // climb goes from the title to the first ancestor that contains the id, and only a
            // shown control ends the wait.
            View row = find(page, title);
            while (row != null && row.findViewById(id) == null) {
                row = (View) row.getParent();
            }
            return row != null && (found[0] = row.findViewById(id)).isShown();
        });
        return found[0];
    }

    /** How often the app's Segment log (Segment.txt) holds the event. */
    private static int segmentLogged(String event) throws IOException {
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Segment.txt");
        // Counts the event name standing alone on a line. split with limit -1 gives count + 1
        // parts, so two occurrences give 3 parts and a result of 2; a missing file counts as 0.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).split("\n" + event + "\n", -1).length - 1 : 0;
    }

    private static void assertPlayerStarted() throws InterruptedException {
        assertEquals(LivePlayerWithAdsActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    private static void assertNoAccessAlert(String message) throws InterruptedException {
        assertEquals(message, awaitDialogMessage());
        // No activity may be started after the alert, so the alert took the place of navigation.
        assertNull(nextStarted());
    }

    @Test
    public void theTabsShowTheServedLayoutsEachInThePageOfItsKind() throws Exception {
        home(layout -> { });

        List<String> titles = new ArrayList<>();
        List<Class<?>> pages = new ArrayList<>();
        // Each tab is selected in turn so its fragment exists before its class is read.
        for (int i = 0; i < mTabs.getTabCount(); i++) {
            page(i);
            titles.add(mTabs.getTabAt(i).getText().toString());
            pages.add(mTabs.getFragmentAtPosition(i).getClass());
        }
        assertEquals(Arrays.asList("Home", "Movies", "Live", "Picks", "Grid", "Browse", "Channels", "Web", "Help"), titles);
        Class<?> dropdown = AppLayoutContentWrapperFragment.class, mixed = AppLayoutMixedContentFragment.class,
                scroll = AppLayoutContentFragment.class, web = AppLayoutExternalUrlFragment.class;
        // The nine layouts map to fragment classes by kind: three dropdown wrappers, two mixed,
        // two scroll and two external URL pages.
        assertEquals(Arrays.asList(dropdown, dropdown, dropdown, mixed, mixed, scroll, scroll, web, web), pages);
        // a scroll page has a row per category with content; the empty one is left out
        View browse = page(5);
        shown(browse, "Picks");
        shown(browse, "City Lights: Night Bus");
        assertNull(find(browse, "Coming soon"));
    }

    @Test
    @Config(qualifiers = "land")
    public void onATvBothFeaturedCarouselsAdvanceOnTheirTimer() throws Exception {
        // Television mode is set before the home screen opens, together with the land qualifier,
        // so the activity sees both from its first inflation.
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        home(layout -> { });
        ViewPager carousel = mHome.findViewById(R.id.carousel);
        ViewPager side = mHome.findViewById(R.id.vertical_carousel);

        // The main carousel has 3 pages and the vertical one 2. The clock wait expects each to
        // move to page 1 without any input.
        assertEquals(3, carousel.getAdapter().getCount());
        assertEquals(2, side.getAdapter().getCount());
        assertTrue(carousel.isShown() && side.isShown());
        awaitClock(() -> carousel.getCurrentItem() == 1 && side.getCurrentItem() == 1);
    }

    @Test
    public void theMenuButtonOpensAndClosesTheDrawerWhoseEntriesSwitchPages() throws Exception {
        // Turning on hasLeftNavigationDrawer in the stored layout makes the menu button work the
        // drawer.
        home(layout -> layout.addProperty("hasLeftNavigationDrawer", true));
        DrawerLayout drawer = mHome.findViewById(R.id.drawer_layout);
        View menuButton = mHome.findViewById(R.id.part_toolbar_menu);

        menuButton.performClick();
        awaitClock(() -> drawer.isDrawerOpen(GravityCompat.START));
        menuButton.performClick();
        awaitClock(() -> !drawer.isDrawerOpen(GravityCompat.START));

        menuButton.performClick();
        ExpandableListView entries = mHome.findViewById(R.id.nav_expandable_lv);
        View picks = shown(entries, "Picks");
        // performItemClick needs the list position of the shown Picks row. Choosing it closes the
        // drawer, moves the pager to index 3 and sets the toolbar title.
        entries.performItemClick(picks, entries.getPositionForView(picks), 0);
        awaitClock(() -> !drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(3, ((ViewPager) mHome.findViewById(R.id.app_layout_pager)).getCurrentItem());
        assertEquals("Picks", ((TextView) mHome.findViewById(R.id.part_toolbar_title)).getText().toString());
    }

    @Test
    public void pullingDownFetchesTheLayoutAgain() throws Exception {
        home(HomeScreenTest::keepFirstLayout);
        assertEquals(1, mTabs.getTabCount());

        View swipe = mHome.findViewById(R.id.swipeRefresh);
        // All four events share one timestamp and x = 50, while y goes 10, 60, 400 and then up at
        // 400, giving a downward pull.
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 50, step[1], 0));
        }

        // The layout fetched again from the server restores all 9 tabs over the single-layout copy
        // stored by keepFirstLayout.
        awaitClock(() -> mTabs.getTabCount() == 9);
    }

    @Test
    public void aCategoryTileShowsItsItemsFromTheServerWhichOpenByTheirType() throws Exception {
        home(layout -> { });
        View picks = page(3);

        // Picks is tapped first so its items, fetched from the server, appear on the page before
        // Music Box is looked for.
        tap(shown(picks, "Picks"));
        View music = tap(shown(picks, "Music Box"));
        // its artwork is a GIF, played by the tile
        GifImageView gif = music.findViewById(R.id.item_app_layout_mixed_content_iv);
        // Waits for the GIF to decode into a drawable, then stops rendering so its frame loop does
        // not keep posting work.
        awaitClock(() -> gif.getDrawable() != null);
        gif.stopRendering();
        assertPlayerStarted();
        // an answer that is no GIF (no frames) ends a view's playback: the view loads a GIF again
        GifImageView other = new GifImageView(mHome);
        // The PNG has no frames. The loop then reloads the GIF on each poll until a drawable
        // appears, which shows the view loads again after the failed answer.
        other.load(server.getBaseUrl() + "img/ch-music.png");
        awaitClock(() -> {
            other.load(server.getBaseUrl() + "img/ch-music.gif");
            return other.getDrawable() != null;
        });
        other.stopRendering();

        tap(shown(picks, "Sports Max"));
        assertNoAccessAlert(mHome.getString(R.string.no_access_text));
    }

    @Test
    public void aDropdownRowWithAccessStartsThePlayerAndOneWithoutAlerts() throws Exception {
        home(layout -> { });
        View live = page(2);

        // On the Live dropdown page, News 24 starts the player and Sports Max raises the
        // subscription message.
        tap(shown(live, "News 24"));
        assertPlayerStarted();

        tap(shown(live, "Sports Max"));
        assertNoAccessAlert(mHome.getString(R.string.movie_subscription_message));
    }

    /**
     * The continue-watching slot shows what the player played last and plays it again through the access check;
     * the rows beside it download; legacy@example.com has no plan: the slot and a row's download are refused.
     */
    @Test
    public void theContinueWatchingSlotReplaysTheLastPlayedRadioAndWithoutAccessAlertsAndARowDownloadIsRefused() throws Exception {
        home(layout -> { });
        View channels = page(6);
        tap(shown(channels, "News 24"));
        // Each started intent is opened as a player activity, so Rock Nation, a radio, is the last
        // item played.
        LivePlayerWithAdsActivityTest.open(awaitStarted());
        tap(shown(channels, "Rock Nation"));
        LivePlayerWithAdsActivityTest.open(awaitStarted());

        // the home screen that the launcher opens next
        openHome(layout -> { });
        View home = page(0);
        tap(shown(home, "Rock Nation"));
        // The slot's tap must start the player with intentRadio holding radio-rock, the radio
        // played last.
        assertEquals("radio-rock", ((Radio) awaitStarted().getSerializableExtra("intentRadio")).getId());

        // beside the slot, a row download waits (no validated network) and is cancelled from its progress bar; another completes
        control(home, "The Long Road", R.id.item_download).performClick();
        View progress = control(home, "The Long Road", R.id.item_download_progress);
        // runDownloadService from MovieToolbarViewDownloadTest runs the download service so vod-1
        // enters the index. The progress bar tap then cancels it, the icon returns, and vod-1 is
        // gone.
        MovieToolbarViewDownloadTest.runDownloadService();
        awaitMain(() -> DownloadedMediaUtil.getDownload("vod-1") != null);
        progress.performClick();
        control(home, "The Long Road", R.id.item_download);
        assertNull(DownloadedMediaUtil.getDownload("vod-1"));
        // the manager removed it itself: the service's pending starts (the removal, restarts) are not run
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // online() comes before the second download so that it completes; a selected icon marks
        // the row as downloaded.
        MovieToolbarViewDownloadTest.online();
        control(home, "Ocean Deep", R.id.item_download).performClick();
        control(home, "Ocean Deep", R.id.item_download_progress);
        MovieToolbarViewDownloadTest.runDownloadService();
        // in the index before the watcher's next tick, as on a device (the clock runs fast here)
        awaitMain(() -> DownloadedMediaUtil.getDownload("vod-2") != null);
        assertTrue(control(home, "Ocean Deep", R.id.item_download).isSelected());
        // the completed download is told once, not again on each of the progress watcher's 3 s ticks
        int completed = segmentLogged("Content Download Completed");
        // 1000 steps of 10 ms advance the main looper 10 s, more than three of the watcher's 3 s
        // ticks. The count must not change over them.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(completed, segmentLogged("Content Download Completed"));

        // The account without a plan replaces the current sign-in, and a fresh home screen is
        // opened for it.
        signIn("legacy@example.com", "oldpass99");
        openHome(layout -> { });
        home = page(0);
        tap(shown(home, "Rock Nation"));
        assertNoAccessAlert(mHome.getString(R.string.no_access_text));
        // The alert is dismissed before the download tap.
        ShadowDialog.getLatestDialog().dismiss();

        control(home, "The Long Road", R.id.item_download).performClick();
        // The refused download shows the no-access title in the home window and keeps vod-1 out of
        // the index.
        shown(mHome.getWindow().getDecorView(), mHome.getString(R.string.no_access_title));
        assertNull(DownloadedMediaUtil.getDownload("vod-1"));
    }
}
