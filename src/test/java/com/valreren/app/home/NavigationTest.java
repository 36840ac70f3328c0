/*
 * Drives the app under Robolectric against a local ApiServer, checking where dashboard tiles,
 * drawer entries, tapped notifications and session-expiry events lead. Each test launches the app
 * through AppRun and acts on views. It then uses AppRun.follow to reach the activity that the
 * action started, and asserts that activity's class or title. Some tests first edit the server's
 * event JSON while holding the server's monitor, so the changed sections are in place before
 * launchApp fetches them. Helpers run the drawer's slide to its end, build the intents that
 * notifications carry, and read the texts of list rows.
 */
package com.valreren.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valreren.app.AppRun;
import com.valreren.app.R;
import com.valreren.app.activity.AttendeeListActivity;
import com.valreren.app.activity.ExhibitorsListActivity;
import com.valreren.app.activity.GlobalNotificationListActivity;
import com.valreren.app.activity.GroupInCategoriesActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.MainActivity;
import com.valreren.app.activity.MessagesThreadListActivity;
import com.valreren.app.activity.NotificationListActivity;
import com.valreren.app.activity.SpeakersListActivity;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.service.Notification;
import com.valreren.stubs.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Moving around the app from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Created fresh for each test. Every test here that reads or edits this server's JSON does so
     * while holding its monitor.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, so edits to the event data in one test never reach the
        // next.
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        // JUnit runs this after every test, including failed ones, so a failing test never leaves
        // its server running.
        server.stop();
    }

    @Test
    public void tappedTileOpensItsSectionAndAGroupedSectionItsCategories() {
        Activity home = AppRun.launchApp();
        DashboardTest.tile(home, "Attendees").performClick();
        // An ungrouped section opens its list screen straight away.
        assertEquals(AttendeeListActivity.class, AppRun.follow(home).getClass());

        DashboardTest.tile(home, "Exhibitors").performClick();
        Activity categories = AppRun.follow(home);
        // A grouped section opens a category picker first, and the picker shows the categories in
        // exactly this order.
        assertEquals(GroupInCategoriesActivity.class, categories.getClass());
        ListView list = categories.findViewById(R.id.h5b_list);
        assertEquals(Arrays.asList("Software", "Hardware"), texts(list));
        // Row 0 is the first category. Picking it must open the exhibitors list for that category.
        shadowOf(list).performItemClick(0);
        Activity exhibitors = AppRun.follow(categories);
        assertEquals(ExhibitorsListActivity.class, exhibitors.getClass());
        // opened without the drawer: the up button goes back instead of opening it
        shadowOf(exhibitors).clickMenuItem(android.R.id.home);
        assertFalse(((ValrerenDrawerActivity) exhibitors).isOpen());
        assertTrue(exhibitors.isFinishing());
    }

    @Test
    public void drawerListsTheSectionsTogglesFromTheLogoAndOpensTheTappedOne() {
        // Sets the CONFIG_DEBUG flag in the application meta-data before launch. With this flag
        // on, the drawer is expected to include the "dev settings" entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putBoolean("com.valreren.app.CONFIG_DEBUG", true);
        HomeActivity home = (HomeActivity) AppRun.launchApp();
        // The drawer layout is taken as the first child of the content frame, and the drawer list
        // as that layout's second child. Reordering those children in the layout would break these
        // casts.
        ViewGroup drawerLayout = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        ListView drawer = (ListView) drawerLayout.getChildAt(1);
        List<String> names = texts(drawer);
        // containsAll checks membership only, not order. The "Speakers" entry used below is not
        // checked here.
        assertTrue(names.containsAll(Arrays.asList("Agenda", "Attendees", "Info", "Social media", "dev settings")));

        // Each logo click toggles the drawer. settle must run after each click, or isOpen would be
        // read while the slide is still in progress.
        home.findViewById(R.id.logo).performClick();
        settle(drawerLayout);
        assertTrue(home.isOpen());
        home.findViewById(R.id.logo).performClick();
        settle(drawerLayout);
        assertFalse(home.isOpen());

        // The drawer is reopened first so the test can see that tapping an entry closes it.
        home.findViewById(R.id.logo).performClick();
        settle(drawerLayout);
        // indexOf gives the entry's row position. If "Speakers" were missing, it would return -1
        // and the item click would not hit a real row.
        shadowOf(drawer).performItemClick(names.indexOf("Speakers"));
        settle(drawerLayout);
        assertFalse(home.isOpen());
        Activity speakers = AppRun.follow(home);
        assertEquals(SpeakersListActivity.class, speakers.getClass());
        // The opened screen's title shows the section name, not the section type.
        assertEquals("Speakers", ((TextView) speakers.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void tappedNotificationOpensMessagesEventNotificationsOrAppNotifications() {
        // Adds a "messages" section to the event so the app has somewhere to send message
        // notifications.
        synchronized (server) {
            JsonObject messages = new JsonObject();
            messages.addProperty("id", "s-messages");
            messages.addProperty("type", "messages");
            messages.addProperty("position", 15);
            messages.addProperty("name", "Messages");
            messages.addProperty("icon", "icon_type_messages");
            event().getAsJsonArray("sections").add(messages);
        }
        // The app is launched only after the edit, so the event it downloads already includes the
        // Messages section.
        AppRun.launchApp();

        // Each intent is launched as its own activity. A message for ev-1 opens the threads. A
        // notification for ev-1 opens that event's notifications. A notification with a null event
        // id opens the app-wide notification list.
        assertEquals(MessagesThreadListActivity.class, AppRun.launch(tapped(Notification.TYPE_MESSAGE, "ev-1")).getClass());
        assertEquals(NotificationListActivity.class, AppRun.launch(tapped(Notification.TYPE_NOTIFICATION, "ev-1")).getClass());
        assertEquals(GlobalNotificationListActivity.class, AppRun.launch(tapped(Notification.TYPE_NOTIFICATION, null)).getClass());
    }

    @Test
    public void messageTappedForAnEventWithoutAMessagesSectionOpensTheMessages() {
        AppRun.launchApp();
        // Uses the server's default event data, without the section added above.
        assertEquals(MessagesThreadListActivity.class, AppRun.launch(tapped(Notification.TYPE_MESSAGE, "ev-1")).getClass());
    }

    @Test
    public void expiredSessionSignsOutAndStartsAgain() {
        Activity home = AppRun.signIn(AppRun.launchApp(), "demo@example.com", "secret");
        assertTrue(ValrerenContext.getInstance().getUserManager().getUser().getLogged());

        // An unauthorized error posted on the app bus must finish the current screen, start
        // SplashActivity and show the session_expired toast.
        ValrerenApplication.bus.post(new NotAuthorizedException());
        assertTrue(home.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
        assertEquals(home.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        // Following the splash leads back to the dashboard, now with the user signed out.
        Activity again = AppRun.follow(home);
        assertEquals(HomeActivity.class, again.getClass());
        assertFalse(ValrerenContext.getInstance().getUserManager().getUser().getLogged());

        // A failed token refresh must end the session in the same way, this time from the
        // dashboard reached after the splash.
        ValrerenApplication.bus.post(new RetrieveAccessTokenException("expired"));
        assertTrue(again.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void plainScreensOpenWithTheirSectionTitle() {
        List<String> types = Arrays.asList("speakers", "sponsors", "social media", "maps", "info", "documentation",
                "videos", "surveys", "my_favourites", "generic_section", "generic_section_single", "messages",
                "voting_track", "page", "survey_single", "user_custom_property", "questions_to_speakers",
                "link_individual_item", "gallery", "comments_wall_gallery", "challenge", "quiz", "match",
                "attendee_document", "access_control");
        synchronized (server) {
            JsonArray sections = event().getAsJsonArray("sections");
            for (int i = 0; i < types.size(); i++) {
                // A section is added only for a type the event does not already have. Existing
                // sections keep their own names, so the name is looked up again below instead of
                // assuming "Plain " plus the type.
                if (DashboardTest.find(sections, "type", types.get(i)) == null) {
                    JsonObject section = new JsonObject();
                    // Ids and positions grow with i, so each added section gets a distinct one.
                    // For example, i = 0 gives "s-c0" at position 20.
                    section.addProperty("id", "s-c" + i);
                    section.addProperty("type", types.get(i));
                    section.addProperty("position", 20 + i);
                    section.addProperty("name", "Plain " + types.get(i));
                    section.addProperty("icon", "icon_type_info");
                    sections.add(section);
                }
            }
        }
        Activity home = AppRun.launchApp();
        for (String type : types) {
            String name;
            synchronized (server) {
                name = DashboardTest.find(event().getAsJsonArray("sections"), "type", type).get("name").getAsString();
            }
            DashboardTest.tile(home, name).performClick();
            Activity screen = AppRun.follow(home);
            // The type is passed as the assertion message, so a failure names the section that
            // broke.
            assertEquals(type, name, ((TextView) screen.findViewById(R.id.title)).getText().toString());
            // Each screen is closed before the next tile is tapped, so only one section screen is
            // open at a time.
            screen.finish();
        }
    }

    /** Runs the drawer's slide to its end (the host draws no frames that would drive it). */
    public static void settle(ViewGroup drawerLayout) {
        // Forty steps of 20 ms give 800 ms of main-looper time. Each step also calls
        // computeScroll, which moves the slide forward. A slide longer than this would still be in
        // motion when the loop ends.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawerLayout.computeScroll();
        }
    }

    /**
     * Fills a MainActivity intent through Notification.populateIntent for the given type and event
     * id. A null event id marks an app-wide notification.
     */
    private static Intent tapped(int type, String eventId) {
        Notification notification = new Notification();
        notification.eventId = eventId;
        notification.setItemType(type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        notification.populateIntent(intent);
        return intent;
    }

    private JsonObject event() {
        return DashboardTest.event(server);
    }

    /**
     * Builds each row fresh with getView(i, null, list) and keeps its first text. This works even
     * before the ListView has laid out any children, and an empty adapter gives an empty list.
     */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(AppRun.texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return texts;
    }
}
