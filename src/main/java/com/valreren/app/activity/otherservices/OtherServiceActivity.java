/*
 * Runs an OAuth 2.0 authorization-code login in a WebView, choosing the service implementation
 * from the intent's type extra; only the linkedin type yields one. The WebView opens the service's
 * authorization page and intercepts any navigation whose host matches the configured redirect.
 * parseRequestToken then checks the state and stores the code, and the service object is handed to
 * apiTaskFragment.loginOtherService. LinkedinService.login trades that stored code for an access
 * token, then fetches the profile and the email address as raw JSON. parseRequestToken must
 * therefore run before getAccessTokenUrl or login. A LoginOtherServiceEvent arriving while the
 * listener is registered closes the activity with RESULT_OK.
 */
package com.valreren.app.activity.otherservices;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.LoginOtherServiceEvent;
import com.valreren.app.utils.UITools;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class OtherServiceActivity extends ValrerenActionBarActivity {

    public static final String TYPE_LINKEDIN = "linkedin";
    public static final String TYPE_CONNECTOR = "connector";
    /**
     * Key of the intent extra holding the service type; onCreate reads it through getExtras(), so
     * callers must supply extras.
     */
    public static final String ARG_TYPE = "com.valreren.app.activity.otherservices.OtherServiceActivity.ARG_TYPE";

    private OtherService otherService;
    private WebView webView;
    private String type;
    /**
     * A single listener instance, registered with the event bus on each onResume.
     */
    private LoginListener listener = new LoginListener();

    //Other services interfaces

    public interface OtherService {
        /**
         * Implementations supply the first page to load, decide which URLs are intercepted, and
         * return null from parseRequestToken to abort the login.
         */
        String getLoginUrl();
        boolean isValidRedirectUrl(String url);
        String parseRequestToken(String url);
        String getAccessTokenUrl();
        String getUserInfoUrl(String token);
        ResponseLogin login();
        String getType();
        String getLoginError();
    }

    /**
     * Raw response bodies; LinkedinService puts the profile JSON in response1 and the email JSON
     * in response2.
     */
    public static class ResponseLogin {
        public String response1;
        public String response2;
    }

    //Utils Methods

    private OtherService getObjectService(String type) {
        // A null type throws NullPointerException here; any value other than linkedin, including
        // connector, yields null.
        if (type.equals(TYPE_LINKEDIN)) {
            return new LinkedinService();
        }
        return null;
    }


    //Activity methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_service);

        //Intent values
        type = getIntent().getExtras().getString(ARG_TYPE);

        //View
        webView = findViewById(R.id.webView);

        //Object of service (only linkedin is supported)
        otherService = getObjectService(type);
        // With no service, nothing is loaded and the activity stays open on an empty WebView.
        if (otherService == null) {
            return;
        }

        //Set webview
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the redirect page itself;
                // returning false lets every other page load normally.
                if (otherService.isValidRedirectUrl(url)) {
                    // Null means a state mismatch or no code; finishing without setResult leaves
                    // the default RESULT_CANCELED for the caller.
                    if (otherService.parseRequestToken(url) == null) {
                        OtherServiceActivity.this.finish();
                    }
                    else {
                        // The service now holds the code, which its login call needs.
                        apiTaskFragment.loginOtherService(otherService);
                    }
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(otherService.getLoginUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        register(listener);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object data, ApiException e) {
        // Errors not flagged with mustAlertUser are ignored, and the activity stays open.
        if (e.mustAlertUser()) {
            UITools.alertUser(this, e.getMessage(), true, null, null);
        }
    }


    //Listeners

    private class LoginListener {
        @Subscribe
        public void onLoginOtherServiceEvent(LoginOtherServiceEvent e) {
            e.getOtherService();
            // Success is reported with no data attached to the result.
            setResult(RESULT_OK);
            finish();
        }
    }


    //Class for Linkedin Login

    private class LinkedinService implements OtherService {
        private String redirectUri = valrerenContext.getConfigString("com.valreren.app.LINKEDIN_URL_REDIRECT");
        private String clientId = valrerenContext.getPrivateAppConfig().getLinkedinClientId();
        private String clientSecret = valrerenContext.getPrivateAppConfig().getLinkedinClientSecret();
        /**
         * Holds 130 random bits written in base 32, so at most 26 characters, since each digit
         * carries 5 bits. It is made once per service instance, so the value sent in the login URL
         * is the one checked on redirect.
         */
        private final String state = new BigInteger(130, new SecureRandom()).toString(32);

        /**
         * Written by parseRequestToken and read by getAccessTokenUrl.
         */
        private String code;
        private String finalResponse;

        @Override
        public String getType() {
            return TYPE_LINKEDIN;
        }

        @Override
        public String getLoginError() {
            return getString(R.string.linkedin_login_error);
        }

        @Override
        public String getLoginUrl() {
            // The scope asks for the lite profile and the email address, with the space encoded as
            // %20; login later reads both.
            return "https://www.linkedin.com/oauth/v2/authorization"
                    + "?response_type=code"
                    + "&client_id=" + clientId
                    + "&redirect_uri=" + redirectUri
                    + "&state=" + state + "&scope=r_liteprofile%20r_emailaddress";
        }

        @Override
        public boolean isValidRedirectUrl(String url) {
            try {
                return getDomainName(redirectUri).equals(getDomainName(url));
            } catch (URISyntaxException e) {
                return false;
            }
        }

        @Override
        public String parseRequestToken(String url) {
            Uri uri = Uri.parse(url);
            // A missing or different state is rejected, and code is cleared so that an earlier
            // code cannot be reused.
            if (!state.equals(uri.getQueryParameter("state"))) {
                code = null;
                return null;
            }
            code = uri.getQueryParameter("code");
            return code;
        }

        @Override
        public String getAccessTokenUrl() {
            List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("grant_type", "authorization_code"));
            params.add(new BasicNameValuePair("code", code));
            params.add(new BasicNameValuePair("redirect_uri", redirectUri));
            params.add(new BasicNameValuePair("client_id", clientId));
            params.add(new BasicNameValuePair("client_secret", clientSecret));
            // URLEncodedUtils.format percent-encodes each value and joins the pairs with &.
            return "https://www.linkedin.com/oauth/v2/accessToken?" + URLEncodedUtils.format(params, "utf-8");
        }

        @Override
        public String getUserInfoUrl(String token) {
            List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("oauth2_access_token", token));
            // The token travels as the oauth2_access_token query parameter; the projection asks
            // for id, names and profile-picture streams.
            return "https://api.linkedin.com/v2/me?projection=(id,firstName,lastName,profilePicture(displayImage~:playableStreams))&" + URLEncodedUtils.format(params, "utf-8");
        }

        public String getDomainName(String url) throws URISyntaxException {
            URI uri = new URI(url);
            String domain = uri.getHost();
            // getHost() returns null for URLs without a host, such as mailto: or about:blank.
            return domain != null && domain.startsWith("www.") ? domain.substring(4) : domain;
        }

        @Override
        public ResponseLogin login() {

            Gson gson = new Gson();
            // The token-exchange parameters travel in the query string of this POST; no body is
            // set.
            HttpPost httpPostToken = new HttpPost(getAccessTokenUrl());
            httpPostToken.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            //First consultation
            HttpClient httpClientAccess = new DefaultHttpClient();
            HttpResponse httpResponseAccess;
            String responseAccess = "";
            Map<String, Object> mapAccess;
            try {
                httpResponseAccess = httpClientAccess.execute(httpPostToken);
                HttpEntity respEntity = httpResponseAccess.getEntity();
                responseAccess = EntityUtils.toString(respEntity, HTTP.UTF_8);
                // Gson parses into an untyped Map, so access_token is cast to String below.
                mapAccess = gson.fromJson(responseAccess, Map.class);

                String token = (String) mapAccess.get("access_token");
                // An error reply without access_token skips both profile requests and ends in the
                // null return.
                if (token != null) {

                    //Second consultation
                    String url = getUserInfoUrl(token);
                    HttpGet httpGetInfo = new HttpGet(url);
                    HttpClient httpClientUserInfo = new DefaultHttpClient();
                    HttpResponse httpResponseUserInfo = httpClientUserInfo.execute(httpGetInfo);
                    HttpEntity entity = httpResponseUserInfo.getEntity();
                    String result = EntityUtils.toString(entity, HTTP.UTF_8);
                    ResponseLogin responseLogin = new ResponseLogin();
                    responseLogin.response1 = result;

                    //Third consultation: email address
                    List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("oauth2_access_token", token));
                    // The email address comes from a separate endpoint, queried with the same
                    // token.
                    String emailUrl = "https://api.linkedin.com/v2/emailAddress?q=members&projection=(elements*(handle~))&" + URLEncodedUtils.format(params, "utf-8");

                    HttpGet httpGetEmail = new HttpGet(emailUrl);
                    HttpClient httpClientEmail = new DefaultHttpClient();
                    HttpResponse httpResponseEmail = httpClientEmail.execute(httpGetEmail);
                    HttpEntity entityEmail = httpResponseEmail.getEntity();
                    String resultEmail = EntityUtils.toString(entityEmail, HTTP.UTF_8);
                    responseLogin.response2 = resultEmail;
                    return responseLogin;
                }
            } catch (Exception e) {
                // request failed: no login response
            }
            // Null covers both a missing token and a thrown exception.
            return null;
        }
    }
}
