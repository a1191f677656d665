package com.garrilin.streannott.oauth;

import com.garrilin.streannott.model.Token;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Performs OAuth2 token requests (blocking; call off the main thread).
 */
public class OAuthUtils {

    /**
     * One shared client, so every token call reuses the same connection pool.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * Requests a token with the config's grant, sending the password as "password".
     *
     * @throws IllegalStateException when the request fails or the server refuses the credentials
     */
    public static Token getAccessToken(OAuth2Config config) {
        return requestToken(config, "password");
    }

    /**
     * Requests a token with the config's grant, sending the password as the authorization "code".
     *
     * @throws IllegalStateException when the request fails or the server refuses the code
     */
    public static Token getExternalProviderAccessToken(OAuth2ExternalProviderConfig config) {
        return requestToken(config, "code");
    }

    private static Token requestToken(OAuth2Config config, String passwordField) {
        // Form-encoded body. The two grants differ only in the name of the field that carries the
        // password.
        FormBody body = new FormBody.Builder()
                .add("grant_type", config.getGrantType())
                .add("username", config.getUsername())
                .add(passwordField, config.getPassword())
                .add("client_id", config.getClientId())
                .add("client_secret", config.getClientSecret())
                .build();
        // The site must end with "/", because "oauth/token" is appended without a separator.
        Request request = new Request.Builder()
                .url(config.getSite() + "oauth/token")
                .post(body)
                .build();
        // try-with-resources closes the response, releasing its connection, on every path,
        // including the throws below.
        try (Response response = sClient.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            // A non-2xx reply and a missing body both become IllegalStateException carrying the
            // HTTP status code.
            if (!response.isSuccessful() || responseBody == null) {
                throw new IllegalStateException("Token request failed: HTTP " + response.code());
            }
            // Reads the body as Token JSON. Fields the reply lacks keep their Java defaults.
            return new Gson().fromJson(responseBody.charStream(), Token.class);
        } catch (IOException e) {
            // Network failures are wrapped, so callers handle a single unchecked exception type
            // for every failure.
            throw new IllegalStateException("Token request failed", e);
        }
    }
}
