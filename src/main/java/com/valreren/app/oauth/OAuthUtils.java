/*
 * Makes blocking HTTP calls over HttpURLConnection: to the OAuth token endpoint, and to protected
 * and public resources. Every call goes through execute, which adds an optional bearer header and
 * form body and returns the status with the body text. getAccessToken builds the form from an
 * OAuth2Config and turns a 200 JSON answer into a Token; any other answer becomes
 * RetrieveAccessTokenException. Protected calls pass through checkAuthorized, and I/O failures are
 * rethrown as ApiException. Only the two public helpers let IOException escape.
 */
package com.valreren.app.oauth;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP side of the OAuth client. Tokens come from POST {site}/oauth/v2/token (form parameters,
 * answer {"access_token","token_type","expires_in","refresh_token"}); protected resources are
 * requested at {site}{resource} with "Authorization: Bearer <token>". A 401 on a protected
 * resource is posted on the bus as NotAuthorizedException; a refused token request is posted as
 * RetrieveAccessTokenException when it ends the session of a signed-in user.
 */
public class OAuthUtils {

	public static final String TOKEN_PATH = "/oauth/v2/token";

	/**
	 * Used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT_MS = 30000;

	/**
	 * Keeps the status next to the body because error answers carry a body too, and getAccessToken
	 * reads its error fields.
	 */
	private static class HttpResult {
		final int code;
		final String body;

		HttpResult(int code, String body) {
			this.code = code;
			this.body = body;
		}
	}

