/*
 * Tests the meetings features against a stub API server started for each test, with each test
 * beginning signed in as the demo user on the dashboard. One test opens the meetings page from the
 * account menu; the other checks the attendee detail's meeting button. detailAnswered holds the
 * server's monitor from a second thread, so the detail screen opens before its answers arrive.
 */
package com.valreren.app.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valreren.app.AppRun;
import com.valreren.app.R;
import com.valreren.app.activity.EmbedBrowserActivity;
import com.valreren.app.activity.MeetingsActivity;
import com.valreren.stubs.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The meetings page, and asking another attendee for a meeting. */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

    private ApiServer server;
    private Activity home;

    @Before
    public void signIn() throws Exception {
        server = AppRun.startServer();
        // home is the dashboard that signIn ends on, and both tests start from it.
        home = AppRun.signIn(AppRun.launchApp(), "demo@example.com", "secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void meetingsEntryLoadsTheAttendeesMeetingsPage() {
        Activity account = MyAccountTest.account(home);
        // Selects the options-menu entry directly; follow then returns the MeetingsActivity it
        // started.
        shadowOf(account).clickMenuItem(R.id.action_manage_meetings);
        Activity meetings = AppRun.follow(account);

        assertEquals(MeetingsActivity.class, meetings.getClass());
        // The URL is the server's base, the app demo, and att-1, which is the signed-in demo
        // attendee.
        assertEquals(base() + "/demo/meetings/att-1",
                shadowOf((WebView) meetings.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void meetingButtonShowsOnceTheInfoAnswersWithTheCountAndAsksForAMeeting() throws Exception {
        AppRun.tap(home, "Attendees");
        Activity list = AppRun.follow(home);

        // no meeting yet with Chloé: the plain label
        Activity chloe = detailAnswered(list, "Chloé Dubois");
        assertEquals("Request a meeting", label(chloe));

        Activity bruno = detailAnswered(list, "Bruno Martín");
        // The label carries the meeting count: one meeting with Bruno gives "(1)", while Chloé's
        // label has no count.
        assertEquals("Manage meetings (1)", label(bruno));
        bruno.findViewById(R.id.go_meetings).performClick();
        Activity browser = AppRun.follow(bruno);
        assertEquals(EmbedBrowserActivity.class, browser.getClass());
        assertEquals(base() + "/demo/meetings/att-1/ask/att-2", browser.getIntent().getStringExtra(EmbedBrowserActivity.EXTRA_URL));
    }

    /**
     * Opens the attendee's detail while the stand-in holds its answers, as a slow network would:
     * the meeting button stays hidden until the meeting info has answered.
     */
    private Activity detailAnswered(Activity list, String name) throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Holds the server's monitor until release or 10 s, so a failed assertion cannot leave it
        // held for longer.
        new Thread(() -> {
            synchronized (server) {
                held.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
        // Waits until the monitor is taken, so the tap below always meets a held server.
        held.await();
        AppRun.tap(list, name);
        Activity detail = AppRun.follow(list);
        View button = detail.findViewById(R.id.go_meetings);
        // INVISIBLE, not GONE, while the meeting info is still outstanding.
        assertEquals(View.INVISIBLE, button.getVisibility());

        release.countDown();
        long deadline = System.currentTimeMillis() + 5000;
        // Polls every 50 ms for up to 5 s, idling the main looper each time so that the answer's
        // UI update can run.
        while (button.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, button.getVisibility());
        return detail;
    }

    private static String label(Activity detail) {
        return ((TextView) detail.findViewById(R.id.go_meetings_text)).getText().toString();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getPort();
    }
}
