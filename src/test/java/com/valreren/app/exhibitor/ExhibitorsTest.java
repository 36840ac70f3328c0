/*
 * Checks the exhibitor screens under Robolectric against a stub API server: the plain list with
 * text search and tag filter, the category screen leading to per-category lists, the detail screen
 * and its links, and the two-pane layout on large screens. Navigation, search and tag picking use
 * static helpers from AttendeesTest, while names and tagMenu read back what a list and its tag
 * dialog show. With the demo data as served, the Exhibitors tile opens the category screen. The
 * first test therefore strips group_in_categories from every section before launch to reach the
 * plain list.
 */
package com.valreren.app.exhibitor;

import static com.valreren.app.attendee.AttendeesTest.open;
import static com.valreren.app.attendee.AttendeesTest.pickTag;
import static com.valreren.app.attendee.AttendeesTest.screen;
import static com.valreren.app.attendee.AttendeesTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.valreren.app.AppRun;
import com.valreren.app.R;
import com.valreren.app.activity.ExhibitorDetailActivity;
import com.valreren.app.activity.ExhibitorsListActivity;
import com.valreren.app.activity.GroupInCategoriesActivity;
import com.valreren.app.activity.MapsDetailActivity;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Note;
import com.valreren.stubs.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The exhibitor list with its search, tag and category filters, and the detail. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

    /**
     * The demo exhibitors' display names, in the order the lists show them.
     */
    private static final String ACME = "Acme Software", BOLT = "Bolt Devices", CLOUDY = "Cloudy Labs";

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
    public void ungroupedListIsSearchedAndFilteredByAnyExhibitorTagAlsoFromADetail() {
        synchronized (server) {
            // Stripping the flag from every section avoids having to locate the exhibitor section;
            // remove on a section without the key changes nothing.
            for (JsonElement section : server.app("demo").getAsJsonArray("events").get(0).getAsJsonObject().getAsJsonArray("sections")) {
                section.getAsJsonObject().remove("group_in_categories");
            }
        }
        Activity list = open(AppRun.launchApp(), "Exhibitors");
        assertEquals(ExhibitorsListActivity.class, list.getClass());
        assertEquals(Arrays.asList(ACME, BOLT, CLOUDY), names(list));

        // Search is not case-sensitive here: "bolt" finds Bolt Devices. Searching the empty string
        // brings back all three before the tag checks.
        search(list, "bolt");
        assertEquals(Arrays.asList(BOLT), names(list));
        search(list, "");

        assertEquals(Arrays.asList("Cloud", "IoT", "Tech"), tagMenu(list));
        // Cloud keeps both Acme and Cloudy, so the filter keeps every exhibitor that carries the
        // tag. Clear, followed by follow, restores the full list.
        pickTag(list, "Cloud");
        assertEquals(Arrays.asList(ACME, CLOUDY), names(list));
        AppRun.tap(list, "Clear");
        AppRun.follow(list);
        assertEquals(Arrays.asList(ACME, BOLT, CLOUDY), names(list));

        // a tag on a detail lists that tag's exhibitors in the ungrouped section
        assertEquals(Arrays.asList(ACME), names(open(open(list, ACME), "Tech")));
    }

    @Test
    public void categoryOpensItsExhibitorsWithItsTags() {
        // Without the data edit, the same tile lands on the category screen.
        Activity categories = open(AppRun.launchApp(), "Exhibitors");
        assertEquals(GroupInCategoriesActivity.class, categories.getClass());

        Activity hardware = open(categories, "Hardware");
        assertEquals(Arrays.asList(BOLT), names(hardware));
        // Each category's tag menu offers only its own exhibitors' tags: IoT for Hardware, and
        // Cloud and Tech for Software.
        assertEquals(Arrays.asList("IoT"), tagMenu(hardware));

        Activity software = open(categories, "Software");
        assertEquals(Arrays.asList(ACME, CLOUDY), names(software));
        assertEquals(Arrays.asList("Cloud", "Tech"), tagMenu(software));
        // Picking a tag inside a category narrows only that category's list, so Tech leaves Acme.
        pickTag(software, "Tech");
        assertEquals(Arrays.asList(ACME), names(software));
    }

    @Test
    public void detailShowsTheExhibitorAndOpensItsImageMapsTagsAndNote() {
        Activity home = AppRun.signIn(AppRun.launchApp(), "demo@example.com", "secret");
        // The note is written straight into the local note repository, not through the server,
        // linking attendee att-1 to exhibitor ex-1 before the detail opens.
        Note note = new Note();
        note.id = "note-1";
        note.userAttendeeId = "att-1";
        note.objectId = "ex-1";
        note.content = "Ask for a demo";
        ValrerenContext.getInstance().getDatabaseManager().getNoteRepository().create(note);

        Activity detail = open(open(open(home, "Exhibitors"), "Software"), ACME);
        assertEquals(ExhibitorDetailActivity.class, detail.getClass());
        // Texts are trimmed before the check. containsAll ignores order and any extra texts, and
        // the list doubles as the failure message, so a failure shows what was on screen.
        List<String> texts = new ArrayList<>();
        for (String text : screen(detail)) {
            texts.add(text.trim());
        }
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(ACME, "Cloud tools for events.", "Hall A", "Cloud", "Tech", "Ask for a demo")));
        ImageView photo = (ImageView) detail.findViewById(R.id.photo);
        assertNotNull(photo.getDrawable());
        ViewGroup icons = (ViewGroup) detail.findViewById(R.id.widget_social_net_icon_list);
        ((ViewGroup) icons.getChildAt(icons.getChildCount() - 1)).getChildAt(0).performClick();
        assertTrue(screen(detail).contains("https://twitter.com/acme"));

        photo.performClick();
        Activity image = AppRun.follow(detail);
        assertEquals(ShowImageActivity.class, image.getClass());
        // The image screen receives the photo's URL in the url extra, built from the stub server's
        // port.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/ex-1.png", image.getIntent().getStringExtra("url"));

        Activity map = open(detail, "Hall A");
        assertEquals(MapsDetailActivity.class, map.getClass());
        assertTrue(screen(map).contains("Hall A"));

        assertEquals(NoteActivity.class, open(detail, "Ask for a demo").getClass());

        Activity tagged = open(detail, "Tech");
        assertEquals(ExhibitorsListActivity.class, tagged.getClass());
        assertEquals(Arrays.asList(ACME), names(tagged));
    }

    @Test
    @Config(qualifiers = "large")
    public void twoPanesShowTheDetailBesideTheList() {
        Activity list = open(open(AppRun.launchApp(), "Exhibitors"), "Software");
        // On a large screen, opening an exhibitor returns the list activity itself, so the detail
        // shares the window. The screen must then hold another list name as well as detail texts.
        assertTrue(open(list, ACME) == list);
        assertTrue(screen(list).containsAll(Arrays.asList(CLOUDY, "Hall A", "Cloud")));
    }

    /** The exhibitor names the list shows. */
    private static List<String> names(Activity list) {
        // Only rows laid out as children are read, each through its title view.
        ListView rows = (ListView) list.findViewById(R.id.valreren_list_basic);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    /** The tags the list's tag menu offers (the menu is left open). */
    private static List<String> tagMenu(Activity list) {
        // Calling pickTag with an empty name only opens the tag dialog. The latest dialog is taken
        // as the menu, and each adapter item is read through TagMenuAdapterInterface.
        pickTag(list, "");
        ListView tags = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            names.add(((TagMenuAdapter.TagMenuAdapterInterface) tags.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
