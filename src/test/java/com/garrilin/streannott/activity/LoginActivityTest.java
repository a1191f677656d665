/*
 * Tests the password login screen: field validation, a refused password, the fallback that logs in
 * a user with an operator-provided password, and the login ad's web view together with a token
 * refresh after the screen has been paused and resumed.
 */
package com.garrilin.streannott.activity;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.oauth.OAuth2Config;
import com.garrilin.streannott.oauth.OAuthUtils;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.UrlHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends BackendTestBase {

    /**
     * Set at the start of each test, before login() is used.
     */
    private LoginActivity mScreen;

    /**
     * Types both fields and taps login; results arrive later, so callers wait on a dialog or a
     * started intent.
     */
    private void login(String username, String password) {
        ((EditText) mScreen.findViewById(R.id.login_username)).setText(username);
        ((EditText) mScreen.findViewById(R.id.login_password)).setText(password);
        mScreen.findViewById(R.id.login_login_btn).performClick();
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefusedAndAPasswordTheOperatorProvidedLogsIn() throws Exception {
        launchApp();
        mScreen = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A password of one space fails on the field itself, and no dialog is shown at all.
        login("legacy@example.com", " ");
        assertEquals("Invalid value", ((EditText) mScreen.findViewById(R.id.login_password)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        login("legacy@example.com", "wrong-password");
        assertEquals("Wrong username or password.", awaitDialogMessage());
        // After a refused login the button is enabled again, so the user can retry.
        assertTrue(mScreen.findViewById(R.id.login_login_btn).isEnabled());

        // the fallback moves the password provided for this user into the account, then the login succeeds
        login("legacy@example.com", "provided456");
        assertEquals(MainLayoutActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // The stored user is user-2, the account behind the legacy e-mail, and the stored password
        // is now the provided one.
        assertEquals("user-2", UserDatabaseProvider.provideUserDataSource().getUser().getId());
        assertEquals("provided456", SharedPreferencesHelper.getPassword());
    }

    @Test
    public void theAdPageResizesItsViewAndAfterASwitchToAnotherAppATokenRefreshStillRerunsItsFetch() throws Exception {
        launchApp();
        // The controller is kept so the test can drive the screen's lifecycle later.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        mScreen = controller.get();

        // the login ad's page asks from the web view's bridge thread for another size of its view
        ViewGroup campaign = mScreen.findViewById(R.id.campaignView);
        // Waits until the ad area's first child is a web view whose page bridge named "Android" is
        // registered.
        awaitMain(() -> campaign.getChildAt(0) instanceof WebView && shadowOf((WebView) campaign.getChildAt(0)).getJavascriptInterface("Android") != null);
        LoginActivity.WebAppInterface page = (LoginActivity.WebAppInterface) shadowOf((WebView) campaign.getChildAt(0)).getJavascriptInterface("Android");
        // resize runs on a separate thread, as a page bridge call does; join makes sure the call
        // has returned before the wait.
        Thread bridge = new Thread(() -> page.resize(300, 169));
        bridge.start();
        bridge.join();
        // The new size is awaited rather than checked at once after the thread returns.
        awaitClock(() -> campaign.getWidth() == 300 && campaign.getHeight() == 169);
        // After the resize the ad area keeps RelativeLayout parameters.
        assertTrue(campaign.getLayoutParams() instanceof RelativeLayout.LayoutParams);

        // the user switches to another app and back; then a fetch is answered 401: the token is
        // refreshed and the broadcast names the fetch (the user's) that the screen runs again
        controller.pause().stop().restart().start().resume();
        // A real access token is fetched from the server with the password grant and stored before
        // the refresh is asked for.
        SharedPreferencesHelper.putToken(OAuthUtils.getAccessToken(new OAuth2Config.OAuth2ConfigBuilder("test@example.com", "secret123",
                "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", UrlHandler.getBaseUrl()).grantType("password").build()));
        RetrofitTasks.refreshTokenIfExist("getUserAsync");
        // The user record appears only when the named fetch has run again, and it is the signed-in
        // user-1.
        awaitMain(() -> UserDatabaseProvider.provideUserDataSource().getUser() != null);
        assertEquals("user-1", UserDatabaseProvider.provideUserDataSource().getUser().getId());
    }
}
