/*
 * Checks the cast mini controller shown on app screens. It stays hidden until the cast state
 * singleton has a connected device and the media launcher starts media, then shows title and
 * subtitle, toggles play and pause, seeks, and disconnects through the cast dialog. A second test
 * shows that a controller whose view was recreated stops reacting to device changes once removed.
 * Both tests drive the singletons directly.
 */
package com.garrilin.streannott.samsungcast;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SamsungCastMiniControllerFragmentTest extends BackendTestBase {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theMiniControllerShowsTheConnectedTvAndItsMediaWhichItControls() throws Exception {
        signIn("test@example.com", "secret123");
        // The settings screen hosts the controller; with no device connected it starts hidden.
        Activity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View controller = screen.findViewById(R.id.container_all);
        assertEquals(View.GONE, controller.getVisibility());

        // a TV connects and plays a VOD (10 min)
        CastStateMachineSingleton.getInstance().setConnectedDevice("Living Room TV");
        // The length is given in milliseconds: 600000 ms is the 10 minutes.
        MediaLauncherSingleton.getInstance(screen).launch("Night Shift", "Episode 1", null, 600000);
        // The controller appears as soon as launch returns, without idling the looper.
        assertEquals(View.VISIBLE, controller.getVisibility());
        assertEquals("Night Shift", text(screen, R.id.title_view));
        assertEquals("Episode 1", text(screen, R.id.subtitle_view));
        screen.findViewById(R.id.pause).performClick();
        // Pausing swaps the pause button for the play button, and playing swaps it back.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        screen.findViewById(R.id.play).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        screen.findViewById(R.id.ff).performClick();
        screen.findViewById(R.id.ff).performClick();
        screen.findViewById(R.id.rewind).performClick();
        // Two forward steps and one step back must land at 30000 ms into the 600000 ms media.
        assertEquals(30000, ((ProgressBar) screen.findViewById(R.id.progress)).getProgress());

        // the cast icon shows the TV, which its dialog disconnects
        screen.findViewById(R.id.cast).performClick();
        // The latest dialog is cast to the AppCompat AlertDialog, so the cast dialog must be built
        // with that class.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Living Room TV", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the disconnect reach the controller, which then hides.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, controller.getVisibility());
    }

    /** In a host's container, the controller whose view was created again (detach, attach) takes no updates once removed. */
    @Test
    public void aControllerWithARecreatedViewIsNoLongerToldOnceRemoved() {
        // A bare FragmentActivity keeps any app screen out of the test, so only this fragment
        // listens.
        FragmentManager fragments = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        Fragment fragment = new SamsungCastMiniControllerFragment();
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragments.beginTransaction().detach(fragment).commitNow();
        // Detach and attach destroy the fragment's view and create a new one; the view read next
        // is the second one.
        fragments.beginTransaction().attach(fragment).commitNow();
        View controller = fragment.requireView().findViewById(R.id.container_all);
        fragments.beginTransaction().remove(fragment).commitNow();

        // If the recreated view still listened after removal, a connected device would make it
        // visible.
        CastStateMachineSingleton.getInstance().setConnectedDevice("Living Room TV");
        assertEquals(View.GONE, controller.getVisibility());
        // The singleton is reset to no device so later tests do not start with a connected TV.
        CastStateMachineSingleton.getInstance().setConnectedDevice(null);
    }
}
