/*
 * Fetches an OAuth token off the main thread with the password grant, then reports the result to a
 * listener and to analytics. execute must receive the username and then the password.
 * doInBackground turns every failure, including too few arguments, into null. onPostExecute runs
 * on the main thread and calls tokenResponse or tokenError, then logs LoginSuccess or LoginError
 * tagged "SkipLogin" or "Email" from the stored skip flag.
 */
package com.garrilin.streannott.oauth;

import android.os.AsyncTask;

import com.garrilin.streannott.analytics.FacebookAnalytics;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.model.Token;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.UrlHandler;

public class Login extends AsyncTask<String, Void, Token> {

    private TokenListener listener;

    public Login(TokenListener tokenListener) {
        this.listener = tokenListener;
    }

    @Override
    protected Token doInBackground(String... params) {

        try {
            // The first argument is the username and the second is the password; the client ID,
            // secret and base URL are fixed here.
            OAuth2Client clientBearerWithParams = new OAuth2Client(params[0], params[1], "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", UrlHandler.getBaseUrl());
            return clientBearerWithParams.getAccessToken();
        } catch (Exception e) {
            // Logging and returning null sends every failure to tokenError, so callers see no
            // exception.
            Logger.logError("error getting token: ", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Token token) {
        if (token != null) {
            // The listener is called before analytics, so it acts on the token even if analytics
            // logging later throws.
            listener.tokenResponse(token);

            String loginMethod = SharedPreferencesHelper.getLoggedWithSkip() ? "SkipLogin" : "Email";
            new FirebaseAnalyticsBundleBuilder()
                    .appendLoginType(loginMethod)
                    .buildAndSend("LoginSuccess");
            FacebookAnalytics.logCompletedRegistrationEvent(loginMethod);

        } else {
            listener.tokenError();
            String loginMethod = SharedPreferencesHelper.getLoggedWithSkip() ? "SkipLogin" : "Email";
            new FirebaseAnalyticsBundleBuilder()
                    .appendLoginType(loginMethod)
                    .buildAndSend("LoginError");
        }
        super.onPostExecute(token);
    }

    /**
     * Exactly one of the two methods is called per execution, on the main thread.
     */
    public interface TokenListener{
        void tokenResponse(Token token);
        void tokenError();
    }

}
