/*
 * Immutable settings for one OAuth2 token request: the user's credentials, the client id and
 * secret, the server base URL and the grant type. A builder fills them. Its constructor takes the
 * five fixed values, and grantType may replace the default "password" grant before build copies
 * everything into the config. OAuthUtils turns these values into the form it posts to the site's
 * oauth/token endpoint.
 */
package com.garrilin.streannott.oauth;

/**
 * Settings of one OAuth2 token request (password grant unless the builder sets another).
 */
public class OAuth2Config {

    private final String mUsername;
    private final String mPassword;
    private final String mClientId;
    private final String mClientSecret;
    private final String mSite;
    private final String mGrantType;

    /**
     * Package-private, so code outside this package gets a config only through a builder's build.
     * Values are copied at this point, so a later grantType call on the same builder does not
     * change a config already built.
     */
    OAuth2Config(OAuth2ConfigBuilder builder) {
        mUsername = builder.mUsername;
        mPassword = builder.mPassword;
        mClientId = builder.mClientId;
        mClientSecret = builder.mClientSecret;
        mSite = builder.mSite;
        mGrantType = builder.mGrantType;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    /**
     * Base URL of the OAuth server, ending with "/".
     */
    public String getSite() {
        return mSite;
    }

    public String getGrantType() {
        return mGrantType;
    }

    public static class OAuth2ConfigBuilder {

        private final String mUsername;
        private final String mPassword;
        private final String mClientId;
        private final String mClientSecret;
        private final String mSite;
        /**
         * The default, used when grantType is never called.
         */
        private String mGrantType = "password";

        public OAuth2ConfigBuilder(String username, String password, String clientId, String clientSecret, String site) {
            mUsername = username;
            mPassword = password;
            mClientId = clientId;
            mClientSecret = clientSecret;
            mSite = site;
        }

        /**
         * Returns the builder itself so calls can chain. When grantType is called more than once,
         * the last value before build wins.
         */
        public OAuth2ConfigBuilder grantType(String grantType) {
            mGrantType = grantType;
            return this;
        }

        public OAuth2Config build() {
            return new OAuth2Config(this);
        }
    }
}
