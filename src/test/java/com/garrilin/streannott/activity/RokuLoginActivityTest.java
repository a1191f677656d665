/*
 * Drives the TV login confirmation screen against the test backend. Each screen is built from a
 * Gson-parsed intent payload and fully set up by Robolectric. The test then reads the device name
 * the screen fills in, taps No or Yes, and reads the resulting snackbar. The first test runs No,
 * then a Yes with a replaced token, then a good Yes, then a reopen. That order matters because
 * each step leaves state the next one relies on: the saved token, or the confirmed request. The
 * second test starts from a launched app with no sign-in.
 */
package com.garrilin.streannott.activity;

import android.widget.TextView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.Token;
import com.garrilin.streannott.model.misc.RokuLoginIntentData;
import com.garrilin.streannott.storage.user.UserDatabase;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RokuLoginActivityTest extends BackendTestBase {

    /** RK4821: a pending TV login of the server's data. */
    private static RokuLoginActivity open() {
        // The payload is parsed from JSON rather than built with setters, so its fields arrive
        // through Gson's mapping as a server answer would.
        RokuLoginIntentData data = new Gson().fromJson("{\"id\": \"RK4821\", \"title\": \"Log in on your TV?\"}", RokuLoginIntentData.class);
        return Robolectric.buildActivity(RokuLoginActivity.class,
                RokuLoginActivity.createIntent(RuntimeEnvironment.getApplication(), data)).setup().get();
    }

    /**
     * Returns the snackbar's text once its text view exists. The Material library's id is used
     * because the snackbar is not part of the screen's own layout.
     */
    private static String awaitSnackbar(RokuLoginActivity roku) throws InterruptedException {
        awaitMain(() -> roku.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) roku.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void noClosesTheScreenAndYesConfirmsTheTvLoginOnce() throws Exception {
        signIn("test@example.com", "secret123");
        RokuLoginActivity roku = open();
        TextView device = roku.findViewById(R.id.roku_login_device_text);
        // The device name arrives asynchronously, so the assertion runs only once the view holds
        // text.
        awaitMain(() -> device.length() > 0);
        assertEquals("Living Room Roku", device.getText().toString());
        roku.findViewById(R.id.roku_login_no_btn).performClick();
        assertTrue(roku.isFinishing());

        // the stored token can't be read back: Yes ends in the error message, whose OK closes the screen
        RokuLoginActivity unreadable = open();
        awaitMain(() -> ((TextView) unreadable.findViewById(R.id.roku_login_device_text)).length() > 0);
        // Keeps the working token so it can be put back once the error case is done; without that,
        // the later Yes would run with the unreadable value.
        Token token = UserDatabaseProvider.provideTokenDataSource().getToken().blockingGet();
        // Replaces the stored "token" entry with a value that can't be read back as a token, which
        // is what drives Yes into the error path.
        UserDatabase.getInstance(RuntimeEnvironment.getApplication()).put("token", "expired");
        unreadable.findViewById(R.id.roku_login_yes_btn).performClick();
        assertEquals("Error", awaitSnackbar(unreadable));
        unreadable.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(unreadable.isFinishing());
        // Restores the saved token, so the next screen's Yes is signed in again.
        UserDatabaseProvider.provideTokenDataSource().insertToken(token);

        RokuLoginActivity again = open();
        awaitMain(() -> again.findViewById(R.id.roku_login_device_text).isShown());
        again.findViewById(R.id.roku_login_yes_btn).performClick();
        assertEquals("Enjoy watching on Living Room Roku", awaitSnackbar(again));

        // the server holds the request as confirmed: it is no longer pending
        assertEquals("Error", awaitSnackbar(open()));
    }

    @Test
    public void aLoggedOutUserIsSentToTheSplashScreen() throws Exception {
        launchApp();

        // Without a signed-in user the screen finishes during setup, and the next started activity
        // is the splash screen.
        assertTrue(open().isFinishing());
        assertEquals(SplashscreenActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
