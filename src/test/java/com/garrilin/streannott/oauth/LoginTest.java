package com.garrilin.streannott.oauth;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.model.Token;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BackendTestBase {

    private Token mToken;
    private boolean mError;

    private void login(String username, String password) throws InterruptedException {
        new Login(new Login.TokenListener() {
            @Override
            public void tokenResponse(Token token) {
                mToken = token;
            }

            @Override
            public void tokenError() {
                mError = true;
            }
        }).execute(username, password);
        awaitMain(() -> mToken != null || mError);
    }

    @Test
    public void rightPasswordGetsTheServersToken() throws Exception {
        login("test@example.com", "secret123");

        assertFalse(mError);
        assertNotNull(mToken.getAccessToken());
        assertNotNull(mToken.getRefreshToken());
        // the token is one the server issued: it opens an authenticated route
        assertEquals(200, new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.getBaseUrl() + "api/user")
                .header("Authorization", "Bearer " + mToken.getAccessToken()).build()).execute().code());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        login("test@example.com", "wrong-password");

        assertNull(mToken);
    }
}
