/*
 * Drives the communications screens under Robolectric against a stub API server that is started
 * before each test and stopped after it. Each test reaches the news list from the home dashboard
 * through openNews and opens the first row with openFirst. It then checks the detail's download
 * button: a first click downloads and opens the document, a second click offers a chooser, having
 * no network gives an alert, and a communication whose file is not stored hides the button. One
 * test edits the server's JSON under its lock before launching, so the app loads the changed data.
 */
package com.valreren.app.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.AppRun;
import com.valreren.app.R;
import com.valreren.app.activity.CommunicationActivity;
import com.valreren.app.activity.CommunicationDetailActivity;
import com.valreren.stubs.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** The event's communications and their documents. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationsTest {

    /**
     * Set before each test and stopped after it; a test that edits its JSON locks on it first.
     */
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
    public void documentIsDownloadedThenOpened() throws Exception {
        Activity list = openNews();
        // The expected list gives each communication as its title followed by its second text, so
        // two rows give four entries.
        List<String> rows = AppRun.texts(list.findViewById(R.id.h5b_list));
        assertEquals(Arrays.asList("Welcome", "Read before you come", "Parking", "Free parking at the venue"), rows);

        Activity detail = openFirst(list);
        assertEquals(CommunicationDetailActivity.class, detail.getClass());
        List<String> texts = AppRun.texts(detail.findViewById(android.R.id.content));
        // Only the first two texts are compared exactly; the third is trimmed first, because
        // whitespace around the body text is not part of the check.
        assertEquals(Arrays.asList("Welcome", "Read before you come"), texts.subList(0, 2));
        assertEquals("The programme is attached.", texts.get(2).trim());
        TextView label = detail.findViewById(R.id.download_text);
        assertEquals("Download", label.getText().toString());

        // The first click downloads. After follow, the label must read Open and an ACTION_VIEW
        // intent for the saved file must have been started.
        detail.findViewById(R.id.button).performClick();
        AppRun.follow(detail);
        assertEquals("Open", label.getText().toString());
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // Reads the file back through the content URI the intent carries and decodes it as UTF-8,
        // to prove the bytes on disk are the document and not just a name.
        String opened = new String(readAll(detail.getContentResolver().openInputStream(view.getData())), StandardCharsets.UTF_8);
        assertTrue(opened.startsWith("Demo Conference 2024 - programme\n"));

        // The second click, with the label now Open, must start a chooser whose wrapped intent
        // points at the same URI as the first view intent.
        detail.findViewById(R.id.button).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(view.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void offlineDownloadIsRefusedWithTheNoConnectionAlert() {
        Activity detail = openFirst(openNews());
        ConnectivityManager network = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the detail has no connection when the button is clicked.
        shadowOf(network).setActiveNetworkInfo(null);

        detail.findViewById(R.id.button).performClick();
        AppRun.follow(detail);
        assertEquals("No internet connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Download", ((TextView) detail.findViewById(R.id.download_text)).getText().toString());
        // No activity was started, so no viewer opened for a file that was never downloaded.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void detailOfAFileWithoutAStoredDocumentOpensWithoutTheButton() {
        synchronized (server) {
            // Points the first communication of the first event at a file id that has no stored
            // document.
            server.app("demo").getAsJsonArray("events").get(0).getAsJsonObject().getAsJsonArray("communications")
                    .get(0).getAsJsonObject().addProperty("file", "doc-missing");
        }
        Activity detail = openFirst(openNews());
        assertEquals(CommunicationDetailActivity.class, detail.getClass());
        assertEquals(View.GONE, detail.findViewById(R.id.button).getVisibility());
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, and closes it even if a read
     * throws.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private Activity openNews() {
        Activity home = AppRun.launchApp();
        // The News text is found first. Its ancestors are then climbed until one has a click
        // listener, because the label itself is not what takes the click. If no view shows News,
        // withText returns null and the loop throws a NullPointerException.
        View tile = withText(home.getWindow().getDecorView(), "News");
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        Activity list = AppRun.follow(home);
        assertEquals(CommunicationActivity.class, list.getClass());
        return list;
    }

    private static Activity openFirst(Activity list) {
        ListView listView = list.findViewById(R.id.h5b_list);
        // getChildAt(0) is the first laid-out row, which is position 0 only while the list is at
        // its top.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        return AppRun.follow(list);
    }

    /**
     * Depth-first search over children in order. It returns the first TextView, buttons included,
     * whose whole text equals text, or null if none does.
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
