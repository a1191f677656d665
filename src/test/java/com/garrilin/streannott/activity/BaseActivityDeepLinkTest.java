/*
 * open hands a VIEW link to the launcher, checks that the started screen carries the link as its
 * data, and builds that screen so its navigation runs. Each test then inspects what that screen
 * starts or shows: title links that play, fail for lack of access or open YouTube on the web,
 * category links and the home tab they select, and a launch while signed out.
 */
package com.garrilin.streannott.activity;

import android.content.Intent;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application_layout.AppLayoutMixedContentFragment;
import com.garrilin.streannott.model.content.VideoOnDemand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A link opens the launcher, which hands it to the screen it opens; BaseActivity.navigate follows it. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityDeepLinkTest extends BackendTestBase {

    /**
     * Shared by the first and last tests.
     */
    private static final String CATEGORY_LINK = "https://streannott.example/?categoryId=cat-movies";

    /** Opens the app with the link and the screen the launcher starts. */
    private static Intent open(String link) throws Exception {
        // setClass targets the launcher directly and keeps ACTION_VIEW and the link as data.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), SplashscreenActivity.class);
        Robolectric.buildActivity(SplashscreenActivity.class, view).setup();
        Intent screen = awaitStarted();
        assertEquals(link, screen.getDataString());
        // asSubclass throws if the started screen is not a BaseActivity.
        Robolectric.buildActivity(BaseActivity.class.getClassLoader().loadClass(screen.getComponent().getClassName())
                .asSubclass(BaseActivity.class), screen).setup();
        return screen;
    }

    @Test
    public void aVodLinkPlaysItWithAccessElseSaysNoAccessAndACategoryLinkOpensIt() throws Exception {
        signIn("test@example.com", "secret123");
        open("https://streannott.example/title/vod-1");
        Intent player = awaitStarted();
        assertEquals(LivePlayerWithAdsActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the title as the serializable extra "intentVod".
        assertEquals("vod-1", ((VideoOnDemand) player.getSerializableExtra("intentVod")).getId());

        open("https://streannott.example/title/vod-3");
        // vod-3 is a title this user may not play, so an alert shows the no-access text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_access_text), awaitDialogMessage());

        open(CATEGORY_LINK);
        assertEquals("cat-movies", nextStarted().getStringExtra("categoryId"));

        // a YouTube video: no YouTube app here, so the web view
        open("https://streannott.example/title/ytLisbon001");
        // With no YouTube app, the video id is turned into a watch URL for the web view.
        assertEquals("https://www.youtube.com/watch?v=ytLisbon001", awaitStarted().getStringExtra("intentWebURL"));
    }

    /** A category opens on the tab where it is shown: its profile tab (series: Browse), or the dropdown tab it leads (Live TV: Live). */
    @Test
    public void aCategoryLinkOpensTheTabOfTheCategory() throws Exception {
        signIn("test@example.com", "secret123");
        for (String[] category : new String[][]{{"cat-series", "5"}, {"cat-live", "2"}}) {
            // The flag is static and outlives each iteration, so it is cleared to make each check
            // read its own category.
            AppLayoutMixedContentFragment.setCategoryOpen(null);
            open("https://streannott.example/?categoryId=" + category[0]);
            MainLayoutActivity home = Robolectric.buildActivity(MainLayoutActivity.class, nextStarted()).setup().get();
            ViewPager tabs = home.findViewById(R.id.app_layout_pager);
            // awaitClock advances time, since the pager changes tab after delayed work: tab 5 for
            // series, 2 for Live TV.
            awaitClock(() -> tabs.getCurrentItem() == Integer.parseInt(category[1]));
            // Only the series category opens the category view; the Live TV one just selects its
            // tab.
            assertEquals(category[0].equals("cat-series"), AppLayoutMixedContentFragment.isCategoryOpen());
        }
    }

    @Test
    public void loggedOutUsersAreNotLetThrough() throws Exception {
        Intent login = open(CATEGORY_LINK);
        // clearDatabases left nobody signed in, so the launcher opens login with the link.
        assertEquals(LoginConnectActivity.class.getName(), login.getComponent().getClassName());
        // The login screen starts nothing further for the link.
        assertNull(nextStarted());
    }
}
