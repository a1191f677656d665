package com.garrilin.streannott.activity;

import android.widget.EditText;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends BackendTestBase {

    private LoginActivity mScreen;

    private void login(String username, String password) {
        ((EditText) mScreen.findViewById(R.id.login_username)).setText(username);
        ((EditText) mScreen.findViewById(R.id.login_password)).setText(password);
        mScreen.findViewById(R.id.login_login_btn).performClick();
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefusedAndAPasswordTheOperatorProvidedLogsIn() throws Exception {
        launchApp();
        mScreen = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login("legacy@example.com", " ");
        assertEquals("Invalid value", ((EditText) mScreen.findViewById(R.id.login_password)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        login("legacy@example.com", "wrong-password");
        assertEquals("Wrong username or password.", awaitDialogMessage());
        assertTrue(mScreen.findViewById(R.id.login_login_btn).isEnabled());

        // the fallback moves the password provided for this user into the account, then the login succeeds
        login("legacy@example.com", "provided456");
        assertEquals(MainLayoutActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("user-2", UserDatabaseProvider.provideUserDataSource().getUser().getId());
        assertEquals("provided456", SharedPreferencesHelper.getPassword());
    }
}
