/*
 * Checks that an API call through the app's API interface sends the app name, platform, OS
 * version, device id and app version headers, each read back from the last request the inherited
 * test server received.
 */
package com.garrilin.streannott.background.retrofit;

import android.os.Build;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.util.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HeadersInterceptorTest extends BackendTestBase {

    @Test
    public void apiCallsCarryTheAppAndDeviceHeaders() throws Exception {
        AppController app = AppController.getInstance();

        // The login-code call is made with null arguments and is expected to be rejected with 401;
        // a rejected call still carries its headers, so no sign-in is needed first.
        int code = app.getApiInterface().getLoginCode(null, null).execute().code();

        assertEquals(401, code);
        assertEquals("Streannott", server.lastRequestHeader("x-app-name"));
        assertEquals("android", server.lastRequestHeader("x-app-platform"));
        assertEquals(Build.VERSION.RELEASE, server.lastRequestHeader("x-os-version"));
        // Device id and app version are compared with the app's own helper values, not fixed
        // strings, so the check holds on any device profile.
        assertEquals(Helper.getMacAdress(app), server.lastRequestHeader("x-device-id"));
        assertEquals(Helper.getApplicationVersion(app), server.lastRequestHeader("x-app-version"));
    }
}
