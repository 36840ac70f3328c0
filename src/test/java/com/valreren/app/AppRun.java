package com.valreren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.activity.MainActivity;
import com.valreren.stubs.api.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Runs the app as the host does: each started activity is created in turn until all work is done. */
public final class AppRun {

    private AppRun() {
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

    /** Starts intent's activity, then follows the app until it is idle; returns the foreground activity. */
    public static Activity launch(Intent intent) {
        return follow(start(intent));
    }

    /** Lets the app run from the given foreground activity until it is idle. */
    public static Activity follow(Activity current) {
        long deadline = SystemClock.uptimeMillis() + 60_000;
        int quiet = 0;
        while (quiet < 5 && SystemClock.uptimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                current = start(next);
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
