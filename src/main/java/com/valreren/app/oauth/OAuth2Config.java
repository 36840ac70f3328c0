/*
 * Holds, immutably, the form values for one token request, filled through a nested builder. The
 * six-argument builder constructor sets the credentials every grant uses. The nine-argument one
 * also sets the attendee id, external type and hash, which OAuthUtils.getAccessToken sends only
 * when the attendee id is not null. grantType stays null unless grantType() is called before
 * build().
 */
package com.valreren.app.oauth;

/**
 * Parameters of one token request; built with OAuth2ConfigBuilder.
 */
public class OAuth2Config {

	private final String username, password, clientId, clientSecret, site, globalPassword;
	private final String attendeeId, externalType, hash;
	private final String grantType;

	/**
	 * Private, so instances come only from OAuth2ConfigBuilder.build(), which copies the builder's
	 * fields as they stand at that moment.
	 */
	private OAuth2Config(OAuth2ConfigBuilder builder) {
		this.username = builder.username;
		this.password = builder.password;
		this.clientId = builder.clientId;
		this.clientSecret = builder.clientSecret;
		this.site = builder.site;
		this.globalPassword = builder.globalPassword;
		this.attendeeId = builder.attendeeId;
		this.externalType = builder.externalType;
		this.hash = builder.hash;
		this.grantType = builder.grantType;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getSite() {
		return site;
	}

	public String getGlobalPassword() {
		return globalPassword;
	}

	public String getAttendeeId() {
		return attendeeId;
	}

	public String getExternalType() {
		return externalType;
	}

	public String getHash() {
		return hash;
	}

	public String getGrantType() {
		return grantType;
	}

	public static class OAuth2ConfigBuilder {

		private final String username, password, clientId, clientSecret, site, globalPassword;
		/**
		 * Not final because the six-argument constructor leaves them null.
		 */
		private String attendeeId, externalType, hash;
		private String grantType;

		public OAuth2ConfigBuilder(String username, String password, String clientId, String clientSecret, String site, String globalPassword) {
			this.username = username;
			this.password = password;
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			this.site = site;
			this.globalPassword = globalPassword;
		}

		/**
		 * For the other-service grant: the attendee, the service it signed in with and the hash of
		 * its id on that service.
		 */
		public OAuth2ConfigBuilder(String username, String password, String clientId, String clientSecret, String site, String globalPassword,
								   String attendeeId, String externalType, String hash) {
			// Delegates the shared credentials to the six-argument constructor, then fills the
			// three other-service fields.
			this(username, password, clientId, clientSecret, site, globalPassword);
			this.attendeeId = attendeeId;
			this.externalType = externalType;
			this.hash = hash;
		}

		/**
		 * Returns the builder so the call can be chained before build(); calling it again replaces
		 * the earlier value.
		 */
		public OAuth2ConfigBuilder grantType(String grantType) {
			this.grantType = grantType;
			return this;
		}

		/**
		 * Each call makes a new config, so later changes to the builder do not affect configs
		 * already built.
		 */
		public OAuth2Config build() {
			return new OAuth2Config(this);
		}
	}
}
