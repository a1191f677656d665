package com.garrilin.streannott.activity;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenActivityTest extends BackendTestBase {

    private static Intent launch() throws InterruptedException {
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        awaitMain(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void withoutAUserTheLauncherStoresTheResellerAndOpensTheLoginScreen() throws Exception {
        Intent next = launch();

        assertEquals(LoginConnectActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller());
        assertNotNull(AppDatabaseProvider.provideApplicationLayoutDataSource().getApplicationLayout());
    }

    @Test
    public void aStoredUserGoesStraightHome() throws Exception {
        signIn("test@example.com", "secret123");

        assertEquals(MainLayoutActivity.class.getName(), launch().getComponent().getClassName());
    }
}
