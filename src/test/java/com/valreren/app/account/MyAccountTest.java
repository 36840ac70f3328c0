/*
 * Drives the signed-in attendee's account screens end to end against a stub API server: the
 * profile view, which menu entries a connector-login attendee sees, editing with local checks and
 * server errors, surviving recreation, and changing the password. Each test gets its own server,
 * signs in through the launcher and drawer via signedIn, and reaches the account screen with
 * account. Server data is read and changed as JSON through server.app("demo"), always inside
 * synchronized (server). Assertions check both what the screen shows and what the server then
 * stores.
 */
package com.valreren.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valreren.app.AppRun;
import com.valreren.app.R;
import com.valreren.app.activity.EmbedBrowserActivity;
import com.valreren.app.activity.MyAccountEditActivity;
import com.valreren.app.activity.photo.ValrerenSelectPhotoActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Attendee;
import com.valreren.stubs.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The signed-in attendee's own account (view, edit, password). */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // A new server on a free port for each test, stopped after it in stopServer.
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void accountShowsTheProfileSocialNetsMatchesAndMenu() {
        // Signs in as the demo user, who is attendee att-1 (the password test checks this), then
        // opens My account from the dashboard.
        Activity account = account(signedIn("demo@example.com", "secret"));

        List<String> texts = AppRun.texts(account.getWindow().getDecorView());
        // containsAll ignores order and extra texts, and the message prints the full list on
        // failure; the subtitle joins company and job as "company - job".
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Ana Demo", "Valreren - Product lead",
                "Ana leads the product team.", "Investment", "Partnership")));
        // the downloaded photo, blurred, behind the header
        assertEquals(100, ((BitmapDrawable) account.findViewById(R.id.part_info_container).getBackground()).getAlpha());

        // web link first, then twitter and linkedin
        ViewGroup icons = account.findViewById(R.id.widget_social_net_icon_list);
        // Three children in all; with the web link at index 0, index 1 is twitter, and tapping its
        // icon fills the visible link view with that network's URL.
        assertEquals(3, icons.getChildCount());
        ((ViewGroup) icons.getChildAt(1)).getChildAt(0).performClick();
        TextView link = account.findViewById(R.id.widget_social_net_link_visible);
        assertEquals("https://twitter.com/anademo", link.getText().toString());
        link.performClick();
        // The link opens EmbedBrowserActivity inside the app, so follow starts that activity
        // instead of stopping at an intent without a component.
        Activity browser = AppRun.follow(account);
        assertEquals(EmbedBrowserActivity.class, browser.getClass());
        assertEquals("https://twitter.com/anademo", browser.getIntent().getStringExtra(EmbedBrowserActivity.EXTRA_URL));

        // With the default demo configuration, all five account entries in the options menu are
        // visible.
        Menu menu = shadowOf(account).getOptionsMenu();
        for (int id : new int[]{R.id.action_my_account_edit, R.id.action_my_account_edit_password,
                R.id.action_manage_meetings, R.id.action_my_account_messages, R.id.action_logout}) {
            assertTrue(menu.findItem(id).isVisible());
        }
        // MeetingsTest opens this same entry by its id.
        assertEquals("Meetings", menu.findItem(R.id.action_manage_meetings).getTitle().toString());
    }

    @Test
    public void externalAttendeeWithoutMatchesOrMeetingsHasNoPasswordOrMeetingsEntry() {
        synchronized (server) {
            // Changed before sign-in: connector login, matches disabled, and each meetings section
            // removed from the first event.
            JsonObject app = server.app("demo");
            app.getAsJsonObject("config").addProperty("type_login", "connector");
            app.getAsJsonObject("config").addProperty("matches_enabled", false);
            JsonArray sections = app.getAsJsonArray("events").get(0).getAsJsonObject().getAsJsonArray("sections");
            // Walks backwards so that removing index i does not shift entries still to be checked;
            // with meetings at 1 and 2, removing 2 first leaves 1 in place.
            for (int i = sections.size() - 1; i >= 0; i--) {
                if ("meetings".equals(sections.get(i).getAsJsonObject().get("type").getAsString())) {
                    sections.remove(i);
                }
            }
        }
        // carla signs in with a user name rather than an e-mail, and her profile shows as Carla
        // Connector.
        Activity account = account(signedIn("carla", "secret"));

        assertTrue(AppRun.texts(account.getWindow().getDecorView()).contains("Carla Connector"));
        // With this configuration the match editor is GONE and the password and meetings entries
        // are hidden, while edit and logout stay visible.
        assertEquals(View.GONE, account.findViewById(R.id.matchEditContainer).getVisibility());
        Menu menu = shadowOf(account).getOptionsMenu();
        assertFalse(menu.findItem(R.id.action_my_account_edit_password).isVisible());
        assertFalse(menu.findItem(R.id.action_manage_meetings).isVisible());
        assertTrue(menu.findItem(R.id.action_my_account_edit).isVisible());
        assertTrue(menu.findItem(R.id.action_logout).isVisible());
    }

    @Test
    public void editSavesTheProfileThroughTheApi() {
        Activity home = signedIn("demo@example.com", "secret");
        Activity account = account(home);
        // Edit opens from the account's options menu; follow returns the started
        // MyAccountEditActivity.
        shadowOf(account).clickMenuItem(R.id.action_my_account_edit);
        Activity edit = AppRun.follow(account);

        List<String> texts = AppRun.texts(edit.getWindow().getDecorView());
        // labels from the app's form fields, the required one marked; fields from the attendee
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Full name *", "Job title", "About you",
                "Ana Demo", "Product lead", "http://demo.example/ana", "https://twitter.com/anademo")));
        text(edit, R.id.company).setText("Newco");
        text(edit, R.id.web).setText("http://");
        shadowOf(edit).clickMenuItem(R.id.save);
        AppRun.follow(edit);

        // attendee reads the server's stored JSON, so these lines check what the API received, not
        // what the form shows.
        assertEquals("Newco", attendee("att-1").get("company").getAsString());
        assertEquals("", attendee("att-1").get("url").getAsString());
        assertEquals("Your account has been updated", ShadowToast.getTextOfLatestToast());
        // On success a toast confirms, the edit screen finishes, and the local attendee repository
        // holds the new company too.
        assertTrue(edit.isFinishing());
        Attendee stored = (Attendee) ValrerenContext.getInstance().getDatabaseManager().getAttendeeRepository().findOneById("att-1");
        assertEquals("Newco", stored.company);
        // Reopening My account from home shows the new company in the "company - job" line.
        assertTrue(AppRun.texts(account(home).getWindow().getDecorView()).contains("Newco - Product lead"));
    }

    @Test
    public void editChecksItsFieldsAndShowsTheServersError() {
        Activity account = account(signedIn("demo@example.com", "secret"));
        shadowOf(account).clickMenuItem(R.id.action_my_account_edit);
        Activity edit = AppRun.follow(account);

        // An empty required name and a malformed URL stop the save at the form with field errors,
        // and the server's company stays Valreren.
        text(edit, R.id.name).setText("");
        text(edit, R.id.web).setText("not a url");
        text(edit, R.id.company).setText("Newco");
        shadowOf(edit).clickMenuItem(R.id.save);
        AppRun.follow(edit);
        assertEquals("Required", text(edit, R.id.name).getError().toString());
        assertEquals("Enter a valid URL", text(edit, R.id.web).getError().toString());
        assertEquals("Valreren", attendee("att-1").get("company").getAsString());

        // someone else took the address meanwhile: the server refuses with its message
        synchronized (server) {
            // att-1 moves to another address and att-2 takes the signed-in one, so the next save's
            // e-mail collides with att-2 on the server.
            attendee("att-1").addProperty("email", "ana@elsewhere.example");
            attendee("att-2").addProperty("email", "demo@example.com");
        }
        // Both fields now pass the local checks, so this save reaches the API; its refusal shows
        // as a toast, the screen stays open and the company is unchanged.
        text(edit, R.id.name).setText("Ana Demo");
        text(edit, R.id.web).setText("");
        shadowOf(edit).clickMenuItem(R.id.save);
        AppRun.follow(edit);
        assertEquals("There is already an account with this e-mail address.", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("Valreren", attendee("att-1").get("company").getAsString());
    }

    @Test
    public void editKeepsTypedTextAndPickedAvatarAcrossRecreation() throws Exception {
        signedIn("demo@example.com", "secret");
        // Built directly rather than through AppRun so the test keeps the typed controller to call
        // recreate on; the sign-in above leaves a stored user for the screen to load.
        ActivityController<MyAccountEditActivity> controller = Robolectric.buildActivity(MyAccountEditActivity.class).setup();
        Activity edit = controller.get();
        text(edit, R.id.name).setText("Ana Typed");

        // Writes a 20x20 single-colour PNG into the cache dir; its file URI becomes the picker's
        // result below.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xffcc3300);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Tapping the image starts ValrerenSelectPhotoActivity; the test does not run it, but
        // hands the edit screen RESULT_OK with the file URI as that activity's reply.
        edit.findViewById(R.id.image_container).performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ValrerenSelectPhotoActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppRun.follow(edit);

        // recreate destroys and rebuilds the activity; follow then lets the new instance finish
        // loading before the typed name is checked.
        controller.recreate();
        edit = AppRun.follow(controller.get());
        assertEquals("Ana Typed", text(edit, R.id.name).getText().toString());
        // The save after the rebuild must send both the typed name and the avatar picked before
        // it; a photo URL containing /files/u/ shows that it was uploaded.
        shadowOf(edit).clickMenuItem(R.id.save);
        AppRun.follow(edit);

        assertTrue(edit.isFinishing());
        assertEquals("Ana Typed", attendee("att-1").get("name").getAsString());
        // the avatar picked before the recreation was uploaded
        assertTrue(attendee("att-1").getAsJsonObject("photo").get("real").getAsString().contains("/files/u/"));
    }

    @Test
    public void passwordChangeGoesToTheApiAndTheNewOneSignsIn() {
        Activity account = account(signedIn("demo@example.com", "secret"));
        shadowOf(account).clickMenuItem(R.id.action_my_account_edit_password);
        Activity change = AppRun.follow(account);

        // A mismatched repeat is caught on the form: the error is set at once and is checked
        // without follow.
        text(change, R.id.change_password_new).setText("newsecret");
        text(change, R.id.change_password_repeat).setText("other");
        change.findViewById(R.id.change_password_save).performClick();
        assertEquals("Passwords do not match", text(change, R.id.change_password_repeat).getError().toString());

        text(change, R.id.change_password_repeat).setText("newsecret");
        change.findViewById(R.id.change_password_save).performClick();
        // follow lets the request finish; the screen closes and the server stores the new
        // password.
        AppRun.follow(change);
        assertTrue(change.isFinishing());
        assertEquals("newsecret", attendee("att-1").get("password").getAsString());

        // Logout clears the logged flag; signing in again from where logout ends, with the new
        // password, logs in attendee att-1 again.
        shadowOf(account).clickMenuItem(R.id.action_logout);
        Activity out = AppRun.follow(account);
        assertFalse(ValrerenContext.getInstance().getUserManager().getUser().getLogged());
        AppRun.signIn(out, "demo@example.com", "newsecret");
        assertTrue(ValrerenContext.getInstance().getUserManager().getUser().getLogged());
        assertEquals("att-1", ValrerenContext.getInstance().getUserManager().getUser().getAttendee().id);
    }

    private Activity signedIn(String user, String password) {
        return AppRun.signIn(AppRun.launchApp(), user, password);
    }

    /**
     * Package-visible so MeetingsTest reaches the account screen the same way: tap the "My
     * account" text on the dashboard, then follow.
     */
    static Activity account(Activity home) {
        AppRun.tap(home, "My account");
        return AppRun.follow(home);
    }

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Linear search of the demo app's attendees by id under the server's monitor; an unknown id
     * fails the test with an AssertionError.
     */
    private JsonObject attendee(String id) {
        synchronized (server) {
            for (com.google.gson.JsonElement a : server.app("demo").getAsJsonArray("attendees")) {
                if (id.equals(a.getAsJsonObject().get("id").getAsString())) {
                    return a.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no attendee " + id);
    }
}
