/*
 * The list screens are driven through their options menu, search view, tag dialog and rows, and
 * every test starts from a fresh launch against a stub API server. Results are read back as the
 * names of the laid-out rows, the texts in the window, menu titles, and the server's JSON. Server
 * data is changed or read under a lock on the server object. Notes and favourites are read and
 * written locally through ValrerenContext's managers. The helpers below the tests are public and
 * static so that other test classes can call them.
 */
package com.valreren.app.attendee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valreren.app.AppRun;
import com.valreren.app.R;
import com.valreren.app.activity.AttendeeDetailActivity;
import com.valreren.app.activity.AttendeeListActivity;
import com.valreren.app.activity.MessageCreateActivity;
import com.valreren.app.activity.MyAccountActivity;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.home.NavigationTest;
import com.valreren.app.model.Note;
import com.valreren.stubs.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The attendee list, its filters and sync, attending, the detail, and favourites. */
@RunWith(RobolectricTestRunner.class)
public class AttendeesTest {

    /**
     * The names exactly as the rows show them, accents included.
     */
    private static final String ANA = "Ana Demo", BRUNO = "Bruno Martín", CHLOE = "Chloé Dubois";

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
    public void listIsSearchedSortedAndFilteredByTag() {
        Activity list = open(AppRun.launchApp(), "Attendees");
        assertEquals(AttendeeListActivity.class, list.getClass());
        assertEquals(Arrays.asList(ANA, BRUNO, CHLOE), names(list));
        assertFalse("a guest may not attend", list.findViewById(R.id.bottomActions).isShown());

        // "martin", lower case and without the accent, still finds "Bruno Martín", so the search
        // ignores case and accents.
        search(list, "martin");
        assertEquals(Collections.singletonList(BRUNO), names(list));
        search(list, "Chloé");
        assertEquals(Collections.singletonList(CHLOE), names(list));
        search(list, "");

        // With the company form field present, the entry reads "Sort by Company". The test that
        // removes that field expects "Sort by company" instead.
        assertEquals(Arrays.asList("Sort alphabetically", "Sort by Company", "Signed-in attendees only"), sortTitles(list));
        sort(list, "Sort by Company");
        assertEquals(Arrays.asList(BRUNO, CHLOE, ANA), names(list));
        assertTrue(screen(list).contains("Bolt Devices - CTO"));
        // This option drops Bruno, leaving the two attendees that are signed in.
        sort(list, "Signed-in attendees only");
        assertEquals(Arrays.asList(ANA, CHLOE), names(list));

        // The tag filter is combined with the signed-in option. Bruno is the only attendee tagged
        // "Investor", so the list is empty and shows its empty-state text and icon.
        pickTag(list, "Investor");
        assertEquals(Collections.<String>emptyList(), names(list));
        assertTrue(screen(list).contains("No attendees yet"));
        assertTrue(list.findViewById(R.id.no_items_icon).isShown());
        // Picking the alphabetical sort replaces the signed-in option while the tag filter stays,
        // so Bruno shows up alone.
        sort(list, "Sort alphabetically");
        assertEquals(Collections.singletonList(BRUNO), names(list));
        assertTrue(screen(list).contains("Investor"));
        // "Clear" removes the tag filter, and the full list comes back.
        AppRun.tap(list, "Clear");
        AppRun.follow(list);
        assertEquals(Arrays.asList(ANA, BRUNO, CHLOE), names(list));
    }

    @Test
    public void withoutACompanyFieldTheSortMenuKeepsItsCompanyEntryWhenTheDrawerRebuildsIt() {
        synchronized (server) {
            JsonArray fields = server.app("demo").getAsJsonObject("config").getAsJsonArray("attendee_form_fields");
            // Runs backwards so that removing an element does not skip the one after it. Every
            // field named "company" is removed.
            for (int i = fields.size() - 1; i >= 0; i--) {
                if ("company".equals(fields.get(i).getAsJsonObject().get("field_name").getAsString())) {
                    fields.remove(i);
                }
            }
        }
        Activity list = open(AppRun.launchApp(), "Attendees");
        // Opens and closes the drawer through the home button twice, settling the root layout each
        // time, so the sort menu is checked after the drawer has rebuilt it.
        for (int i = 0; i < 2; i++) {
            list.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            NavigationTest.settle((ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0));
        }
        // Without the company field, the entry keeps its place under the text "Sort by company",
        // and sorting by it gives the same order as before.
        assertEquals(Arrays.asList("Sort alphabetically", "Sort by company", "Signed-in attendees only"), sortTitles(list));
        sort(list, "Sort by company");
        assertEquals(Arrays.asList(BRUNO, CHLOE, ANA), names(list));
    }

