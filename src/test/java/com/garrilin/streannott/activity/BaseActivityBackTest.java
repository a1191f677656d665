package com.garrilin.streannott.activity;

import com.garrilin.streannott.BackendTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** Back on a screen of the base shell opened while no home screen runs: the home screen opens. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityBackTest extends BackendTestBase {

    @Test
    public void backOpensTheHomeScreenAlsoAfterTheAppWasInTheBackground() throws Exception {
        signIn("test@example.com", "secret123");
        // no home screen runs (the flag is process-wide: an earlier test's may still count)
        MainLayoutActivity.isRunning = false;
        // A screen of the base shell, opened with no home screen running.
        ActivityController<InsideLiveActivity> controller = Robolectric.buildActivity(InsideLiveActivity.class).setup();

        // the user switches to another app and back, then presses back
        controller.pause().stop().restart().start().resume();
        // Called directly; the next started activity must then be the home screen.
        controller.get().onBackPressed();
        assertEquals(MainLayoutActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }
}
