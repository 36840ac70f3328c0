/*
 * Drives the agenda section against a stub API server that is started before each test and stopped
 * after it. Each test taps its way through the screens by their visible text and then checks the
 * activity classes, view visibility and the texts on screen. Before launching the app, a test can
 * change the server's JSON while holding a lock on the server object. The tests cover the list,
 * the detail and stream screens, a two-pane layout on a wide-screen configuration, and a signed-in
 * user posting to an item's comment wall, reusing the helpers in CommentWallTest.
 */
package com.valreren.app.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valreren.app.AppRun;
import com.valreren.app.R;
import com.valreren.app.activity.AgendaDetailActivity;
import com.valreren.app.activity.AgendaListActivity;
import com.valreren.app.activity.CommentsWallActivity;
import com.valreren.app.next.app.section.agenda.StreamActivity;
import com.valreren.stubs.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /**
     * Assigned before each test and stopped after it; tests read its port and edit its JSON
     * through it.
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
     * Package-private so CommentWallTest can reuse it. It returns whatever activity AppRun.follow
     * gives after the tap; in the two-pane test that is still the list itself.
     */
    static Activity tap(Activity activity, String text) {
        AppRun.tap(activity, text);
        return AppRun.follow(activity);
    }

    /**
     * Reads from the window's decor view, the root of everything the activity shows.
     */
    private static List<String> texts(Activity activity) {
        return AppRun.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void agendaListDetailAndStream() {
        // Edits the server's data while holding the lock on the server object; the comment wall
        // helpers read and write that data under the same lock.
        synchronized (server) {
            // Gives the third agenda item (index 2) of the first event stream html. The list shows
            // the Workshop third, and this html has no iframe, which the last part of the test
            // relies on.
            server.app("demo").getAsJsonArray("events").get(0).getAsJsonObject().getAsJsonArray("agenda_items")
                    .get(2).getAsJsonObject().addProperty("stream_html", "<p>Streamed from two o'clock.</p>");
        }
        Activity list = tap(AppRun.launchApp(), "Agenda");
        assertEquals(AgendaListActivity.class, list.getClass());
        String listed = texts(list).toString();
        // The list texts are flattened in view order: each row gives its title, time range, room,
        // day and month. The assertion pins that order for the first two rows and the start of the
        // third.
        assertTrue(listed, listed.contains("Opening keynote, 09:00 - 10:00, Hall A, 3, JUN, Live panel, 11:00 - 12:00, Hall B, 3, JUN, Workshop"));

        // Comments are for signed-in users; the keynote has no stream.
        Activity keynote = tap(list, "Opening keynote");
        assertEquals(AgendaDetailActivity.class, keynote.getClass());
        assertEquals(View.GONE, keynote.findViewById(R.id.comments_container).getVisibility());
        assertEquals(View.GONE, keynote.findViewById(R.id.h5b_agenda_stream).getVisibility());

        // The same list activity is tapped again rather than navigating back from the keynote; it
        // is still created, because the detail screen was only started on top of it.
        Activity panel = tap(list, "Live panel");
        assertTrue(texts(panel).containsAll(Arrays.asList("Live panel", "Monday 3 June, 11:00 - 12:00", "Hall B")));
        assertTrue(((TextView) panel.findViewById(R.id.h5b_agenda_description)).getText().toString().startsWith("Panel on the future of events"));
        // The stream control is found by id rather than by text, so it is clicked directly and
        // then followed by hand instead of through tap.
        panel.findViewById(R.id.h5b_agenda_stream).performClick();
        Activity stream = AppRun.follow(panel);
        assertEquals(StreamActivity.class, stream.getClass());
        WebView webView = stream.findViewById(R.id.web_view);
        // The stream page is a file on the stub server, so the expected url is built from the
        // server's port.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/stream.html", shadowOf(webView).getLastLoadedUrl());

        // Recreated, as on rotation, the player keeps JavaScript and its clients.
        webView = AppRun.controller(stream).recreate().get().findViewById(R.id.web_view);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(webView).getWebChromeClient());

        // A stream html without an iframe opens an empty player.
        Activity workshop = tap(list, "Workshop");
        workshop.findViewById(R.id.h5b_agenda_stream).performClick();
        stream = AppRun.follow(workshop);
        assertEquals(StreamActivity.class, stream.getClass());
        // A stream html without an iframe loads no url at all, so getLastLoadedUrl stays null
        // rather than pointing to a blank page.
        assertNull(shadowOf((WebView) stream.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "sw768dp-w1024dp-h768dp")
    public void twoPanesShowTheTappedItemBesideTheList() {
        Activity list = tap(tap(AppRun.launchApp(), "Agenda"), "Workshop");
        assertEquals(AgendaListActivity.class, list.getClass());
        // "16:00 - 18:00" is the Workshop's time, and it is looked for only inside the detail
        // pane.
        assertTrue(AppRun.texts(list.findViewById(R.id.detail_fragment)).contains("Monday 3 June, 16:00 - 18:00"));
    }

    @Test
    public void signedInUserOpensTheWallOfAnItemThatAllowsComments() {
        Activity home = AppRun.signIn(AppRun.launchApp(), "demo@example.com", "secret");
        Activity list = tap(home, "Agenda");
        // Even for a signed-in user, the Live panel keeps its comments hidden, so whether comments
        // are shown depends on the item as well as the user.
        assertEquals(View.GONE, tap(list, "Live panel").findViewById(R.id.comments_container).getVisibility());

        Activity wall = tap(tap(list, "Opening keynote"), "Comments wall");
        assertEquals(CommentsWallActivity.class, wall.getClass());
        assertEquals(Arrays.asList("Inspiring keynote"), CommentWallTest.bodies(wall));

        // send types into the wall's input and taps send. Afterwards the new comment comes before
        // the older one, so the wall lists newest first.
        wall = CommentWallTest.send(wall, "Great start");
        assertEquals(Arrays.asList("Great start", "Inspiring keynote"), CommentWallTest.bodies(wall));
        // The stored comment carries agenda_id "ag-1", which links it to the keynote it was posted
        // from.
        assertEquals("ag-1", CommentWallTest.stored(server, "Great start").get("agenda_id").getAsString());
    }
}
