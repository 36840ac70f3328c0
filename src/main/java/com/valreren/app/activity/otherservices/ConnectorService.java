package com.valreren.app.activity.otherservices;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.oauth.OAuthUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in through the "connector" identity service (apps whose type_login is "connector"). There
 * is no web page: the credentials typed in LoginActivity are posted to the connector's token
 * endpoint, and its user info becomes ResponseLogin.response1 (response2 is the username).
 * The connector is reached under the app's API URL.
 */
public class ConnectorService implements OtherServiceActivity.OtherService {

	private final String username;
	private final String password;

	public ConnectorService(String username, String password) {
		this.username = username;
		this.password = password;
	}

	private String connectorUrl(String path) {
		return ValrerenContext.getInstance().getAppPref().getApiUrl() + "/connector" + path;
	}

	@Override
	public String getLoginUrl() {
		// Credentials go straight to the token endpoint.
		return getAccessTokenUrl();
	}

	@Override
	public boolean isValidRedirectUrl(String url) {
		// No browser step, so no redirect belongs to this service.
		return false;
	}

	@Override
	public String parseRequestToken(String url) {
		return null;
	}

	@Override
	public String getAccessTokenUrl() {
		return connectorUrl("/token");
	}

	@Override
	public String getUserInfoUrl(String token) {
		try {
			return connectorUrl("/me?access_token=" + URLEncoder.encode(token, "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Null when the connector refuses the credentials or cannot be reached.
	 */
	@Override
	public OtherServiceActivity.ResponseLogin login() {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		try {
			String tokenAnswer = OAuthUtils.postPublicResource(getAccessTokenUrl(), params);
			if (tokenAnswer == null) {
				return null;
			}
			String token = new JSONObject(tokenAnswer).getString("access_token");
			String userInfo = OAuthUtils.getPublicResource(getUserInfoUrl(token));
			if (userInfo == null) {
				return null;
			}
			OtherServiceActivity.ResponseLogin responseLogin = new OtherServiceActivity.ResponseLogin();
			responseLogin.response1 = userInfo;
			responseLogin.response2 = username;
			return responseLogin;
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getType() {
		return OtherServiceActivity.TYPE_CONNECTOR;
	}

	@Override
	public String getLoginError() {
		return ValrerenContext.getInstance().getContext().getString(R.string.user_password_invalid);
	}
}