    /** The task throttle reads the host's clock, moved here by the test (its package instrumented). */
    @Test
    @Config(instrumentedPackages = "com.valreren.app.backgroundtask")
    public void attendeesAreSyncedFromTheServerAtMostOnceAMinute() {
        Activity home = AppRun.launchApp();
        // The first open after launch syncs from the server, so the new name appears.
        rename("att-2", "Bruno Uno");
        assertTrue(names(open(home, "Attendees")).contains("Bruno Uno"));

        // A second open within the same minute does not sync, so the list still shows the previous
        // name.
        rename("att-2", "Bruno Dos");
        assertTrue(names(open(home, "Attendees")).contains("Bruno Uno"));

        // Advancing the looper's clock by 61 seconds takes it past one minute, so the next open
        // syncs again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(names(open(home, "Attendees")).contains("Bruno Dos"));
    }

    @Test
    public void signedInUserAttendsAndUnattendsTheEvent() {
        Activity list = open(AppRun.signIn(AppRun.launchApp(), "demo@example.com", "secret"), "Attendees");
        // The first child of bottomActions is the attend button. The demo user (att-1) starts as
        // attending.
        View button = ((ViewGroup) list.findViewById(R.id.bottomActions)).getChildAt(0);
        assertEquals(Collections.singletonList("Attending"), AppRun.texts(button));

        button.performClick();
        AppRun.follow(list);
        assertEquals(Collections.singletonList("Attend"), AppRun.texts(button));
        // On the server, att-1's events_to_assist no longer holds "ev-1", and Ana is no longer in
        // the list of attendees.
        assertFalse(attends("att-1"));
        assertEquals(Arrays.asList(BRUNO, CHLOE), names(list));

        button.performClick();
        AppRun.follow(list);
        assertEquals(Collections.singletonList("Attending"), AppRun.texts(button));
        assertTrue(attends("att-1"));
        assertEquals(Arrays.asList(ANA, BRUNO, CHLOE), names(list));
    }

