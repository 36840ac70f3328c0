/*
 * Registers new attendees through RegisterActivity against the local ApiServer. It covers a
 * registration with an avatar picked from a content URI, one that requires e-mail confirmation,
 * and one with field errors followed by a refusal from the server. The steps come from the static
 * imports of Steps and are used as they stand. After each attempt, the test checks the attendee
 * record stored on the server, or the dialog, toast and field errors shown. fill types the fields
 * every registration needs, with the two passwords matching.
 */
package com.valreren.app.signin;

import static com.valreren.app.signin.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.valreren.app.AppRun;
import com.valreren.app.R;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.RegisterActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.stubs.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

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
     * Enters the e-mail and name given, plus two identical passwords, so only the other fields are
     * left to each test.
     */
    private static void fill(Activity register, String email, String name) {
        type(register, R.id.email, email);
        type(register, R.id.password, "pass1");
        type(register, R.id.repeat_password, "pass1");
        type(register, R.id.name, name);
    }

    /**
     * Gives null when the field shows no error.
     */
    private static String error(Activity register, int id) {
        CharSequence error = ((EditText) register.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void aNewAttendeeWithAnAvatarIsActiveAndSignedInAtOnce() throws Exception {
        Activity login = openLogin(AppRun.launchApp());
        click(login, R.id.registerButton);
        Activity register = AppRun.follow(login);
        // Required fields are labelled with a trailing "*".
        assertTrue(shows(register, "E-mail *", "Full name *", "Company", "Website"));

        click(register, R.id.image_container);
        Activity picker = AppRun.follow(register);
        click(picker, R.id.select_photo_choose);
        // A 30×20 PNG is encoded in memory and registered as the content behind the image URI, so
        // the app reads a real image when it opens that URI.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // The picker receives the chosen image as its result, and returnResult passes the picker's
        // result on to the register screen.
        shadowOf(picker).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(image));
        AppRun.returnResult(register, picker);
        Bitmap shown = ((BitmapDrawable) ((ImageView) register.findViewById(R.id.photo)).getDrawable()).getBitmap();
        // The shown bitmap must have been decoded from the path that getFileHashed gives for
        // user_avatar.jpg.
        assertEquals(ValrerenContext.getInstance().getPhotoManager().getFileHashed("user_avatar.jpg", null).getAbsolutePath(),
                shadowOf(shown).getCreatedFromPath());

        fill(register, "new@example.com", "Nora New");
        // A bare scheme is entered as the website. The stored url is expected to be "".
        type(register, R.id.web, "http://");
        click(register, R.id.registerButton);
        assertEquals(HomeActivity.class, acceptTerms(register).getClass());
        assertTrue(user().getLogged());
        JsonObject stored = attendee(server, "new@example.com");
        assertEquals("Nora New", stored.get("name").getAsString());
        assertEquals("", stored.get("url").getAsString());
        try (InputStream in = new URL(stored.getAsJsonObject("photo").get("real").getAsString()).openStream()) {
            // The uploaded photo's first two bytes, read big-endian, must be 0xFFD8, the JPEG
            // start marker. So the picked PNG is stored as JPEG.
            assertEquals(0xFFD8, in.read() << 8 | in.read());
        }
    }

    @Test
    public void anAttendeeWhoMustConfirmByEmailKeepsTheMessageAcrossRecreation() {
        // Set before launch so the app's downloaded config includes it.
        setConfig(server, "registration_needs_email_validation", true);
        AppRun.launchApp();
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup().visible();
        fill(controller.get(), "later@example.com", "Leo Later");
        click(controller.get(), R.id.registerButton);
        acceptTerms(controller.get());
        assertEquals(str(R.string.register_needs_confirm), alert());
        // The attendee is stored with status 2.
        assertEquals(2, attendee(server, "later@example.com").get("status").getAsInt());

        // After recreation, the confirmation dialog must appear again with the same message.
        controller.recreate();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.register_needs_confirm), shadowOf(again).getMessage().toString());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button click run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theFieldRulesHoldTheRequestAndTheServersErrorIsShown() {
        AppRun.launchApp();
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().visible().get();
        type(register, R.id.email, "not-an-email");
        type(register, R.id.password, "pass1");
        type(register, R.id.repeat_password, "pass2");
        type(register, R.id.web, "http://");
        type(register, R.id.social_net_twitter, "not a url");
        click(register, R.id.registerButton);
        // The click started nothing, so the field rules stopped the request before the terms step.
        assertNull(next());
        assertEquals(str(R.string.required), error(register, R.id.name));
        assertEquals(str(R.string.email_error), error(register, R.id.email));
        assertEquals(str(R.string.password_do_not_match), error(register, R.id.password));
        assertEquals(str(R.string.url_error), error(register, R.id.social_net_twitter));
        assertEquals("", ((EditText) register.findViewById(R.id.web)).getText().toString());
        assertNull(error(register, R.id.web));

        // Valid data with an e-mail the server already has. The refusal comes from the server
        // after the terms are accepted and is shown as a toast.
        fill(register, "demo@example.com", "Ana Again");
        type(register, R.id.social_net_twitter, "");
        click(register, R.id.registerButton);
        acceptTerms(register);
        assertEquals("There is already an account with this e-mail address.", ShadowToast.getTextOfLatestToast());
    }
}
