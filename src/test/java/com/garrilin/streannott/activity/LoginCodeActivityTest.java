/*
 * Covers login by code: one screen asks the server for a six-digit code of the signed-in account,
 * and another screen, opened under a second account, logs in with that code. Tests cover a wrong
 * code, an unreachable token endpoint, and cancelling before the server answers.
 */
package com.garrilin.streannott.activity;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginCodeActivity shows a code of the logged-in account; LoginWithCodeActivity logs another device in with it. */
@RunWith(RobolectricTestRunner.class)
public class LoginCodeActivityTest extends BackendTestBase {

    /**
     * Kept as a controller so the cancel test can pause, stop and destroy the screen itself.
     */
    private ActivityController<LoginWithCodeActivity> mScreen;
    /**
     * Field and button come from the dialog the screen shows during setup, not from the activity
     * layout.
     */
    private EditText mCodeField;
    private View mLoginButton;

    private static String codeOfTheTestUser() throws Exception {
        signIn("test@example.com", "secret123");
        tapSetting("login_code");
        // Settings only records the intent, so the code screen is built from it.
        LoginCodeActivity screen = Robolectric.buildActivity(LoginCodeActivity.class, nextStarted()).setup().get();
        TextView code = screen.findViewById(R.id.login_code_tv);
        // The first tap asks for a code; the text is empty until the answer arrives.
        screen.findViewById(R.id.login_code_progress_wrapper).performClick();
        awaitMain(() -> code.length() > 0);
        // A second tap while the code is valid only shows the code_active toast.
        screen.findViewById(R.id.login_code_progress_wrapper).performClick();
        assertEquals(screen.getString(R.string.code_active), ShadowToast.getTextOfLatestToast());
        return code.getText().toString();
    }

    /** The second user opens "log in with a code" from Settings. */
    private void openCodeLogin() throws Exception {
        // Signing in as the second account replaces the first one's session, so the code is used
        // from another account.
        signIn("legacy@example.com", "oldpass99");
        tapSetting("login_code_new");
        mScreen = Robolectric.buildActivity(LoginWithCodeActivity.class, nextStarted()).setup();
        mCodeField = ShadowDialog.getLatestDialog().findViewById(R.id.login_code);
        mLoginButton = ShadowDialog.getLatestDialog().findViewById(R.id.login_btn);
    }

    @Test
    public void theScreenShowsACodeOfTheServer() throws Exception {
        assertTrue(codeOfTheTestUser().matches("\\d{6}"));
    }

    @Test
    public void aCodeLogsInToTheAccountThatMadeItAndAWrongOneIsRefused() throws Exception {
        String code = codeOfTheTestUser();
        openCodeLogin();

        mCodeField.setText("WRONG1");
        mLoginButton.performClick();
        // The button comes back only when the answer has arrived, so its state marks the end of
        // the request.
        awaitMain(mLoginButton::isEnabled);
        assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());

        mCodeField.setText(code);
        mLoginButton.performClick();
        assertEquals(MainLayoutActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // The login lands on user-1, the account that made the code, not the signed-in legacy
        // account.
        assertEquals("user-1", UserDatabaseProvider.provideUserDataSource().getUser().getId());
    }

    @Test
    public void aRefusedTokenReEnablesTheButtonAndSaysSo() throws Exception {
        String code = codeOfTheTestUser();
        openCodeLogin();
        mCodeField.setText(code);
        // the code is taken, but the token endpoint is out of reach
        System.setProperty("streannott.baseUrl", "http://127.0.0.1:9/");
        // The base URL is restored in finally so later tests reach the test server even if the
        // assertion fails.
        try {
            mLoginButton.performClick();
            assertEquals("Wrong username or password.", awaitDialogMessage());
        } finally {
            System.setProperty("streannott.baseUrl", server.getBaseUrl());
        }
        // After the refused token the button can be pressed again.
        assertTrue(mLoginButton.isEnabled());
    }

    @Test
    public void cancellingBeforeTheServerAnswersClosesTheScreenQuietly() throws Exception {
        openCodeLogin();
        mCodeField.setText("WRONG1");
        mLoginButton.performClick();

        // the user cancels the dialog, which finishes the screen (the answer is queued behind it), and the screen is gone
        ShadowDialog.getLatestDialog().cancel();
        // Main-looper tasks run one at a time until the screen is finishing, so the queued server
        // answer is not delivered first.
        while (!mScreen.get().isFinishing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        mScreen.pause().stop().destroy();

        // Retrofit's call factory is the OkHttp client here; waiting for zero running calls means
        // the request has ended.
        OkHttpClient client = (OkHttpClient) AppController.getInstance().getApiInterfaceRetrofit().callFactory();
        awaitMain(() -> client.dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
        // After the looper is idle, no toast shows that the late answer was dropped for the
        // destroyed screen.
        assertNull(ShadowToast.getLatestToast());
    }
}
