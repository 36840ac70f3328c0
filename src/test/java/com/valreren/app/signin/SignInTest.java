/*
 * Robolectric tests that drive the app's sign-in, sign-out and password screens against a local
 * API server. The server comes from AppRun.startServer before each test and is stopped after it.
 * The static helpers of Steps type, click, follow started activities and read the user, alerts and
 * the server's data. Tests change the server's "demo" app config or network state first, then walk
 * the screens and check both the app's state and what the server stored.
 */
package com.valreren.app.signin;

import static com.valreren.app.signin.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.valreren.app.AppRun;
import com.valreren.app.R;
import com.valreren.app.activity.*;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.otherservices.OtherServiceActivity.OtherService;
import com.valreren.app.activity.otherservices.OtherServiceActivity.ResponseLogin;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.DatabaseManager;
import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.stubs.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * A new instance from AppRun.startServer for every test; tests change its config and read its
     * attendees through the Steps helpers.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Whether the terms checkbox on the login screen is checked; the cast assumes the view with
     * this id is a CheckBox.
     */
    private static boolean termsChecked(Activity login) {
        return ((CheckBox) login.findViewById(R.id.accept_terms_button_check)).isChecked();
    }

    /**
     * form() opens the credential form and accepts the terms, so the checkbox must already be
     * checked before the login.
     */
    @Test
    public void passwordSignInAfterTheTermsEndsOnTheDashboard() {
        Activity login = openLogin(AppRun.launchApp());
        assertTrue(shows(login, str(R.string.user_register)));
        assertTrue(termsChecked(form(login)));
        assertEquals(HomeActivity.class, logIn(login, "demo@example.com", "secret").getClass());
        assertTrue(user().getLogged());
        assertEquals("Ana Demo", user().getAttendee().name);
    }

    @Test
    public void theLoginScreensRulesAndErrors() {
        // Makes the app private and requires e-mail validation; the empty LOAD_APP_NAME matters
        // because the steps below expect the launched screen to hold the app code field.
        setConfig(server, "private_app", true);
        setConfig(server, "registration_needs_email_validation", true);
        AppRun.setConfig("com.valreren.app.LOAD_APP_NAME", "");
        Activity code = AppRun.launchApp();
        type(code, R.id.app_code, "DEMO123");
        click(code, R.id.button);
        Activity detail = AppRun.follow(code);
        click(detail, R.id.app_detail_open);
        Activity login = openLogin(AppRun.follow(detail));
        // Opening the credential form and pressing back must return to the login menu, which shows
        // the register text again.
        click(login, R.id.activateLoginButton);
        login.onBackPressed();
        assertTrue(shows(login, str(R.string.user_register)));
        click(login, R.id.activateLoginButton);
        // The terms have not been accepted yet, so the login is stopped by the accept-terms alert
        // before any password check.
        logIn(login, "demo@example.com", "wrong");
        assertEquals(str(R.string.accept_terms_of_use_error), alert());
        // Accepting checks the box. Tapping the box again unchecks it without opening the terms
        // screen, so next() finds no started activity.
        click(login, R.id.accept_terms_button);
        acceptTerms(login);
        click(login, R.id.accept_terms_button);
        assertFalse(termsChecked(login));
        assertNull(next());
        click(login, R.id.accept_terms_button);
        // With the terms accepted again, a wrong password keeps the user on LoginActivity and
        // shows the invalid-password alert.
        assertEquals(LoginActivity.class, logIn(acceptTerms(login), "demo@example.com", "wrong").getClass());
        assertEquals(str(R.string.user_password_invalid), alert());

        // Clearing the active network makes the login fail with the no-connection alert. The saved
        // info is then restored so the later steps reach the server.
        ConnectivityManager network = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        click(login, R.id.loginButton);
        assertEquals(str(R.string.error_no_connection), alert());
        shadowOf(network).setActiveNetworkInfo(online);

        click(login, R.id.forgotPasswordButton);
        // The reset link points at the server's page for the "demo" app on this run's port.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/demo/reset-password", next().getDataString());
        // The resend-activation screen sends for an account that is still pending; it shows the
        // toast and finishes itself.
        click(login, R.id.resetButton);
        Activity resend = AppRun.follow(login);
        type(resend, R.id.resend_activation_email, "pending@example.com");
        click(resend, R.id.resend_activation_send);
        AppRun.follow(resend);
        assertEquals(str(R.string.h5a_activation_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(resend.isFinishing());

        // Two back presses leave the app's login and return to MainActivity in global mode.
        login.onBackPressed();
        login.onBackPressed();
        assertEquals(MainActivity.class, AppRun.follow(login).getClass());
        assertTrue(ValrerenContext.getInstance().isGlobalMode());
    }

    @Test
    public void aGuestSignsInFromAPrivateTileAndLandsOnItsSection() {
        // As a guest the drawer offers login and register. Once signed in through the account
        // tile, the user lands on that tile's section and both entries are gone.
        Activity home = AppRun.launchApp();
        assertTrue(AppRun.drawerNames(home).containsAll(Arrays.asList(str(R.string.login), str(R.string.register))));
        AppRun.tap(home, "My account");
        Activity login = AppRun.follow(home);
        assertEquals(LoginActivity.class, login.getClass());
        Activity account = logIn(form(login), "demo@example.com", "secret");
        assertEquals(MyAccountActivity.class, account.getClass());
        assertTrue(shows(account, "Ana Demo"));
        assertFalse(AppRun.drawerNames(account).contains(str(R.string.login)));
        assertFalse(AppRun.drawerNames(account).contains(str(R.string.register)));
    }

    @Test
    public void connectorSignInUsesTheOtherServiceGrant() {
        // With connector login the reset link points to the connector. The user signs in with a
        // connector username, and the server records the connector id on the matching attendee.
        setConfig(server, "type_login", "connector");
        Activity login = form(openLogin(AppRun.launchApp()));
        click(login, R.id.forgotPasswordButton);
        assertEquals("https://connector.example/reset-password", next().getDataString());
        logIn(login, "carla", "wrong");
        assertEquals(str(R.string.user_password_invalid), alert());
        assertEquals(HomeActivity.class, logIn(login, "carla", "secret").getClass());
        assertEquals("Carla Connector", user().getAttendee().name);
        assertEquals("cn-1", attendee(server, "carla@example.com").getAsJsonObject("other_services").get("connector").getAsString());
    }

    /** Sees what a redirect hands on, in place of the screen's task fragment. */
    public static class Handed extends ApiTaskFragment {
        /**
         * The OtherService last handed over by the activity, or null when it handed none.
         */
        OtherService service;

        /**
         * Only records the service and starts no login, so the test can inspect it.
         */
        @Override
        public void loginOtherService(OtherService otherService) {
            service = otherService;
        }
    }

    /**
     * Swaps the screen's task fragment for a Handed through reflection. It then feeds the
     * WebViewClient the redirect_uri of the last authorization URL plus the query, and checks that
     * the client takes over that URL. The result is null when the screen rejects the redirect.
     */
    private static OtherService redirect(Activity linkedin, String query) throws Exception {
        Handed handed = new Handed();
        // The private field of ValrerenActionBarActivity must keep this name, or getDeclaredField
        // throws.
        Field field = ValrerenActionBarActivity.class.getDeclaredField("apiTaskFragment");
        field.setAccessible(true);
        field.set(linkedin, handed);
        WebView web = linkedin.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, authorization(linkedin).getQueryParameter("redirect_uri") + query));
        return handed.service;
    }

    private static Uri authorization(Activity linkedin) {
        // The URL the WebView last loaded, parsed so its query parameters can be read.
        return Uri.parse(shadowOf((WebView) linkedin.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void linkedInRedirectNeedsItsStateAndACodeThenTheAttendeeSignsInWithTheOtherServiceGrant() throws Exception {
        Activity login = openLogin(AppRun.launchApp());
        // The LinkedIn button opens the terms screen first; returning its result to login yields
        // the LinkedIn screen.
        click(login, R.id.linkedinButton);
        Activity linkedin = acceptTerms(login);
        Uri auth = authorization(linkedin);
        assertTrue(auth.toString().startsWith("https://www.linkedin.com/oauth/v2/authorization?"));
        assertEquals("demo-linkedin-client", auth.getQueryParameter("client_id"));
        WebView web = linkedin.findViewById(R.id.webView);
        // URLs other than the redirect return false, so the WebView is left to handle them itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.linkedin.com/help"));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        // A wrong state hands over nothing and finishes the screen.
        assertNull(redirect(linkedin, "?state=other&code=c1"));
        assertTrue(linkedin.isFinishing());
        // A new screen from the same intent. Its state is read again from its own authorization
        // URL rather than reused.
        linkedin = AppRun.launch(linkedin.getIntent());
        // The right state without a code is rejected the same way.
        assertNull(redirect(linkedin, "?state=" + authorization(linkedin).getQueryParameter("state")));
        assertTrue(linkedin.isFinishing());

        linkedin = AppRun.launch(linkedin.getIntent());
        // Kept before redirect() replaces the field, so the real task fragment can run the login
        // below.
        ApiTaskFragment tasks = ((ValrerenActionBarActivity) linkedin).getApiTaskFragment();
        OtherService service = redirect(linkedin, "?code=c1&state=" + authorization(linkedin).getQueryParameter("state"));
        // The code from the redirect must be carried in the access token URL.
        assertEquals("c1", Uri.parse(service.getAccessTokenUrl()).getQueryParameter("code"));

        // LinkedIn is not rebuilt: its answers for Chloé's member id stand in for its calls.
        ResponseLogin answers = new ResponseLogin();
        answers.response1 = "{\"id\":\"li-chloe\",\"firstName\":{\"localized\":{\"en_US\":\"Chloé\"}},\"lastName\":{\"localized\":{\"en_US\":\"Dubois\"}}}";
        answers.response2 = "{\"elements\":[{\"handle~\":{\"emailAddress\":\"chloe@example.com\"}}]}";
        // Proxy: "login" returns the canned LinkedIn answers and every other method is delegated
        // to the captured service. The real fragment then completes the sign-in against the local
        // server.
        tasks.loginOtherService((OtherService) Proxy.newProxyInstance(OtherService.class.getClassLoader(), new Class<?>[]{OtherService.class},
                (proxy, method, args) -> method.getName().equals("login") ? answers : method.invoke(service, args)));
        AppRun.follow(linkedin);
        assertTrue(linkedin.isFinishing());
        // Returning the LinkedIn screen's result to login must end on the dashboard.
        assertEquals(HomeActivity.class, AppRun.returnResult(login, linkedin).getClass());
        assertTrue(user().getAttendee().isExternal);
        assertEquals("Chloé Dubois", user().getAttendee().name);
    }

    @Test
    public void anAttendeeWhoMustChangeThePasswordIsSentToChangeIt() {
        // This attendee must change the password. Relaunching the app opens the change screen
        // again, so the requirement outlives the launch.
        assertEquals(ForceChangePassword.class, AppRun.signIn(AppRun.launchApp(), "bruno@example.com", "secret2").getClass());
        Activity change = AppRun.launchApp();
        assertEquals(ForceChangePassword.class, change.getClass());
        type(change, R.id.change_password_new, "fresh-pass");
        type(change, R.id.change_password_repeat, "fresh-pass");
        click(change, R.id.change_password_save);
        assertEquals(HomeActivity.class, AppRun.follow(change).getClass());
        // The server stored the new password.
        assertEquals("fresh-pass", attendee(server, "bruno@example.com").get("password").getAsString());
    }

    /** Ana, signed in with a message thread, logs out from her account screen: back on the splash with nothing of hers left. */
    private String signOut(boolean online) throws Exception {
        Activity home = AppRun.signIn(AppRun.launchApp(), "demo@example.com", "secret");
        DatabaseManager db = ValrerenContext.getInstance().getDatabaseManager();
        // A local thread and message are seeded so the test can check that logging out deletes
        // them.
        db.getMessageThreadRepository().create(new MessageThread() {{ id = "th-1"; }});
        db.getMessageRepository().create(new Message() {{ id = "msg-1"; threadId = "th-1"; }});
        // Read before logging out, because the token is cleared afterwards; the callers ask the
        // server about it.
        String token = ValrerenContext.getInstance().getApiManager().getToken().getAccessToken();
        AppRun.tap(home, "My account");
        Activity account = AppRun.follow(home);
        // Only the account screen loses its network, just before the logout.
        if (!online) {
            shadowOf((ConnectivityManager) account.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        shadowOf(account).clickMenuItem(R.id.action_logout);
        // Idles the main looper in 50 ms steps, at most 200 times (about 10 seconds), until the
        // logout starts an activity.
        for (int i = 0; i < 200 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(user().getLogged());
        assertNull(ValrerenContext.getInstance().getApiManager().getToken());
        assertEquals(0, db.getMessageThreadRepository().getDao().countOf());
        assertEquals(0, db.getMessageRepository().getDao().countOf());
        return token;
    }

    /**
     * POSTs to the profile route with the token as bearer and returns the HTTP status; 401 means
     * the server no longer accepts the token.
     */
    private int serverAnswers(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/demo/api/attendee/profile").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + token);
        return c.getResponseCode();
    }

    /**
     * Online, the logout reaches the server, so the old token is refused with 401.
     */
    @Test
    public void signingOutOnlineAlsoEndsTheSessionOnTheServer() throws Exception {
        assertEquals(401, serverAnswers(signOut(true)));
    }

    /**
     * Offline, the user is cleared locally without reaching the server, so the old token still
     * gets 200.
     */
    @Test
    public void signingOutOfflineClearsTheUserAtOnce() throws Exception {
        assertEquals(200, serverAnswers(signOut(false)));
    }
}
