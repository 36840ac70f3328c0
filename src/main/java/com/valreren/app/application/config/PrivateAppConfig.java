/*
 * Plain holder for the string values returned by the private-config call. AppPreferences keeps one
 * as Config.privateConfig and saves it with the rest of the config through Gson, which reads and
 * writes the fields directly, so renaming a getter or setter leaves the stored JSON unchanged
 * while renaming a field does not.
 */
package com.valreren.app.application.config;

/**
 * Per-app secrets from the private-config call. Field names are the persisted JSON keys.
 */
public class PrivateAppConfig {

	private String APP_NAME;
	private String CLIENT_ID;
	private String CLIENT_SECRET;
	private String FLURRY_API_KEY;
	private String LINKEDIN_CLIENT_ID;
	private String LINKEDIN_CLIENT_SECRET;
	private String GCM_SENDER_ID;

	public String getAPP_NAME() {
		return APP_NAME;
	}

	public void setAPP_NAME(String APP_NAME) {
		this.APP_NAME = APP_NAME;
	}

	/**
	 * Getters use camel-case names while setters keep the field names; two fields have a setter
	 * but no getter here.
	 */
	public String getClientId() {
		return CLIENT_ID;
	}

	public void setCLIENT_ID(String CLIENT_ID) {
		this.CLIENT_ID = CLIENT_ID;
	}

	public String getClientSecret() {
		return CLIENT_SECRET;
	}

	public void setCLIENT_SECRET(String CLIENT_SECRET) {
		this.CLIENT_SECRET = CLIENT_SECRET;
	}

	public void setFLURRY_API_KEY(String FLURRY_API_KEY) {
		this.FLURRY_API_KEY = FLURRY_API_KEY;
	}

	public String getLinkedinClientId() {
		return LINKEDIN_CLIENT_ID;
	}

	public void setLINKEDIN_CLIENT_ID(String LINKEDIN_CLIENT_ID) {
		this.LINKEDIN_CLIENT_ID = LINKEDIN_CLIENT_ID;
	}

	public String getLinkedinClientSecret() {
		return LINKEDIN_CLIENT_SECRET;
	}

	public void setLINKEDIN_CLIENT_SECRET(String LINKEDIN_CLIENT_SECRET) {
		this.LINKEDIN_CLIENT_SECRET = LINKEDIN_CLIENT_SECRET;
	}

	public void setGCM_SENDER_ID(String GCM_SENDER_ID) {
		this.GCM_SENDER_ID = GCM_SENDER_ID;
	}
}
