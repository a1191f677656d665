/*
 * Narrows the config and builder types so that only this config can be passed to
 * OAuthUtils.getExternalProviderAccessToken. That method sends the password value under "code"
 * instead of "password". The private constructor leaves the builder's build as the only way to
 * create one.
 */
package com.garrilin.streannott.oauth;

/**
 * Token request settings for a login through an external provider: the password field carries
 * the provider's authorization code.
 */
public class OAuth2ExternalProviderConfig extends OAuth2Config {

    private OAuth2ExternalProviderConfig(OAuth2ExternalProviderConfigBuilder builder) {
        super(builder);
    }

    public static class OAuth2ExternalProviderConfigBuilder extends OAuth2Config.OAuth2ConfigBuilder {

        public OAuth2ExternalProviderConfigBuilder(String username, String password, String clientId, String clientSecret, String site) {
            super(username, password, clientId, clientSecret, site);
        }

        @Override
        public OAuth2ExternalProviderConfigBuilder grantType(String grantType) {
            // super.grantType returns the base builder type. Returning this instead keeps the
            // subtype, so a chain like grantType(...).build() still yields an
            // OAuth2ExternalProviderConfig.
            super.grantType(grantType);
            return this;
        }

        @Override
        public OAuth2ExternalProviderConfig build() {
            return new OAuth2ExternalProviderConfig(this);
        }
    }
}
