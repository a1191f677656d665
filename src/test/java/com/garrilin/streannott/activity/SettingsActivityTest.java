/*
 * Covers the settings list: where its layout sits, which screen each row opens, what a visitor
 * without a full reseller sees, and the two ways of leaving a session. Rows are identified through
 * tags(), which casts each adapter item to AppSetting, so the list's order and tags drive the
 * assertions. The logout and create-account tests both end with assertBackAtTheLoginScreen. It
 * advances the main looper by three seconds, checks that the splash screen was started, then
 * checks that the launcher opens the login connect screen.
 */
package com.garrilin.streannott.activity;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.thumbview.MiniController;
import com.garrilin.streannott.thumbview.MiniControllerTest;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.android.exoplayer2.Player;
import com.zalvomex.exo2player.ExoPlayerSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends BackendTestBase {

    /**
     * Collects each item's tag in adapter order; an empty list gives an empty result.
     */
    private static List<String> tags(ListView list) {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            tags.add(((AppSetting) list.getItemAtPosition(i)).getTag());
        }
        return tags;
    }

    @Test
    public void settingsOpenInTheBaseShellWithTheStoredReseller() throws Exception {
        signIn("test@example.com", "secret123");

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        ListView list = settings.findViewById(R.id.settings_listview);
        ViewGroup container = settings.findViewById(R.id.container);
        // the screen's layout is wrapped in activity_base's container
        ViewParent parent = list.getParent();
        // Walks up the parents until it reaches the container or runs out at null. assertSame
        // fails in the second case.
        while (parent != null && parent != container) {
            parent = parent.getParent();
        }
        assertSame(container, parent);
        assertTrue(tags(list).contains("logout"));
        assertTrue(tags(list).contains("language"));
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        signIn("test@example.com", "secret123");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.settings_listview);

        List<String> opened = new ArrayList<>();
        // Every row but the last is clicked. The last row is checked to be logout, which opens a
        // confirmation dialog rather than a screen.
        for (int i = 0; i < list.getCount() - 1; i++) {
            // Passing a null view still invokes the list's item click listener for position i,
            // with id i.
            list.performItemClick(null, i, i);
            String name = nextStarted().getComponent().getClassName();
            // Keeps the simple class name; for example, "a.b.LanguageActivity" becomes
            // "LanguageActivity".
            opened.add(name.substring(name.lastIndexOf('.') + 1));
        }
        assertEquals("logout", tags(list).get(list.getCount() - 1));
        // The two WebViewActivity entries are two different rows that both open a web view, in
        // list order.
        assertEquals(Arrays.asList("LanguageActivity", "InboxActivity", "ShopActivity", "LoginCodeActivity", "LoginWithCodeActivity",
                "DownloadOptionsActivity", "WebViewActivity", "WebViewActivity", "CellularDataActivity"), opened);
    }

    /** The login screen's menu offers Settings before any reseller of a signed-in user is stored. */
    @Test
    public void settingsOpenFromTheLoginScreensMenuWithoutAFullReseller() throws Exception {
        // Reaches settings through the connect screen's menu tile with nobody signed in.
        SettingsActivity settings = EventsActivityTest.tapMenuTile(LoginConnectActivityTest.openConnectScreen(), "settings", SettingsActivity.class);
        assertTrue(tags(settings.findViewById(R.id.settings_listview)).isEmpty());
    }

    /** The splash screen follows 3 s later, and it opens the login screen. */
    private static void assertBackAtTheLoginScreen() throws Exception {
        // Runs the main-thread work that is due within the next three seconds, including the
        // delayed start of the splash screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(SplashscreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        // With no user left, the launcher's next screen is the login connect screen.
        assertEquals(LoginConnectActivity.class.getName(), launchApp().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheSessionClosesThePlaybackAndTheLauncherOpensTheLoginScreen() throws Exception {
        signIn("test@example.com", "secret123");
        // Leaves a channel playing in the mini player, so logout has playback to close.
        MiniControllerTest.playChannelAndLeave();

        tapSetting("logout");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(SharedPreferencesHelper.getAccessToken());
        assertNull(UserDatabaseProvider.provideUserDataSource().getUser());
        // Runs queued main-thread work before the floating player service receives its "close"
        // action.
        ShadowLooper.idleMainLooper();
        MiniControllerTest.runFloatingPlayerService("close");
        assertNull(MiniController.getMEDIA());
        assertEquals(Player.STATE_IDLE, ExoPlayerSingleton.getInstance().getPlayer().getPlaybackState());
        assertBackAtTheLoginScreen();
    }

    @Test
    public void aGuestLeavesTheGuestSessionToCreateAnAccount() throws Exception {
        LoginConnectActivityTest.openConnectScreen().findViewById(R.id.skip_login_btn).performClick();
        // Consumes the intent started by skipping login, so the next lookup sees only later
        // starts.
        awaitStarted();

        // The guest's settings have a createAccount row instead of logout; tapping it leaves the
        // guest session.
        SettingsActivity settings = tapSetting("createAccount");
        assertFalse(tags(settings.findViewById(R.id.settings_listview)).contains("logout"));
        assertFalse(SharedPreferencesHelper.getLoggedWithSkip());
        assertBackAtTheLoginScreen();
    }
}
