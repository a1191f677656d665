/*
 * Tests the home screen's menu: each tile's target screen in grid order, an external link with no
 * app to open it, a coming-soon tile, switching account profiles, and a guest's limits.
 * openHomeMenu builds the home screen and opens the grid; callers set up the session beforehand.
 */
package com.garrilin.streannott.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The main menu of the home screen (MainMenuFragment in the base shell). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends BackendTestBase {

    /**
     * Opening the menu fills the grid from stored app settings, so the adapter is awaited before
     * it is returned.
     */
    private static MainLayoutActivity openHomeMenu() throws Exception {
        MainLayoutActivity home = Robolectric.buildActivity(MainLayoutActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_menu);
        GridView grid = home.findViewById(R.id.main_menu_gridview);
        awaitMain(() -> grid.getAdapter() != null);
        return home;
    }

    @Test
    public void eachTileOpensItsScreenAndLivePlaysARandomChannelOrRadio() throws Exception {
        signIn("test@example.com", "secret123");
        GridView grid = openHomeMenu().findViewById(R.id.main_menu_gridview);

        List<String> opened = new ArrayList<>();
        // Clicks every tile in grid order and records the simple class name of each screen it
        // starts.
        for (int i = 0; i < grid.getCount(); i++) {
            grid.performItemClick(null, i, i);
            String name = awaitStarted().getComponent().getClassName();
            opened.add(name.substring(name.lastIndexOf('.') + 1));
        }
        // The first tile opens the home screen itself, and two tiles both open VodActivityPager.
        assertEquals(Arrays.asList("MainLayoutActivity", "LivePlayerWithAdsActivity", "VodActivityPager", "VodActivityPager", "ShopActivity",
                "WishlistActivity", "DownloadsActivity", "LoginCodeActivity", "SettingsActivity", "EventsActivity",
                "MyTicketsActivity", "YoutubeActivity", "InsideLiveActivity"), opened);
    }

    @Test
    public void aLinkNoAppOpensKeepsTheMenuAndTheComingSoonNoticeStaysUntilOk() throws Exception {
        signIn("test@example.com", "secret123");
        // The two inserted settings, an external link and a guide, are the tiles at positions 0
        // and 1 that the clicks below rely on.
        AppDatabaseProvider.provideAppSettingsDataSource().insertAppSettings(Arrays.asList(new Gson().fromJson(
                "[{\"tag\": \"externalUrl\", \"visibleName\": \"Our site\", \"url\": \"https://www.example.com/\"},"
                        + " {\"tag\": \"guide\", \"visibleName\": \"Guide\"}]", AppSetting[].class)));
        MainLayoutActivity home = openHomeMenu();
        GridView grid = home.findViewById(R.id.main_menu_gridview);

        // no browser is installed here
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checks on, a link that no app can open does not finish the home screen.
        grid.performItemClick(null, 0, 0);
        assertFalse(home.isFinishing());

        grid.performItemClick(null, 1, 1);
        assertEquals("This feature is not available yet.", awaitDialogMessage());
        // The coming-soon notice keeps the screen open; only its OK button finishes it.
        assertFalse(home.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitMain(home::isFinishing);
    }

    @Test
    public void switchingAProfileStoresItReloadsTheContentAndEditShowsIt() throws Exception {
        signIn("test@example.com", "secret123");
        MainLayoutActivity home = openHomeMenu();
        RecyclerView profiles = home.findViewById(R.id.account_profile_rv);
        // Clearing the stored tab content lets the later wait see the reload the profile switch
        // causes.
        SharedPreferencesHelper.putTabLayoutContent(null);

        awaitMain(() -> profiles.findViewHolderForAdapterPosition(0) != null);
        profiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the first profile stores it straight away, before the content reload finishes.
        assertEquals("profile-1", SharedPreferencesHelper.getLastLoggedInAccountProfile().getId());
        awaitMain(() -> SharedPreferencesHelper.getTabLayoutContent() != null);

        home.findViewById(R.id.edit_profile_btn).performClick();
        // Edit opens the selected profile's screen, which shows its name.
        AccountProfileActivity profile = EventsActivityTest.started(home, AccountProfileActivity.class);
        assertEquals("Test", ((TextView) profile.findViewById(R.id.account_profile_name)).getText().toString());
    }

    @Test
    public void aGuestHasNoProfilesAndIsSentToLogInForInsideLive() throws Exception {
        LoginConnectActivityTest.openConnectScreen().findViewById(R.id.skip_login_btn).performClick();
        // Takes the home intent the skip started so later checks see only new intents.
        awaitStarted();
        MainLayoutActivity home = openHomeMenu();
        assertEquals(View.GONE, home.findViewById(R.id.profiles_wrapper).getVisibility());

        GridView grid = home.findViewById(R.id.main_menu_gridview);
        // The last tile is Inside Live.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        awaitMain(() -> home.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        // For a guest the tile only shows a snackbar; nothing is started yet.
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The snackbar's action ends the guest session and opens the connect screen.
        assertFalse(SharedPreferencesHelper.getLoggedWithSkip());
        EventsActivityTest.started(home, LoginConnectActivity.class);
    }
}
