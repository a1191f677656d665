/*
 * Checks where the launcher sends the app: with no user, it stores the basic reseller and
 * application layout and opens the login connect screen; after a sign-in, it goes to the home
 * layout.
 */
package com.garrilin.streannott.activity;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenActivityTest extends BackendTestBase {

    @Test
    public void withoutAUserTheLauncherStoresTheResellerAndOpensTheLoginScreen() throws Exception {
        Intent next = launchApp();

        assertEquals(LoginConnectActivity.class.getName(), next.getComponent().getClassName());
        // Both stored values must exist once the launcher has moved on, showing it saved them
        // before leaving.
        assertNotNull(AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller());
        assertNotNull(AppDatabaseProvider.provideApplicationLayoutDataSource().getApplicationLayout());
    }

    @Test
    public void aStoredUserGoesStraightHome() throws Exception {
        signIn("test@example.com", "secret123");

        // Because signIn ran first, a user is stored and the launcher skips the login screen.
        assertEquals(MainLayoutActivity.class.getName(), launchApp().getComponent().getClassName());
    }
}