	public static Token getAccessToken(OAuth2Config config) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("grant_type", config.getGrantType()));
		params.add(new BasicNameValuePair("client_id", config.getClientId()));
		params.add(new BasicNameValuePair("client_secret", config.getClientSecret()));
		params.add(new BasicNameValuePair("username", config.getUsername()));
		params.add(new BasicNameValuePair("password", config.getPassword()));
		// global_password is sent only when set.
		if (config.getGlobalPassword() != null) {
			params.add(new BasicNameValuePair("global_password", config.getGlobalPassword()));
		}
		// attendeeId alone decides whether the three other-service fields are sent; they are
		// always added together.
		if (config.getAttendeeId() != null) {
			params.add(new BasicNameValuePair("attendee_id", config.getAttendeeId()));
			params.add(new BasicNameValuePair("external_type", config.getExternalType()));
			params.add(new BasicNameValuePair("hash", config.getHash()));
		}

		HttpResult result;
		try {
			result = execute("POST", config.getSite() + TOKEN_PATH, null, params);
		} catch (IOException e) {
			// A network failure such as a timeout becomes ApiException with the I/O message;
			// nothing is posted on the bus for it.
			throw new ApiException(e.getMessage());
		}

		try {
			JSONObject json = new JSONObject(result.body);
			// Only 200 counts as success. expires_in and access_token are required; a 200 without
			// them raises JSONException and is reported as "HTTP 200". token_type and
			// refresh_token may be missing or null.
			if (result.code == 200) {
				return new Token(json.getLong("expires_in"), optString(json, "token_type"),
						optString(json, "refresh_token"), json.getString("access_token"));
			}
			// error_description is preferred, then error; if both are missing, the message is
			// null.
			String message = optString(json, "error_description");
			throw tokenRefused(message != null ? message : optString(json, "error"));
		} catch (JSONException e) {
			// Reached when the body is not JSON, for example an HTML error page; the message is
			// then just the status, such as "HTTP 502". The RetrieveAccessTokenException thrown
			// above is not a JSONException, so it passes through this handler.
			throw tokenRefused("HTTP " + result.code);
		}
	}

	public static String getProtectedResource(OAuth2Client client, Token token, String resource) {
		try {
			// Only 401 is treated as an error. Every other status, 4xx and 5xx included, returns
			// its body to the caller as the result.
			return checkAuthorized(execute("GET", client.getSite() + resource, token.getAccessToken(), null)).body;
		} catch (IOException e) {
			throw new ApiException(e.getMessage());
		}
	}

	public static String getProtectedPostResource(OAuth2Client client, Token token, String resource, List<NameValuePair> params,
												  ApiTaskListener listener, String progressMessage, String errorMessage) {
		// The progress message is sent before the blocking call starts.
		if (listener != null && progressMessage != null) {
			listener.onProgressMessage(progressMessage);
		}
		try {
			return checkAuthorized(execute("POST", client.getSite() + resource, token.getAccessToken(), params)).body;
		} catch (IOException e) {
			// With an errorMessage, the I/O cause is replaced by that text (passed with true);
			// without one, the exception's own message is used.
			if (errorMessage != null) {
				throw new ApiException(errorMessage, true);
			}
			throw new ApiException(e.getMessage());
		}
	}

	/**
	 * Same request as getProtectedPostResource; the JSON answer comes back as a map (no status
	 * check).
	 */
	public static Map getProtectedPostResource2(OAuth2Client client, Token token, String resource, List<NameValuePair> params,
												ApiTaskListener listener, String progressMessage) {
		// Passing a null errorMessage keeps the raw I/O message. Gson builds nested maps and
		// lists, with JSON numbers as Double.
		String body = getProtectedPostResource(client, token, resource, params, listener, progressMessage, null);
		return new Gson().fromJson(body, Map.class);
	}

	/**
	 * Plain GET without authorisation; the body, or null unless the answer is HTTP 200.
	 */
	public static String getPublicResource(String url) throws IOException {
		HttpResult result = execute("GET", url, null, null);
		return result.code == 200 ? result.body : null;
	}

	/**
	 * Plain form POST without authorisation; the body, or null unless the answer is HTTP 200.
	 */
	public static String postPublicResource(String url, List<NameValuePair> params) throws IOException {
		HttpResult result = execute("POST", url, null, params);
		return result.code == 200 ? result.body : null;
	}

	private static HttpResult checkAuthorized(HttpResult result) {
		// Posting before throwing means bus subscribers are told even when the caller catches the
		// exception.
		if (result.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
			NotAuthorizedException e = new NotAuthorizedException();
			ValrerenApplication.bus.post(e);
			throw e;
		}
		return result;
	}

	private static RetrieveAccessTokenException tokenRefused(String message) {
		RetrieveAccessTokenException e = new RetrieveAccessTokenException(message);
		// Only a signed-in user has a session to lose; a refused sign-in is just an error.
		if (ValrerenContext.getInstance().getApiManager().isUserLogged()) {
			ValrerenApplication.bus.post(e);
		}
		return e;
	}

	private static String optString(JSONObject json, String key) throws JSONException {
		// isNull is true both for a missing key and for JSON null, so either gives null; a
		// non-string value is turned into its string form by getString.
		return json.isNull(key) ? null : json.getString(key);
	}

	private static HttpResult execute(String method, String url, String accessToken, List<NameValuePair> params) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod(method);
			if (accessToken != null) {
				connection.setRequestProperty("Authorization", Token.getAuthorizationHeaderForAccessToken(accessToken));
			}
			if (params != null) {
				// The body is encoded once, up front, so its exact byte length is known for
				// fixed-length streaming mode.
				byte[] body = URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			// Blocks until the status line arrives; a timeout or connection failure throws
			// IOException here.
			int code = connection.getResponseCode();
			// For 400 and above, getInputStream would throw, so the error stream is read instead.
			// It can be null when there is no error body, which gives an empty string.
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			return new HttpResult(code, in == null ? "" : read(in));
		} finally {
			// In finally, so the connection is released whether the call returns or throws.
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// Closed only after a complete read; if reading throws, the connection's disconnect in
		// execute is what releases it.
		in.close();
		// Always decoded as UTF-8, whatever charset the response declares.
		return out.toString("UTF-8");
	}
}
