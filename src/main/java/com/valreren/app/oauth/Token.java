/*
 * Holds an OAuth2 token with an absolute expiry and wraps the OAuthUtils calls that fetch or post
 * protected resources with it. Tokens come either from the constructor, which turns a lifetime in
 * seconds into an epoch-millisecond expiry, or from create, which reads JSON through Gson.
 * serialize writes the same fields back, including expiresAt. postResource also parses the reply's
 * status object and turns a non-200 code or unreadable JSON into an ApiException.
 */
package com.valreren.app.oauth;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Token {

	private final Long expiresAt, expiresIn;
	private final String tokenType, refreshToken, accessToken;

	public Token (Long expiresIn, String tokenType, String refreshToken, String accessToken) {
		this.expiresIn = expiresIn;
		this.tokenType = tokenType;
		this.refreshToken = refreshToken;
		this.accessToken = accessToken;
		// expiresIn is unboxed, so it must be non-null. A value of 3600 gives an expiry 3,600,000
		// ms after construction.
		this.expiresAt = expiresIn * 1000 + System.currentTimeMillis();
	}

	/**
	 * Gson sets fields by name and does not run this class's constructor, so expiresAt comes from
	 * the JSON. Text made by serialize therefore keeps the original expiry.
	 */
	public static Token create(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, Token.class);
	}

	/**
	 * Builds an Authorization header value in bearer form from a raw token string.
	 */
	public static String getAuthorizationHeaderForAccessToken(String accessToken) {
		return "Bearer " + accessToken;
	}
	
	/**
	 * Always throws, and the ApiException carries the message and the showError flag.
	 */
	private void throwErrorByCode(Integer code, String message, Boolean showError) throws ApiException {
		throw new ApiException(message, showError);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Long getExpiresAt() {
		return expiresAt;
	}

	public Long getExpiresIn() {
		return expiresIn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getResource(OAuth2Client oauth2Client, Token accessToken, String resource) {
		return OAuthUtils.getProtectedResource(oauth2Client, accessToken, resource);
	}

	public String getTokenType() {
		return tokenType;
	}

	/**
	 * Counts as expired from the moment the millisecond expiresAt is reached, with no grace
	 * margin.
	 */
	public boolean isExpired() {
		return System.currentTimeMillis() >= this.getExpiresAt();
	}
	
	public String postResource(OAuth2Client oauth2Client, Token accessToken, String resource, List<NameValuePair> postParams) {
		// Passes a null listener, null progress message and null error message to the full
		// overload.
		return this.postResource(oauth2Client, accessToken, resource, postParams, null, null, null);
	}

	public Map postResource2(OAuth2Client oauth2Client, Token accessToken, String resource, List<NameValuePair> postParams) {
		return this.postResource2(oauth2Client, accessToken, resource, postParams, null, null);
	}

	// Throws ApiException when the response status code is not 200
	@SneakyThrows
	public String postResource(OAuth2Client oauth2Client, Token accessToken, String resource, List<NameValuePair> postParams, ApiTaskListener apiTaskListener, String progressDialogMessage, String errorMessage) {
		// @SneakyThrows lets the checked ApiException leave without a throws clause, so callers
		// are not forced to catch it.
		String responseString = OAuthUtils.getProtectedPostResource(oauth2Client, accessToken, resource, postParams, apiTaskListener, progressDialogMessage, errorMessage);
		try {
			// Expects a reply shaped like {"status":{"code":..,"message":..}}. A missing status or
			// code, or text that is not JSON, raises JSONException, which is reported as
			// ApiException below.
			JSONObject jsonObject = new JSONObject(responseString);
			JSONObject status = (JSONObject) jsonObject.get("status");
			Integer responseCode = (Integer) status.get("code");
			if (responseCode != 200) {
				String message = JSONObject.NULL.equals(status.get("message")) ? null : (String) status.get("message");
				String defaultMessage = "error";
				Boolean showMessage = false;
				// A missing "message" makes get throw a JSONException before this check is
				// reached; a JSON null message is taken as none.
				if (message == null) {
					message = defaultMessage;
				} else {
					showMessage = true;
				}
				// For example, code 404 with a null message throws ApiException("error", false),
				// and code 401 with "Expired" throws ApiException("Expired", true). This exception
				// is not a JSONException, so it passes the catch unchanged.
				throwErrorByCode(responseCode, message, showMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ApiException("error al procesar la respuesta");
		}
		// On success the raw reply text is returned, not the parsed object.
		return responseString;
	}

	public Map postResource2(OAuth2Client oauth2Client, Token accessToken, String resource, List<NameValuePair> postParams, ApiTaskListener apiTaskListener, String progressDialogMessage) {
		// Unlike postResource, no status check happens here; whatever OAuthUtils returns is passed
		// on.
		return OAuthUtils.getProtectedPostResource2(oauth2Client, accessToken, resource, postParams, apiTaskListener, progressDialogMessage);
	}

	public String serialize() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
