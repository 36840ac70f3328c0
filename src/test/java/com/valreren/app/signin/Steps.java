package com.valreren.app.signin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valreren.app.AppRun;
import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.User;
import com.valreren.stubs.api.ApiServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The user's steps on the sign-in and registration screens. */
final class Steps {

    /** Opens the login section from the dashboard's drawer. */
    static Activity openLogin(Activity home) {
        return AppRun.openFromDrawer(home, str(R.string.login));
    }

    /** From the login menu to the credential form, the terms accepted. */
    static Activity form(Activity login) {
        click(login, R.id.activateLoginButton);
        click(login, R.id.accept_terms_button);
        return acceptTerms(login);
    }

    /** Types the credentials, taps Log in and follows the app. */
    static Activity logIn(Activity login, String username, String password) {
        type(login, R.id.username, username);
        type(login, R.id.password, password);
        click(login, R.id.loginButton);
        return AppRun.follow(login);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The terms screen the caller opened: Accept, its result back to the caller. */
    static Activity acceptTerms(Activity caller) {
        Activity terms = AppRun.follow(caller);
        click(terms, R.id.term_of_use_accept);
        return AppRun.returnResult(caller, terms);
    }

    static boolean shows(Activity activity, String... texts) {
        return AppRun.texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(texts));
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static User user() {
        return ValrerenContext.getInstance().getUserManager().getUser();
    }

    /** The server's attendee with this e-mail (live data). */
    static JsonObject attendee(ApiServer server, String email) {
        synchronized (server) {
            for (JsonElement a : server.app("demo").getAsJsonArray("attendees")) {
                if (email.equals(a.getAsJsonObject().get("email").getAsString())) {
                    return a.getAsJsonObject();
                }
            }
            return null;
        }
    }

    static void setConfig(ApiServer server, String key, Object value) {
        synchronized (server) {
            server.app("demo").getAsJsonObject("config").add(key, new Gson().toJsonTree(value));
        }
    }
}
