package com.valreren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.activity.MainActivity;
import com.valreren.stubs.api.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/** Runs the app as the host does: each started activity is created in turn until all work is done. */
public final class AppRun {

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

    private AppRun() {
    }

    /** The controller of an activity that this class started, to move it through its lifecycle as the system does. */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        return controllers.get(activity);
    }

    /** Starts the API server stand-in on a free port and points the app's CONFIG_API_URL at it. */
    public static ApiServer startServer() throws java.io.IOException {
        ApiServer server = ApiServer.start(0);
        setConfig("com.valreren.app.CONFIG_API_URL", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** Sets one of the manifest's meta-data settings for this run. */
    public static void setConfig(String key, String value) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** Opens the app from the launcher as the shipped manifest sets it up; returns where it ends. */
    public static Activity launchApp() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Signs in from the given drawer screen as a user does: the drawer's login entry, terms
     * accepted, the credential form, login; returns where the app ends (the dashboard after the
     * event update).
     */
    public static Activity signIn(Activity from, String email, String password) {
        Activity login = openFromDrawer(from, from.getString(R.string.login));
        View terms = login.findViewById(R.id.accept_terms_button);
        if (terms.getVisibility() == View.VISIBLE) {
            terms.performClick();
            shadowOf(login).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK, null);
        }
        login.findViewById(R.id.activateLoginButton).performClick();
        ((TextView) login.findViewById(R.id.username)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return follow(login);
    }

    /** The names the navigation drawer of a drawer screen lists, in order. */
    public static List<String> drawerNames(Activity screen) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < drawer(screen).getCount(); i++) {
            names.add((String) drawer(screen).getItemAtPosition(i));
        }
        return names;
    }

    /** Taps the navigation drawer's entry with this name, then follows the app; returns where it ends. */
    public static Activity openFromDrawer(Activity screen, String name) {
        int position = drawerNames(screen).indexOf(name);
        if (position < 0) {
            throw new AssertionError("no \"" + name + "\" in " + drawerNames(screen));
        }
        drawer(screen).performItemClick(null, position, position);
        return follow(screen);
    }

    private static ListView drawer(Activity screen) {
        return (ListView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    }

    /**
     * Hands the result that callee (started for a result by caller, now finished) set back to
     * caller, then follows the app; returns the foreground activity.
     */
    public static Activity returnResult(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        return follow(caller);
    }

    /** Starts intent's activity, then follows the app until it is idle; returns the foreground activity. */
    public static Activity launch(Intent intent) {
        return follow(start(intent));
    }

    /**
     * Lets the app run from the given foreground activity until it is idle, or until it starts
     * another app's activity (an intent without a component, left for the caller to read).
     */
    public static Activity follow(Activity current) {
        long deadline = SystemClock.uptimeMillis() + 60_000;
        int quiet = 0;
        while (quiet < 5 && SystemClock.uptimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                // handed to another app (a viewer, the browser): left queued for the test
                return current;
            } else if (next != null) {
                current = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
                quiet = 0;
            } else if (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
                sleep();
            } else {
                quiet = 0;
                sleep();
            }
        }
        return current;
    }

    private static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            controllers.put(controller.get(), controller);
            return controller.setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * Taps what shows the visible text in the activity's window: a list row (item click) or the
     * nearest view with a click listener. Run follow(activity) after it.
     */
    public static void tap(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(activity.getWindow().getDecorView()));
        }
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("\"" + text + "\" is not tappable");
    }

    /** The visible text view under view that shows text, or null. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
