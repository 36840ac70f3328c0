/*
 * Hands out OAuth2 access tokens for API calls and caches one through the ApiManager held by the
 * app-wide ValrerenContext. Each of the three token getters checks the connection and reuses the
 * stored token while it is present and unexpired. Otherwise it builds an OAuth2Config with its own
 * grant type, fetches a new token through OAuthUtils and saves it back. getGlobalAccessToken picks
 * the password grant for a logged-in user, the external-user grant when that user's attendee is
 * external, and client credentials when nobody is logged in.
 */
package com.valreren.app.oauth;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.model.User;

public class OAuth2Client {

	/**
	 * Captured once when the client is built; the first two token getters look the instance up
	 * again instead.
	 */
	protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
	
	private final String clientId, clientSecret, password, site, username, globalPassword;
	
	public OAuth2Client (String username, String password, String clientId, String clientSecret, String site, String globalPassword) {
        this.username = username;
        this.password = password;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.site = site;
        this.globalPassword = globalPassword;
    }

    /**
     * All three getters read the same stored token with no grant argument, so a token saved by any
     * grant is returned here while it is unexpired.
     */
    public Token getAccessToken() {
		ApiManager apiManager = ValrerenContext.getInstance().getApiManager();
		apiManager.checkConnection();
		Token token = apiManager.getToken();

		if (token == null || token.isExpired()) {
			OAuth2Config config = new OAuth2Config.OAuth2ConfigBuilder(username, password, clientId, clientSecret, site, globalPassword).grantType("password").build();
			token = OAuthUtils.getAccessToken(config);
			apiManager.saveToken(token);
		}

		return token;	
	}

	public Token getAccessTokenForExternalUser(User user) {
		ApiManager apiManager = ValrerenContext.getInstance().getApiManager();
		apiManager.checkConnection();
		Token token = apiManager.getToken();

		if (token == null || token.isExpired()) {
			// Along with the client credentials, this grant sends the attendee's id, external type
			// and hash, so user and its attendee must be non-null.
			OAuth2Config config = new OAuth2Config.OAuth2ConfigBuilder("username", "password", clientId, clientSecret, site, globalPassword, user.getAttendee().id, user.getAttendee().getOtherServiceExternalType(), user.getAttendee().getOtherServiceHash()).grantType("http://app.example/grants/other_service").build();
			token = OAuthUtils.getAccessToken(config);
			apiManager.saveToken(token);
		}

		return token;
	}

	public Token getClientCredentialsAccessToken() {
		ApiManager apiManager = valrerenContext.getApiManager();
		apiManager.checkConnection();
		Token token = apiManager.getToken();

		if (token == null || token.isExpired()) {
			OAuth2Config config = new OAuth2Config.OAuth2ConfigBuilder("username", "password", clientId, clientSecret, site, globalPassword).grantType("client_credentials").build();
			token = OAuthUtils.getAccessToken(config);
			apiManager.saveToken(token);
		}

		return token;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public Token getGlobalAccessToken() {
		// Login is checked first, so the user manager's user is dereferenced only when someone is
		// logged in.
		if (valrerenContext.getApiManager().isUserLogged()) {
			if (valrerenContext.getUserManager().getUser().getAttendee().isExternal) {
				return getAccessTokenForExternalUser(valrerenContext.getUserManager().getUser());
			} else {
				return getAccessToken();
			}
		} else {
			return getClientCredentialsAccessToken();
		}
	}

	public String getGlobalPassword() {
		return globalPassword;
	}

	public String getPassword() {
		return password;
	}

	public String getSite() {
		return site;
	}

	public String getUsername() {
		return username;
	}
}
