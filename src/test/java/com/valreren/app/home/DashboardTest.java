/*
 * Checks the home dashboard under Robolectric against a stub API server. It covers tile layout in
 * rows of three, badges, icons, logo, theme colours and the sponsor strip, then how changes to the
 * server's JSON reach the screen through pull-to-refresh, the attend prompt and the background
 * update check. Tests that change data lock the server and either edit before launching or, after
 * launching, make the app fetch again. Helpers find the demo event and its sections in the JSON by
 * key, and read tiles back from the sections_list table as rows of name texts. event, find, rows
 * and tile are package-visible for use by other tests.
 */
package com.valreren.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.valreren.app.AppRun;
import com.valreren.app.R;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.NewCommentsEvent;
import com.valreren.app.service.CheckUpdatesBackgroundService;
import com.valreren.app.ui.widget.CustomSwipeToRefresh;
import com.valreren.stubs.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The dashboard of the installed demo event. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void dashboardShowsTilesInRowsWithBadgeSponsorsLogoAndThemeColours() {
        Activity home = AppRun.launchApp();

        // Tiles fill rows of three in section order: fourteen tiles give four full rows and a
        // fifth with two.
        assertEquals(Arrays.asList(
                Arrays.asList("Agenda", "Attendees", "Exhibitors"),
                Arrays.asList("Speakers", "News", "Notifications"),
                Arrays.asList("App news", "Wall", "Meetings"),
                Arrays.asList("My account", "Maps", "Info"),
                Arrays.asList("Sponsors", "Social media")), rows(home));
        // badge returns an empty string for a hidden badge, so Agenda has no badge while
        // Notifications shows 2.
        assertEquals("2", badge(home, "Notifications"));
        assertEquals("", badge(home, "Agenda"));
        ImageView agendaIcon = tile(home, "Agenda").findViewById(R.id.image);
        // The icon is identified by the drawable resource it was created from, not by comparing
        // pixels.
        assertEquals(R.drawable.ic_menu_item_dashboard_agenda, shadowOf(agendaIcon.getDrawable()).getCreatedFromResId());
        assertNotNull(((ImageView) home.findViewById(R.id.logo)).getDrawable());
        assertEquals(Color.parseColor("#212121"), ((TextView) tile(home, "Agenda").findViewById(R.id.name)).getCurrentTextColor());
        assertEquals(Color.parseColor("#f5f5f5"), ((ColorDrawable) home.findViewById(R.id.scrollView).getBackground()).getColor());

        View sponsors = home.findViewById(R.id.sponsors_list);
        assertEquals(View.VISIBLE, sponsors.getVisibility());
        // The sponsor list's first child holds one view per sponsor, told apart by content
        // description; the demo data has two sponsors.
        ViewGroup strip = (ViewGroup) ((ViewGroup) sponsors).getChildAt(0);
        assertEquals("Gold Bank", strip.getChildAt(0).getContentDescription());
        assertEquals(2, strip.getChildCount());
    }

    @Test
    public void lastRowShownWhenTheLastSectionIsSkippedAndNoSponsorStripWithoutSponsors() {
        synchronized (server) {
            JsonObject event = event();
            // Moving Agenda to position 20 and adding a home section at 30 puts both last. The
            // home section gets no tile, so Agenda closes the fifth row after Social media, and
            // the empty sponsors array must hide the strip.
            section(event, "Agenda").addProperty("position", 20);
            JsonObject home = new JsonObject();
            home.addProperty("id", "s-home");
            home.addProperty("type", "home");
            home.addProperty("position", 30);
            home.addProperty("name", "Home");
            home.addProperty("icon", "icon_type_home");
            event.getAsJsonArray("sections").add(home);
            event.add("sponsors", new JsonArray());
        }
        Activity home = AppRun.launchApp();

        List<List<String>> rows = rows(home);
        assertEquals(5, rows.size());
        assertEquals(Arrays.asList("Social media", "Agenda"), rows.get(4));
        assertEquals(View.GONE, home.findViewById(R.id.sponsors_list).getVisibility());
    }

    @Test
    public void pullToRefreshChecksTheServerStopsTheSpinnerAndRefreshesBadges() {
        Activity home = AppRun.launchApp();
        synchronized (server) {
            JsonObject event = event();
            JsonObject notification = new JsonObject();
            notification.addProperty("id", "n-new");
            notification.addProperty("title", "Lunch is served");
            notification.addProperty("description", "Hall B.");
            // date_send is given in whole seconds since the epoch, taken at the current time.
            notification.addProperty("date_send", System.currentTimeMillis() / 1000);
            event.getAsJsonArray("notifications").add(notification);
        }
        CustomSwipeToRefresh swipe = home.findViewById(R.id.swipe_container);
        // The spinner is switched on by hand and onRefresh is called directly, in place of a swipe
        // gesture. Afterwards the spinner must be off and the badge must count the added
        // notification as the third.
        swipe.setRefreshing(true);
        ((HomeActivity) home).onRefresh();
        AppRun.follow(home);

        assertFalse(swipe.isRefreshing());
        assertEquals("3", badge(home, "Notifications"));
        // The Wall badge follows the bus: the count is stored in the context, then
        // NewCommentsEvent is posted, and the badge reads 4 with no follow in between.
        ValrerenContext.getInstance().setNbUnreadComments(4);
        ValrerenApplication.bus.post(new NewCommentsEvent(4));
        assertEquals("4", badge(home, "Wall"));
    }

    @Test
    public void signedInUserWhoDoesNotAttendIsAskedOnceAndAttends() {
        JsonObject ana;
        synchronized (server) {
            // ana is kept so the same JSON object can be checked after the app registers
            // attendance. An empty events_to_assist means the attendee attends no event.
            ana = find(server.app("demo").getAsJsonArray("attendees"), "id", "att-1");
            ana.add("events_to_assist", new JsonArray());
        }
        Activity home = AppRun.signIn(AppRun.launchApp(), "demo@example.com", "secret");

        assertEquals(HomeActivity.class, home.getClass());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.ask_attend_to_event), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.follow(home);
        assertEquals(home.getString(R.string.attendee_registered_event_success), ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            // Read under the lock: the server's own object must now list ev-1.
            assertTrue(ana.getAsJsonArray("events_to_assist").contains(new JsonPrimitive("ev-1")));
        }
        // A second launch must go straight home. shownAlerts counts every dialog shown during the
        // test, so exactly one prompt proves it was asked only once.
        assertEquals(HomeActivity.class, AppRun.launchApp().getClass());
        assertEquals(1, shownAlerts(home.getString(R.string.ask_attend_to_event)));
    }

    @Test
    public void noUpdatePromptWhenTheStoreHasNoUpdate() {
        Activity home = AppRun.launchApp();
        AppRun.launchApp();
        // Two launches and no update alert in either.
        assertEquals(0, shownAlerts(home.getString(R.string.there_is_a_new_version_available_message)));
    }

    @Test
    public void dashboardStartsTheUpdateCheckServiceOnceAndItChecksTheEvent() {
        Activity home = AppRun.launchApp();
        // getNextStartedService consumes the started intent, so a null after the second launch
        // means the service was not started again.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CheckUpdatesBackgroundService.class.getName(), service.getComponent().getClassName());
        AppRun.launchApp();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        synchronized (server) {
            JsonObject event = event();
            // A higher version plus a renamed Info section gives the update check something new to
            // fetch.
            event.addProperty("version", event.get("version").getAsInt() + 1);
            section(event, "Info").addProperty("name", "Venue info");
        }
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and its start command is run with flags 0 and start id 1.
        Robolectric.buildService(CheckUpdatesBackgroundService.class, service).create().startCommand(0, 1);
        AppRun.follow(home);
        // The tile is opened by its old name; the screen it opens must show the new name.
        tile(home, "Info").performClick();
        Activity info = AppRun.follow(home);
        assertTrue(AppRun.texts(info.getWindow().getDecorView()).contains("Venue info"));
    }

    private static int shownAlerts(String message) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only framework AlertDialogs are counted; an androidx AlertDialog is a different
            // class and is skipped. String.valueOf turns a missing message into "null", so such
            // alerts do not match.
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                count++;
            }
        }
        return count;
    }

    private JsonObject event() {
        return event(server);
    }

    /**
     * Static so other tests can reach the event with id ev-1 in the demo app's events.
     */
    static JsonObject event(ApiServer server) {
        return find(server.app("demo").getAsJsonArray("events"), "id", "ev-1");
    }

    private static JsonObject section(JsonObject event, String name) {
        return find(event.getAsJsonArray("sections"), "name", name);
    }

    /**
     * Linear search returning the first object whose key holds value as a string, or null. Every
     * element must be an object that has key, or getAsJsonObject or getAsString throws.
     */
    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (value.equals(element.getAsJsonObject().get(key).getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The tile names of the dashboard, row by row. */
    static List<List<String>> rows(Activity home) {
        // Each child of sections_list is a row, and each child of a row is a tile whose name view
        // gives the text.
        ViewGroup table = home.findViewById(R.id.sections_list);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            List<String> names = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) {
                names.add(((TextView) row.getChildAt(j).findViewById(R.id.name)).getText().toString());
            }
            rows.add(names);
        }
        return rows;
    }

    static View tile(Activity home, String name) {
        ViewGroup table = home.findViewById(R.id.sections_list);
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (name.equals(((TextView) row.getChildAt(j).findViewById(R.id.name)).getText().toString())) {
                    return row.getChildAt(j);
                }
            }
        }
        // Throws instead of returning null, so the failure names the missing tile.
        throw new AssertionError("no tile " + name);
    }

    private static String badge(Activity home, String name) {
        TextView badge = tile(home, name).findViewById(R.id.badge);
        // A badge that is not VISIBLE reads as an empty string, whatever text it still holds.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }
}
