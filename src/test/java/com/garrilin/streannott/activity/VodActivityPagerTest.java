/*
 * Drives VOD browsing in the pager. openTitle taps a menu tile on the home layout, opens the item
 * at a given position of the pager's first row, and waits for the details view. The tests check
 * the access button's label, colour and target, the share text, similar titles, back navigation,
 * TV show episodes and a refused stream. Stored layout and reseller data are edited through Gson
 * JSON trees, so a single field can be dropped or changed without setters. item() waits for a view
 * holder at a position, because rows bind asynchronously.
 */
package com.garrilin.streannott.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvomex.exo2player.ExoPlayerSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** VOD rows of the pager, the details of a title (access button, share, similar titles) and TV show episodes. */
@RunWith(RobolectricTestRunner.class)
public class VodActivityPagerTest extends BackendTestBase {

    private static View item(RecyclerView list, int position) throws InterruptedException {
        // A view holder exists only after the adapter is bound and the list has laid out.
        awaitMain(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(VodActivityPager pager, int id) {
        return ((TextView) pager.findViewById(id)).getText().toString();
    }

    /** Opens the pager of a menu tile and the details of the title at this position of its first row. */
    private static VodActivityPager openTitle(String tile, int position) throws Exception {
        VodActivityPager pager = EventsActivityTest.tapMenuTile(Robolectric.buildActivity(MainLayoutActivity.class).setup().get(),
                tile, VodActivityPager.class);
        // The pager's first item contains the horizontal row that holds the titles.
        RecyclerView row = item(pager.findViewById(R.id.vod_pager_rv), 0).findViewById(R.id.recycle_view_vod);
        item(row, position).findViewById(R.id.item_vod_image).performClick();
        // The details title view exists only once the pager shows a title's details.
        awaitMain(() -> pager.findViewById(R.id.vod_details_title) != null);
        return pager;
    }

    @Test
    public void movieRowOpensDetailsWithAccessButtonShareAndTheTappedSimilarTitle() throws Exception {
        signIn("test@example.com", "secret123");
        VodActivityPager pager = openTitle("movies", 0);
        assertEquals("The Long Road", text(pager, R.id.vod_details_title));
        View button = pager.findViewById(R.id.vod_buy_btn);
        // The button gets its click listener only when the access answer arrives, so clicking
        // earlier would do nothing.
        awaitMain(button::hasOnClickListeners);
        button.performClick();
        assertEquals(LivePlayerWithAdsActivity.class.getName(), nextStarted().getComponent().getClassName());

        pager.findViewById(R.id.vod_share_button).performClick();
        // The started intent carries the actual share intent in EXTRA_INTENT, as a chooser does.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch The Long Road on Streannott: https://streannott.example/title/vod-1?languageCode=en",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // the server names Ocean Deep once per shared category; the list shows it once, then Night Shift
        RecyclerView similar = pager.findViewById(R.id.vod_details_similar_recycler_view);
        item(similar, 1).findViewById(R.id.item_vod_image).performClick();
        // Waits for both the new title and the rent label, since a stale label from the first
        // title could otherwise be clicked.
        awaitMain(() -> "Night Shift".equals(text(pager, R.id.vod_details_title))
                && pager.getString(R.string.rent).equals(text(pager, R.id.vod_buy_btn)));
        pager.findViewById(R.id.vod_buy_btn).performClick();
        assertEquals(BuyActivity.class.getName(), nextStarted().getComponent().getClassName());

        // back on the first title's details: its own title, access and player
        pager.onBackPressed();
        // Waits until the label is back to play_movie, which shows the first title's access was
        // restored.
        awaitMain(() -> pager.getString(R.string.play_movie).equals(text(pager, R.id.vod_buy_btn)));
        assertEquals("The Long Road", text(pager, R.id.vod_details_title));
        pager.findViewById(R.id.vod_buy_btn).performClick();
        // The player receives the title as a serialized VideoOnDemand.
        assertEquals("vod-1", ((VideoOnDemand) nextStarted().getSerializableExtra("intentVod")).getId());
    }

    /** The colour a MaterialButton's setBackgroundColor gives its shape (the second layer inside its ripple). */
    private static int background(VodActivityPager pager) {
        // A cast fails here if the button's background is not a ripple wrapping an inset layer
        // list.
        InsetDrawable inset = (InsetDrawable) ((RippleDrawable) pager.findViewById(R.id.vod_buy_btn).getBackground()).getDrawable(0);
        return ((MaterialShapeDrawable) ((LayerDrawable) inset.getDrawable()).getDrawable(1)).getTintList().getDefaultColor();
    }

    private static String share(Activity screen) {
        screen.findViewById(R.id.vod_share_button).performClick();
        return ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Without the layout's description colour the button takes the reseller's colours, else the theme colour; share works without the reseller's message and with no reseller. */
    @Test
    public void theDetailsButtonTakesTheResellersOrTheThemeColourAndShareNeedsNoReseller() throws Exception {
        signIn("test@example.com", "secret123");
        Gson gson = new Gson();
        // Round-trips the stored layout through a JsonObject so one field can be removed. Gson
        // leaves that field at its default when rebuilding.
        JsonObject layout = gson.toJsonTree(SharedPreferencesHelper.getTabLayoutContent()).getAsJsonObject();
        layout.remove("moviesDescriptionColor");
        SharedPreferencesHelper.putTabLayoutContent(gson.fromJson(layout, TabLayoutContent.class));
        // With moviesDescriptionColor gone, the button takes the reseller's colour.
        assertEquals(0xFFE50914, background(openTitle("movies", 0)));

        JsonObject reseller = gson.toJsonTree(SharedPreferencesHelper.getFullReseller()).getAsJsonObject();
        // With appButtonsColor removed, the button falls back to the theme colour. With an empty
        // shareMessage, the share text is the default one with the base URL and "web/".
        reseller.remove("appButtonsColor");
        reseller.addProperty("shareMessage", "");
        AppDatabaseProvider.provideFullResellerDataSource().insertFullReseller(gson.fromJson(reseller, ResellerDTO.class));
        VodActivityPager pager = openTitle("movies", 0);
        assertEquals(0xFF1565C0, background(pager));
        assertTrue(share(pager).startsWith("Watch The Long Road on Streannott - " + server.getBaseUrl() + "web/"));

        // with no reseller stored (the pager's rows need one) the details screen shares the default text
        AppDatabaseProvider.provideFullResellerDataSource().insertFullReseller(null);
        // The details screen is built from a VOD fetched directly through the API client, since
        // the pager can't work without a reseller.
        VodDetailsActivity details = Robolectric.buildActivity(VodDetailsActivity.class, VodDetailsActivity.createIntent(RuntimeEnvironment.getApplication(),
                AppController.getInstance().getApiInterface().getVodById(SharedPreferencesHelper.getFullAccessToken(), "vod-1").blockingFirst())).setup().get();
        assertTrue(share(details).startsWith("Watch The Long Road on Streannott"));
    }

    @Test
    public void tvShowEpisodeWatchPlaysItOnlyWithAccess() throws Exception {
        signIn("test@example.com", "secret123");
        // The "from" extra opens the pager on TV shows.
        VodActivityPager pager = Robolectric.buildActivity(VodActivityPager.class,
                new Intent(RuntimeEnvironment.getApplication(), VodActivityPager.class).putExtra("from", "tvshows")).setup().get();
        LinearLayout seasons = pager.findViewById(R.id.show_details_seasons);
        // Only one season is expected; its child is the episode list.
        awaitMain(() -> seasons.getChildCount() == 1);
        // Also waits for the pager's first row before reading the episode.
        item(pager.findViewById(R.id.vod_pager_rv), 0);
        View episode = item((RecyclerView) seasons.getChildAt(0), 0);
        assertEquals("Season 1", ((TextView) episode.findViewById(R.id.episode_season)).getText().toString());
        assertEquals("City Lights: Arrival", ((TextView) episode.findViewById(R.id.episode_title)).getText().toString());

        // The arrow expands the episode, which shows its watch button.
        episode.findViewById(R.id.episode_arrow_image).performClick();
        episode.findViewById(R.id.episode_watch_btn).performClick();
        assertEquals(pager.getString(R.string.no_access_text), awaitDialogMessage());

        // execute() runs the call on the test thread, so the trial plan is granted before the next
        // tap.
        AppController.getInstance().getApiInterface().buyFreePlan(SharedPreferencesHelper.getFullAccessToken(), "plan-trial", "package_plan").execute();
        // The same episode view, tapped again, now starts the player.
        episode.findViewById(R.id.episode_watch_btn).performClick();
        Intent player = awaitStarted();
        assertEquals(LivePlayerWithAdsActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("vod-4", ((VideoOnDemand) player.getSerializableExtra("intentVod")).getId());
    }

    @Test
    public void theNewsTileListsTheNewsItemsWhichOpenTheirDetails() throws Exception {
        signIn("test@example.com", "secret123");
        // Position 1 of the news tile's first row is the news item checked here.
        assertEquals("Storm warning", text(openTitle("tvnews", 1), R.id.vod_details_title));
    }

    /** The details image of a title without access starts the player, whose stream the server refuses. */
    @Test
    public void theDetailsImageOfATitleWithoutAccessGetsNoStream() throws Exception {
        // This user holds no plans, so the first movie has no access.
        signIn("legacy@example.com", "oldpass99");
        VodActivityPager pager = openTitle("movies", 0);
        assertEquals("The Long Road", text(pager, R.id.vod_details_title));

        pager.findViewById(R.id.vod_details_player_image).performClick();
        // Builds the started player screen so it actually requests the stream.
        Robolectric.buildActivity(LivePlayerWithAdsActivity.class, nextStarted()).setup();
        SimpleExoPlayer player = ExoPlayerSingleton.getInstance().getPlayer();
        awaitClock(() -> player.getPlayerError() != null);
        // The player's source error is an HTTP response error with status 403.
        assertEquals(403, ((HttpDataSource.InvalidResponseCodeException) player.getPlayerError().getSourceException()).responseCode);
    }
}
