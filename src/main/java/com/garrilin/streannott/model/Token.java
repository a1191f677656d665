package com.garrilin.streannott.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** OAuth2 token answer of {@code oauth/token}; also stored as JSON in prefs and the user DB. */
public class Token implements Serializable {

    /**
     * Gson maps the snake_case JSON names to these fields, so changing the annotations breaks
     * parsing of stored tokens.
     */
    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