    @Test
    public void detailShowsTheAttendeeAndItsTagKeepsTheSort() {
        Activity list = open(AppRun.signIn(AppRun.launchApp(), "demo@example.com", "secret"), "Attendees");
        // A local note written by the demo user (att-1) about Bruno (att-2); the detail screen
        // lists it.
        Note note = new Note();
        note.id = "note-1";
        note.userAttendeeId = "att-1";
        note.objectId = "att-2";
        note.content = "Ask about badges";
        ValrerenContext.getInstance().getDatabaseManager().getNoteRepository().create(note);
        // The company sort is picked before opening the detail, so the tag link at the end can
        // show that the list opened from it keeps this order.
        sort(list, "Sort by Company");

        Activity detail = open(list, BRUNO);
        assertEquals(AttendeeDetailActivity.class, detail.getClass());
        List<String> texts = screen(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(BRUNO, "Bolt Devices - CTO", "Hardware and coffee.",
                "Investor", "Tech", "Partnership", "Investment", "Hiring", "Send a message", "Ask about badges")));
        // go_profile is hidden because this is another attendee's entry.
        assertFalse(detail.findViewById(R.id.go_profile).isShown());
        assertNotNull(((ImageView) detail.findViewById(R.id.part_info_photo_image1)).getDrawable());
        ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.widget_social_net_icon_list)).getChildAt(0)).getChildAt(0).performClick();
        assertTrue(screen(detail).contains("https://facebook.com/bruno"));

        Activity noteScreen = open(detail, "Ask about badges");
        assertEquals(NoteActivity.class, noteScreen.getClass());
        assertEquals("Ask about badges", ((TextView) noteScreen.findViewById(R.id.note_content)).getText().toString());

        Activity message = open(detail, "Send a message");
        assertEquals(MessageCreateActivity.class, message.getClass());
        ((TextView) message.findViewById(R.id.message_create_text)).setText("See you at the stand");
        message.findViewById(R.id.message_create_send).performClick();
        AppRun.follow(message);
        // The first message stored on the server holds the sender, the recipient and the text.
        JsonObject sent = server.app("demo").getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals(Arrays.asList("att-1", "att-2", "See you at the stand"),
                Arrays.asList(sent.get("from").getAsString(), sent.get("to").getAsString(), sent.get("message").getAsString()));

        Activity tagged = open(detail, "Tech");
        assertEquals(AttendeeListActivity.class, tagged.getClass());
        // Tagged "Tech", Bruno comes before Ana: the company order picked before the detail was
        // opened.
        assertEquals(Arrays.asList(BRUNO, ANA), names(tagged));
        assertTrue(screen(tagged).contains("Tech"));
    }

    @Test
    @Config(qualifiers = "large")
    public void twoPanesShowTheDetailBesideTheList() {
        Activity list = open(AppRun.launchApp(), "Attendees");
        assertTrue(open(list, BRUNO) == list);
        assertTrue(screen(list).containsAll(Arrays.asList(ANA, "Bolt Devices - CTO", "Hardware and coffee.")));
    }

    @Test
    public void ownEntryLinksToTheAccountInsteadOfMessaging() {
        // Ana is the signed-in demo user, so her own entry is opened.
        Activity detail = open(open(AppRun.signIn(AppRun.launchApp(), "demo@example.com", "secret"), "Attendees"), ANA);
        assertFalse(screen(detail).contains("Send a message"));
        detail.findViewById(R.id.go_profile).performClick();
        assertEquals(MyAccountActivity.class, AppRun.follow(detail).getClass());
    }

    @Test
    public void selectionModeAddsAndRemovesFavourites() {
        Activity list = open(AppRun.launchApp(), "Attendees");
        ListView rows = (ListView) list.findViewById(R.id.valreren_list_basic);
        // Calls the long-click listener directly on row 0 (Ana) to enter selection mode; idling
        // the looper lets the action mode show its "1 items" count.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(list).contains("1 items"));
        AppRun.tap(list, CHLOE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(list).contains("2 items"));
        AppRun.tap(list, "Add to favourites");
        AppRun.follow(list);
        // After the action, the selection count is gone; Ana (att-1) and Chloé (att-3) are now
        // favourites.
        assertFalse(screen(list).contains("2 items"));
        assertEquals(new HashSet<>(Arrays.asList("att-1", "att-3")), favourites());

        // Selects Ana again. Removing her leaves only att-3, so only the selected attendee is
        // removed.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.tap(list, "Remove from favourites");
        AppRun.follow(list);
        assertEquals(Collections.singleton("att-3"), favourites());
    }

    /**
     * The favourite ids kept locally under the "attendees" key.
     */
    private static java.util.Set<String> favourites() {
        return ValrerenContext.getInstance().getFavouriteManager().getFavouriteIds("attendees");
    }

    // Helpers for the list screens, shared with the exhibitor tests.

    public static Activity open(Activity from, String text) {
        AppRun.tap(from, text);
        return AppRun.follow(from);
    }

    public static List<String> screen(Activity activity) {
        return AppRun.texts(activity.getWindow().getDecorView());
    }

    /** The names of the rows the list shows. */
    private static List<String> names(Activity list) {
        ListView rows = (ListView) list.findViewById(R.id.valreren_list_basic);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    public static MenuItem menuItem(Activity activity, int id) {
        // Looks the item up in the options menu that the activity shadow recorded; an id that is
        // not there gives null.
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    public static void search(Activity list, String query) {
        ((SearchView) menuItem(list, R.id.menu_search).getActionView()).setQuery(query, false);
        AppRun.follow(list);
    }

    private static List<String> sortTitles(Activity list) {
        List<String> titles = new java.util.ArrayList<>();
        // Reads the titles of the options submenu in menu order.
        for (int i = 0; i < menuItem(list, R.id.options).getSubMenu().size(); i++) {
            titles.add(menuItem(list, R.id.options).getSubMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    private static void sort(Activity list, String title) {
        ((MenuItemImpl) menuItem(list, R.id.options).getSubMenu().getItem(sortTitles(list).indexOf(title))).invoke();
        AppRun.follow(list);
    }

    public static void pickTag(Activity list, String name) {
        android.view.Menu menu = shadowOf(list).getOptionsMenu();
        // Selects every item in the options menu titled "Tags", which opens the tag dialog.
        for (int i = 0; i < menu.size(); i++) {
            if ("Tags".equals(String.valueOf(menu.getItem(i).getTitle()))) {
                list.onOptionsItemSelected(menu.getItem(i));
            }
        }
        // Expects the most recent dialog to be an AppCompat AlertDialog whose list holds the tag
        // entries.
        ListView tags = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            if (name.equals(((TagMenuAdapter.TagMenuAdapterInterface) tags.getAdapter().getItem(i)).getName())) {
                // Clicks every entry whose name matches, passing no view.
                tags.performItemClick(null, i, 0);
            }
        }
        AppRun.follow(list);
    }

    private JsonObject attendee(String id) {
        for (JsonElement e : server.app("demo").getAsJsonArray("attendees")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // An unknown id fails the test with that id as the message.
        throw new AssertionError(id);
    }

    private void rename(String id, String name) {
        synchronized (server) {
            attendee(id).addProperty("name", name);
        }
    }

    private boolean attends(String id) {
        synchronized (server) {
            JsonArray events = attendee(id).getAsJsonArray("events_to_assist");
            // Checks for the quoted id "ev-1" as a substring of the serialized array, which
            // matches the id whether it is stored as a string or inside an object.
            return events.toString().contains("\"ev-1\"");
        }
    }
}
