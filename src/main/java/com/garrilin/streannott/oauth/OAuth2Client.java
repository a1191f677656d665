/*
 * Stores one set of credentials and a site, and builds a fresh config on each request, which
 * OAuthUtils sends. getAccessToken uses the password grant; getAccessTokenForExternalProvider
 * passes the same fields with the authorization_code grant.
 */
package com.garrilin.streannott.oauth;

import com.garrilin.streannott.model.Token;

/**
 * OAuth2 main client class, manages access token retrieval.
 */
public class OAuth2Client {

	private final String username;
	private final String password;
	private final String clientId;
	private final String clientSecret;  
	private final String site;
	
	public OAuth2Client(String username, String password, String clientId, String clientSecret,
			String site) {

		this.username = username;
		this.password = password;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.site = site;
	}
 
	/**
	 * A new config is built on each call, so repeated calls issue separate token requests.
	 */
	public Token getAccessToken()
	{
		OAuth2Config config = 
				new OAuth2Config.OAuth2ConfigBuilder(this.username, this.password, this.clientId, this.clientSecret, this.site)
					.grantType("password").build();
		
		return OAuthUtils.getAccessToken(config);
	}
	
	/**
	 * Reuses the same constructor fields for the external-provider builder, with grant type
	 * "authorization_code".
	 */
	public Token getAccessTokenForExternalProvider()
	{
		OAuth2ExternalProviderConfig config = 
				new OAuth2ExternalProviderConfig.OAuth2ExternalProviderConfigBuilder(
						this.username, this.password, this.clientId, this.clientSecret, this.site)
					.grantType("authorization_code").build();
		
		return OAuthUtils.getExternalProviderAccessToken(config);
	}
}
