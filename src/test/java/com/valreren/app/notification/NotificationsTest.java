/*
 * Checks how the app counts and lists notifications from the local ApiServer: the badges on the
 * Notifications and App news tiles, their update on refresh, the event and app-wide lists with
 * unread and read groups, and how opening an entry marks it read. Tests edit the demo app's first
 * event while holding the server's monitor, before launching or between refreshes. A badge is read
 * by finding the tile's label text and climbing to the nearest ancestor that has a click listener.
 * List rows are read after forcing the ListView to create its child views, and read state is
 * checked through the colour filter on each row's status icon.
 */
package com.valreren.app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valreren.app.AppRun;
import com.valreren.app.R;
import com.valreren.app.activity.GlobalNotificationListActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.NotificationListActivity;
import com.valreren.stubs.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Notification checks, the dashboard badges, the event and app-wide lists, read state. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Each date row must fit this pattern: the day is one of two digits, and the time is any
     * two-digit hour and minute.
     */
    private static final String DATE = "June 0[23], 2024 \\d\\d:\\d\\d";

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
    public void updateCheckStoresNewNotificationsAndASecondCheckBringsNone() {
        synchronized (server) {
            // last_check is shifted from Madrid to the event's zone (6 h behind)
            event().addProperty("timezone", "America/New_York");
        }
        Activity home = AppRun.launchApp();
        // Right after launch, the event has two notifications and the app has none. A hidden badge
        // reads as "".
        assertEquals("2", badge(home, "Notifications"));
        assertEquals("", badge(home, "App news"));
        synchronized (server) {
            // sent 50 minutes after the newest stored one
            JsonObject notification = new JsonObject();
            notification.addProperty("id", "n-3");
            notification.addProperty("title", "Lunch is served");
            notification.addProperty("description", "Ground floor.");
            notification.addProperty("date_send", 1717400000L);
            event().getAsJsonArray("notifications").add(notification);
        }

        // The first refresh stores the new event notification and the two app-wide ones.
        home = refresh(home);
        assertEquals("3", badge(home, "Notifications"));
        assertEquals("2", badge(home, "App news"));

        // A second refresh with no server changes must leave both counts unchanged, so nothing is
        // stored twice.
        home = refresh(home);
        assertEquals("3", badge(home, "Notifications"));
        assertEquals("2", badge(home, "App news"));

        Activity global = AppRun.follow(click(tile(home, "App news")));
        assertEquals(GlobalNotificationListActivity.class, global.getClass());
        List<String> rows = rows(global);
        // Each entry shows a title followed by a date. Rows 0, 1 and 3 are therefore the header
        // and the two titles, and row 2 is the first entry's date.
        assertEquals(Arrays.asList("Unread", "Save the date", "Welcome to the Demo Conference app"),
                Arrays.asList(rows.get(0), rows.get(1), rows.get(3)));
    }

    @Test
    public void listGroupsUnreadThenReadAndOpeningOneMarksItRead() {
        Activity home = AppRun.launchApp();
        Activity list = AppRun.follow(click(tile(home, "Notifications")));
        assertEquals(NotificationListActivity.class, list.getClass());
        List<String> rows = rows(list);
        assertEquals(Arrays.asList("Unread", "The keynote starts soon", "Doors open at 8:30"),
                Arrays.asList(rows.get(0), rows.get(1), rows.get(3)));
        assertTrue(rows.get(2).matches(DATE) && rows.get(4).matches(DATE));

        ListView listView = list.findViewById(R.id.h5b_list);
        // Child 0 is the Unread header, child 1 the keynote, and child 2 "Doors open at 8:30".
        // Clicking child 2 opens that notification in a dialog.
        listView.performItemClick(listView.getChildAt(2), 2, 0);
        AppRun.follow(list);
        List<String> shown = AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown.contains("Doors open at 8:30") && shown.contains("Badges at the entrance."));

        // Once read, that entry moves under a Read header. The header becomes child 2 and the
        // entry child 3.
        rows = rows(list);
        assertEquals(Arrays.asList("Unread", "The keynote starts soon", "Read", "Doors open at 8:30"),
                Arrays.asList(rows.get(0), rows.get(1), rows.get(3), rows.get(4)));
        // Unread and read entries differ only in the tint of their status icon.
        assertEquals(tint("#1e88e5"), bullet(listView.getChildAt(1)));
        assertEquals(tint("#888888"), bullet(listView.getChildAt(3)));

        home = AppRun.launch(new Intent(list, HomeActivity.class));
        // The dashboard badge drops from 2 to 1 after one entry is read.
        assertEquals("1", badge(home, "Notifications"));
    }

    private JsonObject event() {
        // The first event of the "demo" app in the server's JSON. Callers hold the server's
        // monitor when they change it.
        return server.app("demo").getAsJsonArray("events").get(0).getAsJsonObject();
    }

    /** Pull to refresh on the dashboard: the event's update check, then the notification checks. */
    private static Activity refresh(Activity home) {
        ((HomeActivity) home).onRefresh();
        return AppRun.follow(home);
    }

    private static List<String> rows(Activity list) {
        ListView listView = list.findViewById(R.id.h5b_list);
        // Makes the ListView create its child views, so both the texts and getChildAt see every
        // row.
        shadowOf(listView).populateItems();
        return AppRun.texts(listView);
    }

    private static ColorFilter bullet(View row) {
        return ((ImageView) row.findViewById(R.id.status)).getColorFilter();
    }

    private static ColorFilter tint(String colour) {
        // The expected filter. Equality with the icon's filter depends on both the colour and the
        // SRC_IN mode.
        return new PorterDuffColorFilter(Color.parseColor(colour), PorterDuff.Mode.SRC_IN);
    }

    private static Activity click(View view) {
        view.performClick();
        // Returns the activity the clicked view belongs to, taken from the view's context.
        return (Activity) view.getContext();
    }

    /**
     * The label must be present in the window. withText returns null when it is not found.
     */
    private static View tile(Activity home, String name) {
        View view = withText(home.getWindow().getDecorView(), name);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String badge(Activity home, String name) {
        TextView badge = tile(home, name).findViewById(R.id.badge);
        // A badge that is not visible reads as "", which is how the test says no count is shown.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /**
     * Depth-first search in child order. Returns the first TextView whose text equals the given
     * string exactly, or null.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
