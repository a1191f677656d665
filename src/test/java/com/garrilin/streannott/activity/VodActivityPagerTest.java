package com.garrilin.streannott.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.zalvomex.exo2player.ExoPlayerSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** J15-J17: VOD rows of the pager, the details of a title (access button, share, similar titles) and TV show episodes. */
@RunWith(RobolectricTestRunner.class)
public class VodActivityPagerTest extends BackendTestBase {

    private static View item(RecyclerView list, int position) throws InterruptedException {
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
        RecyclerView row = item(pager.findViewById(R.id.vod_pager_rv), 0).findViewById(R.id.recycle_view_vod);
        item(row, position).findViewById(R.id.item_vod_image).performClick();
        awaitMain(() -> pager.findViewById(R.id.vod_details_title) != null);
        return pager;
    }

    @Test
    public void movieRowOpensDetailsWithAccessButtonShareAndTheTappedSimilarTitle() throws Exception {
        signIn("test@example.com", "secret123");
        VodActivityPager pager = openTitle("movies", 0);
        assertEquals("The Long Road", text(pager, R.id.vod_details_title));
        View button = pager.findViewById(R.id.vod_buy_btn);
        awaitMain(button::hasOnClickListeners);
        button.performClick();
        assertEquals(LivePlayerWithAdsActivity.class.getName(), nextStarted().getComponent().getClassName());

        pager.findViewById(R.id.vod_share_button).performClick();
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch The Long Road on Streannott: https://streannott.example/title/vod-1?languageCode=en",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // the server names Ocean Deep once per shared category; the list shows it once, then Night Shift
        RecyclerView similar = pager.findViewById(R.id.vod_details_similar_recycler_view);
        item(similar, 1).findViewById(R.id.item_vod_image).performClick();
        awaitMain(() -> "Night Shift".equals(text(pager, R.id.vod_details_title))
                && pager.getString(R.string.rent).equals(text(pager, R.id.vod_buy_btn)));
        pager.findViewById(R.id.vod_buy_btn).performClick();
        assertEquals(BuyActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tvShowEpisodeWatchPlaysItOnlyWithAccess() throws Exception {
        signIn("test@example.com", "secret123");
        VodActivityPager pager = Robolectric.buildActivity(VodActivityPager.class,
                new Intent(RuntimeEnvironment.getApplication(), VodActivityPager.class).putExtra("from", "tvshows")).setup().get();
        LinearLayout seasons = pager.findViewById(R.id.show_details_seasons);
        awaitMain(() -> seasons.getChildCount() == 1);
        item(pager.findViewById(R.id.vod_pager_rv), 0);
        View episode = item((RecyclerView) seasons.getChildAt(0), 0);
        assertEquals("Season 1", ((TextView) episode.findViewById(R.id.episode_season)).getText().toString());
        assertEquals("City Lights: Arrival", ((TextView) episode.findViewById(R.id.episode_title)).getText().toString());

        episode.findViewById(R.id.episode_arrow_image).performClick();
        episode.findViewById(R.id.episode_watch_btn).performClick();
        assertEquals(pager.getString(R.string.no_access_text), awaitDialogMessage());

        AppController.getInstance().getApiInterface().buyFreePlan(SharedPreferencesHelper.getFullAccessToken(), "plan-trial", "package_plan").execute();
        episode.findViewById(R.id.episode_watch_btn).performClick();
        Intent player = awaitStarted();
        assertEquals(LivePlayerWithAdsActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("vod-4", ((VideoOnDemand) player.getSerializableExtra("intentVod")).getId());
    }

    @Test
    public void theNewsTileListsTheNewsItemsWhichOpenTheirDetails() throws Exception {
        signIn("test@example.com", "secret123");
        assertEquals("Storm warning", text(openTitle("tvnews", 1), R.id.vod_details_title));
    }

    /** The details image of a title without access starts the player, whose stream the server refuses. */
    @Test
    public void theDetailsImageOfATitleWithoutAccessGetsNoStream() throws Exception {
        signIn("legacy@example.com", "oldpass99");
        VodActivityPager pager = openTitle("movies", 0);
        assertEquals("The Long Road", text(pager, R.id.vod_details_title));

        pager.findViewById(R.id.vod_details_player_image).performClick();
        Robolectric.buildActivity(LivePlayerWithAdsActivity.class, nextStarted()).setup();
        SimpleExoPlayer player = ExoPlayerSingleton.getInstance().getPlayer();
        awaitClock(() -> player.getPlayerError() != null);
        assertEquals(403, ((HttpDataSource.InvalidResponseCodeException) player.getPlayerError().getSourceException()).responseCode);
    }
}
