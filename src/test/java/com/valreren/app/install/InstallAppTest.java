/*
 * Covers first start and restart of the app against a local ApiServer: launching with a configured
 * app name, entering an app code, opening while offline, multi-event apps with event lists and
 * event codes, and refused token requests. Tests change the server's app config while holding its
 * monitor, or set manifest config through AppRun, before launching. They then follow the started
 * activities with AppRun.follow and check classes, toasts, dialogs and view texts. Two tests wait
 * in real time, using Thread.sleep and a polling loop, while idling the main looper, so that timed
 * and background work can finish. Helpers enter codes, click the first row of a list, and peek at
 * the next started intent without removing it.
 */
package com.valreren.app.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.valreren.app.AppRun;
import com.valreren.app.R;
import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.AppDetailActivity;
import com.valreren.app.activity.AppListActivity;
import com.valreren.app.activity.EnterCodeEventActivity;
import com.valreren.app.activity.EventUpdateActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.MainActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.oauth.Token;
import com.valreren.stubs.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Installing and opening the app, from the launcher against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstallAppTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server per test, so config changes made by setAppConfig do not carry over.
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void namedAppIsDownloadedInstalledAndOpensOnTheDashboardThenStartsStraightFromTheSplash() throws Exception {
        // The first launch downloads the configured app and must land on the dashboard with the
        // app marked as installed.
        Activity home = AppRun.launchApp();
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(ValrerenContext.getInstance().getAppPref().config.installed);
        assertTrue(texts(home).contains("Attendees"));

        // Second start: no download, MainActivity hands over to the splash at once.
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        // The intent is only peeked, so follow on the next line can still build the splash from
        // it.
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(HomeActivity.class, AppRun.follow(main).getClass());

        // Left and back within its one-second wait, the splash still opens one dashboard.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().resume();
        // Waits 2.5 s of real time, which is longer than the splash's wait, and then idles the
        // main looper so the posted start runs.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the dashboard intent from the queue. The assertNull that
        // follows therefore proves that exactly one dashboard was started, not two.
        assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void knownAppCodeShowsTheAppWhichOpensOnTheDashboard() {
        // With an empty app name, launching stops at the app-code form (MainActivity) instead of
        // downloading an app.
        AppRun.setConfig("com.valreren.app.LOAD_APP_NAME", "");
        Activity form = AppRun.launchApp();
        assertEquals(MainActivity.class, form.getClass());
        // Covered by a dialog: paused and resumed without being stopped.
        AppRun.controller(form).pause().resume();

        Activity detail = enterCode(form, "DEMO123");
        assertEquals(AppDetailActivity.class, detail.getClass());
        assertTrue(texts(detail).contains("Demo Conference"));

        // Opening the app from its detail screen installs it and shows its dashboard.
        detail.findViewById(R.id.app_detail_open).performClick();
        Activity home = AppRun.follow(detail);
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(texts(home).contains("Attendees"));
    }

    @Test
    public void unknownAppCodeIsToldAndAnEmptyOneDoesNothing() {
        AppRun.setConfig("com.valreren.app.LOAD_APP_NAME", "");
        Activity form = AppRun.launchApp();

        // An empty code starts nothing and shows no toast. follow returns the form itself.
        assertEquals(form, enterCode(form, ""));
        assertNull(ShadowToast.getLatestToast());
        assertNull(nextStarted());

        // An unknown code shows a toast and also starts nothing.
        assertEquals(form, enterCode(form, "NOPE"));
        assertEquals("Incorrect app code", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void offlineAnInstalledAppOpensFromItsStoredConfigsAndAnotherIsToldThenTheAppListShows() {
        AppRun.launchApp();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the server stopped, the app can only use what it stored
        // during the launch above.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.stop();

        // An app whose configs were never downloaded, opened as AppDetailActivity opens one.
        Activity main = AppRun.launch(launcher().putExtra("load_app", "other"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection", shadowOf(alert).getMessage().toString());
        // Confirming the alert leads to the list of installed apps.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity list = AppRun.follow(main);
        assertEquals(AppListActivity.class, list.getClass());

        ListView apps = list.findViewById(R.id.plain_list);
        // Exactly one row is expected: the demo app installed by the launch at the start of this
        // test.
        assertEquals(1, apps.getAdapter().getCount());
        clickFirst(apps);
        Activity home = AppRun.follow(list);
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(texts(home).contains("Attendees"));
    }

    @Test
    public void multiEventSplashListsTheEventsAndOpeningOneSyncsItToTheDashboard() throws Exception {
        // The multievent flag must be set before launch so the downloaded config contains it.
        setAppConfig("multievent", true);
        Activity all = AppRun.launchApp();
        assertEquals(AllEventsActivity.class, all.getClass());
        Activity home = openFirstEvent(all);
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(texts(home).contains("Attendees"));

        // With an event downloaded, the splash goes to the user's events; opening it again
        // brings one dashboard, not one more for each earlier update screen.
        Activity mine = AppRun.launchApp();
        assertEquals(MyEventsActivity.class, mine.getClass());
        clickFirst(mine.findViewById(R.id.plain_list));
        // The update screen is built from the intent the row click queued, which also removes that
        // intent from the queue.
        Activity update = Robolectric.buildActivity(EventUpdateActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Polls for at most 30 s of real time, idling the main looper every 20 ms, until the
        // update screen finishes. If it times out, the loop stops and the assertion below fails.
        for (long end = System.nanoTime() + 30_000_000_000L; !update.isFinishing() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Removes the dashboard intent. assertNull then confirms that the update run queued no
        // second dashboard.
        assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(nextStarted());

        // Left with Back before its sync ends (the stand-in answers after), the update screen opens
        // nothing when it does.
        clickFirst(mine.findViewById(R.id.plain_list));
        // The update screen is created and destroyed entirely while this test holds the server's
        // monitor, the same monitor the tests take to edit the server's JSON.
        synchronized (server) {
            Robolectric.buildActivity(EventUpdateActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().pause().stop().destroy();
        }
        // follow returning mine shows that nothing was started after the update screen was
        // destroyed.
        assertEquals(mine, AppRun.follow(mine));
    }

    @Test
    public void multiEventAppAskingForACodeOpensTheEventOfTheCode() {
        setAppConfig("multievent", true);
        // With both flags set, the launch opens the event-code screen.
        setAppConfig("ask_for_event_code_on_launch", true);
        Activity enter = AppRun.launchApp();
        assertEquals(EnterCodeEventActivity.class, enter.getClass());

        ((EditText) enter.findViewById(R.id.event_code)).setText("WRONG");
        enter.findViewById(R.id.event_code_open).performClick();
        // A wrong code starts nothing and shows an alert with this message.
        assertEquals(enter, AppRun.follow(enter));
        assertEquals("No event has this code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) enter.findViewById(R.id.event_code)).setText("DEMO2024");
        enter.findViewById(R.id.event_code_open).performClick();
        Activity home = AppRun.follow(enter);
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(texts(home).contains("Attendees"));
    }

    @Test
    public void theAppsTokenRequestsAreRefusedForAWrongPasswordOrToken() {
        AppRun.launchApp();
        ValrerenContext context = ValrerenContext.getInstance();
        ApiManager api = context.getApiManager();
        // The stored token is removed first, so the request below runs with these credentials.
        api.deleteToken();
        try {
            api.getClient("demo@example.com", "wrong", null).getAccessToken();
            fail("a wrong password gave a token");
        } catch (RetrieveAccessTokenException e) {
            // The server's error text reaches the caller as the message of the exception.
            assertEquals("Invalid username and password combination.", e.getMessage());
        }
        // A token built locally, whose access value the server never issued. A POST with it must
        // throw NotAuthorizedException.
        Token unknown = new Token(3600L, "bearer", null, "not-issued");
        try {
            unknown.postResource(api.getClient(), unknown, "/api/event/", context.getBasicData(null));
            fail("an unknown token was accepted");
        } catch (NotAuthorizedException expected) {
            // the app ends the session on it
        }
    }

    /**
     * Returns whatever follow yields after the button press. When nothing was started, that is the
     * form itself, which the code tests rely on.
     */
    private static Activity enterCode(Activity form, String code) {
        ((EditText) form.findViewById(R.id.app_code)).setText(code);
        form.findViewById(R.id.button).performClick();
        return AppRun.follow(form);
    }

    private static Activity openFirstEvent(Activity events) {
        clickFirst(events.findViewById(R.id.plain_list));
        return AppRun.follow(events);
    }

    private static void clickFirst(ListView list) {
        // Clicks position 0 using a freshly built row view, so it works even before the list has
        // laid out its children.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    private void setAppConfig(String key, boolean value) {
        synchronized (server) {
            server.app("demo").getAsJsonObject("config").addProperty(key, value);
        }
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /**
     * Peeks without removing the intent. Returns null when nothing is queued.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /**
     * Collects the texts of every view in the activity's window.
     */
    private static java.util.List<String> texts(Activity activity) {
        return AppRun.texts(activity.getWindow().getDecorView());
    }
}
