/*
 * Tests the connect screen a visitor sees after launch: e-mail sign-in, skipping to a guest
 * session, the unavailable social sign-in, the links to registration and password reset, and the
 * reset request for a known and an unknown address.
 */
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginConnectActivityTest extends BackendTestBase {

    /** The connect screen the launcher opens for a visitor. */
    static LoginConnectActivity openConnectScreen() throws Exception {
        // launchApp's intent is used to build the connect screen, so it opens as the launcher
        // leaves it; MainMenuTest reuses this.
        return Robolectric.buildActivity(LoginConnectActivity.class, launchApp()).setup().get();
    }

    @Test
    public void signInByEmailAndPasswordOpensHome() throws Exception {
        LoginConnectActivity connect = openConnectScreen();
        ((EditText) connect.findViewById(R.id.email_et)).setText("test@example.com");
        ((EditText) connect.findViewById(R.id.password_et)).setText("secret123");

        connect.findViewById(R.id.sign_in_btn).performClick();

        assertEquals(MainLayoutActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("user-1", UserDatabaseProvider.provideUserDataSource().getUser().getId());
        // A full sign-in clears the guest flag.
        assertFalse(SharedPreferencesHelper.getLoggedWithSkip());
    }

    @Test
    public void skipLoginStartsAGuestSession() throws Exception {
        openConnectScreen().findViewById(R.id.skip_login_btn).performClick();

        assertEquals(MainLayoutActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(SharedPreferencesHelper.getLoggedWithSkip());
        // a guest account of the server, under a numeric username
        assertTrue(UserDatabaseProvider.provideUserDataSource().getUser().getUsername().matches("\\d+"));
    }

    @Test
    public void socialSignInIsNotAvailableAndTheLinksOpenTheirScreens() throws Exception {
        LoginConnectActivity connect = openConnectScreen();

        connect.findViewById(R.id.sign_in_google_btn).performClick();
        // Social sign-in only shows a notice and starts nothing.
        assertEquals("This feature is not available yet.", awaitDialogMessage());
        connect.findViewById(R.id.sign_up).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        connect.findViewById(R.id.forgot_password).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Opening the linked screens leaves the connect screen open.
        assertFalse(connect.isFinishing());
    }

    @Test
    public void forgotPasswordTakesAResetForAnAccountAndNamesAnUnknownAddress() throws Exception {
        openConnectScreen().findViewById(R.id.forgot_password).performClick();
        // Built from the intent the link recorded, so it starts the way the link opened it.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, nextStarted()).setup().get();
        EditText email = forgot.findViewById(R.id.forgot_password_email);

        email.setText("test@example.com");
        forgot.findViewById(R.id.forgot_password_btn).performClick();
        assertEquals("We have sent you an e-mail to reset your password.", awaitDialogMessage());

        // The success dialog is dismissed before the second attempt, so the next message read
        // belongs to it.
        ShadowDialog.getLatestDialog().dismiss();
        email.setText("nobody@example.com");
        forgot.findViewById(R.id.forgot_password_btn).performClick();
        // An unknown address gets its own message and no reset.
        assertEquals("No account with this e-mail", awaitDialogMessage());
    }
}
