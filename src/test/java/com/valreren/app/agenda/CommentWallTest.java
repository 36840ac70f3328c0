/*
 * Tests the event's comment wall against the stub API server: its list, the dashboard badge, and
 * text, picture, file and video comments, plus the download and opening of attached documents.
 * Helpers take the system's part through Robolectric shadows: they answer permission dialogs and
 * the picker or camera, write picked files into the app's external files directory, and register
 * the media metadata that a picked video reports. The JobSchedulerKeepingWork shadow, installed
 * for the whole class, captures the download work the app enqueues, and runJobs later hands that
 * work to DownloadDocumentFileService on a pool thread. Server data is read and changed under a
 * lock on the server object, and the captured work list is emptied before every test.
 */
package com.valreren.app.agenda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valreren.app.AppRun;
import com.valreren.app.R;
import com.valreren.app.activity.CommentChannelActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.media.VideoPlayerFragment;
import com.valreren.app.next.documents.DownloadDocumentFileService;
import com.valreren.stubs.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommentWallTest.JobSchedulerKeepingWork.class)
public class CommentWallTest {

    private ApiServer server;
    /**
     * Kept in a field because badge and refreshHome read the dashboard after the wall has been
     * opened, and the video test taps it again. openWall replaces it on every call.
     */
    private Activity home;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
        // The captured work list is static, so without this it would carry jobs from one test into
        // the next.
        JobSchedulerKeepingWork.work.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts from a fresh launch each time and stores that dashboard in home. When asked, it signs
     * in with the demo account before tapping the "Wall" tile.
     */
    private Activity openWall(boolean signIn) {
        home = AppRun.launchApp();
        if (signIn) {
            home = AppRun.signIn(home, "demo@example.com", "secret");
        }
        Activity wall = AgendaTest.tap(home, "Wall");
        assertEquals(CommentChannelActivity.class, wall.getClass());
        return wall;
    }

    /**
     * Asks the adapter for each row instead of reading the ListView's children, so rows outside
     * the laid-out area are counted too. No view is passed in for reuse.
     */
    static List<View> rows(Activity wall) {
        ListView list = wall.findViewById(R.id.h5b_comments_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /**
     * Returns the bodies in adapter order, which the tests expect to be newest first.
     */
    static List<String> bodies(Activity wall) {
        return rows(wall).stream().map(row -> ((TextView) row.findViewById(R.id.h5b_comment_body)).getText().toString())
                .collect(Collectors.toList());
    }

    /**
     * Searches the first event's comments for the first one whose body matches exactly, and
     * returns null when none does. Callers that chain calls on the result then fail with a
     * NullPointerException.
     */
    static JsonObject stored(ApiServer server, String body) {
        synchronized (server) {
            for (JsonElement c : comments(server)) {
                if (body.equals(c.getAsJsonObject().get("body").getAsString())) {
                    return c.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * Takes no lock itself; stored and addComment call it while they hold the server lock.
     */
    private static JsonArray comments(ApiServer server) {
        return server.app("demo").getAsJsonArray("events").get(0).getAsJsonObject().getAsJsonArray("comments");
    }

    /**
     * kind names the attachment object on the stored comment ("image", "file" or "video"). The
     * method opens that object's url with java.net.URL and returns every byte the server serves
     * for the upload.
     */
    private byte[] storedFile(String body, String kind) throws IOException {
        try (InputStream in = new java.net.URL(stored(server, body).getAsJsonObject(kind).get("url").getAsString()).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Also used by AgendaTest for an item's comment wall. Returns the activity AppRun.follow gives
     * after sending.
     */
    static Activity send(Activity wall, String text) {
        ((TextView) wall.findViewById(R.id.h5b_comment_text)).setText(text);
        wall.findViewById(R.id.h5b_comment_send).performClick();
        return AppRun.follow(wall);
    }

    private static DialogFragment sheet(Activity wall) {
        // Returns null when no fragment is shown under the "attachment_sheet" tag, so callers that
        // chain on it fail.
        return (DialogFragment) ((FragmentActivity) wall).getSupportFragmentManager().findFragmentByTag("attachment_sheet");
    }

    /** Taps an item of the attachment sheet. */
    private static void attach(Activity wall, String item) {
        wall.findViewById(R.id.h5b_comment_attach).performClick();
        // Idling the main looper lets the dialog fragment's pending transaction run, so the
        // sheet's dialog exists before its views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View row = AppRun.findText(sheet(wall).getDialog().getWindow().getDecorView(), item);
        // The label's own view may have no click listener, so the loop climbs to the nearest
        // ancestor that has one, the clickable row. If no View ancestor has a listener, the cast
        // or the null parent at the top makes it fail.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user answers the system's permission dialog; the system hands the answer back. */
    private static void answerPermission(Activity wall, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(wall).getLastRequestedPermission();
        // getNextStartedActivity takes the intent off the queue, so later reads of started
        // activities see only what comes after the permission dialog.
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog.getAction());
        if (grant) {
            // Permissions are granted in the shadow before the answer is delivered, so checks made
            // inside the app's result callback already see them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The intent carries one result, granted or denied according to the flag, for the
        // requested permissions.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The "@android:requestPermissions:" key makes Activity route this result to
        // onRequestPermissionsResult. Idling afterwards runs whatever the app posts in response,
        // such as starting the picker.
        shadowOf(wall).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picker or camera that the app started answers; returns what the app asked for. */
    private static Intent answer(Activity wall, Uri picked) {
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // When picked is null, RESULT_OK arrives with no data intent, the way the camera replies
        // after writing to the output uri it was given.
        shadowOf(wall).receiveResult(request, Activity.RESULT_OK, picked == null ? null : new Intent().setData(picked));
        return request;
    }

    private static Uri file(String name, byte[] data) throws IOException {
        // Files go into the app's external files directory, and Uri.fromFile turns each into a
        // file uri that the app can read through its content resolver.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Files.write(file.toPath(), data);
        return Uri.fromFile(file);
    }

    /** What the viewer the app asked to open a document with reads. */
    private static String opened(Activity wall) throws IOException {
        // The started intent wraps the viewer intent in EXTRA_INTENT, as a chooser does. The
        // method reads what that intent's data uri gives through the content resolver and decodes
        // it as UTF-8.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        try (InputStream in = wall.getContentResolver().openInputStream(open.getData())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String badge(String section) {
        // The section's label sits two levels below its tile, so the grandparent is the tile that
        // holds the badge.
        View tile = (View) AppRun.findText(home.getWindow().getDecorView(), section).getParent().getParent();
        TextView badge = tile.findViewById(R.id.badge);
        // A badge that is not visible counts as no badge and gives null, so tests compare it with
        // assertNull.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private void refreshHome() {
        ((HomeActivity) home).onRefresh();
        AppRun.follow(home);
    }

    private void addComment(String json) {
        synchronized (server) {
            // Replaces "{base}" with the stub server's address so the urls point at it. Gson's
            // parseString is lenient and accepts the single-quoted JSON the tests write. The
            // comment is appended at the end of the array, yet the document test still sees it
            // listed first.
            comments(server).add(JsonParser.parseString(json.replace("{base}", "http://127.0.0.1:" + server.getPort())));
        }
    }

    @Test
    public void wallListsNewestFirstAndFeedsTheDashboardBadge() {
        home = AppRun.launchApp();
        // A refresh before reading the badge: three comments are unread, so it shows "3".
        refreshHome();
        assertEquals("3", badge("Wall"));

        Activity wall = openWall(false);
        assertEquals(Arrays.asList("Slides of the keynote", "The stands in Hall B", "Great first day!"), bodies(wall));
        List<View> rows = rows(wall);
        // The document row shows the file name, the extension and a size of 31 bytes.
        assertEquals(Arrays.asList("slides.txt", "txt", "31 B"), AppRun.texts(rows.get(0).findViewById(R.id.h5b_comment_document)));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.h5b_comment_image).getVisibility());

        // Back on the dashboard the comments seen are read; a newer one counts.
        wall.finish();
        // Finishing the wall and resuming the dashboard by hand runs its onResume. The comments
        // already viewed then count as read, and the badge disappears.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertNull(badge("Wall"));
        // This comment has a later created_at than those already read, so after a refresh the
        // badge counts it as "1".
        addComment("{'id':'cm-9','body':'Lunch','created_at':1717420000,'author':{'id':'att-2','name':'Bruno'}}");
        refreshHome();
        assertEquals("1", badge("Wall"));
    }

    @Test
    public void textComment() {
        Activity wall = send(openWall(true), "See you at the party");
        assertEquals("See you at the party", bodies(wall).get(0));
        // "att-1" is the author id of the signed-in demo user.
        assertEquals("att-1", stored(server, "See you at the party").getAsJsonObject("author").get("id").getAsString());
    }

    @Test
    public void pictureComments() throws Exception {
        Activity wall = openWall(true);
        attach(wall, "Choose an existing photo");
        // Answers the photo picker with a five-byte file. The attachment preview then shows
        // "Picture attached" until the comment is sent.
        answer(wall, file("party.png", new byte[]{1, 2, 3, 4, 5}));
        assertEquals(Arrays.asList("Picture attached"), AppRun.texts(wall.findViewById(R.id.h5b_comment_attachment)));
        wall = send(wall, "Party time");
        assertEquals(View.VISIBLE, rows(wall).get(0).findViewById(R.id.h5b_comment_image).getVisibility());
        // The bytes the server serves for the image equal the picked file, so the upload sends the
        // file unchanged.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, storedFile("Party time", "image"));

        // The camera writes into the file the app hands it.
        attach(wall, "Take a picture");
        answerPermission(wall, true);
        // peekNextStartedActivity leaves the camera intent in the queue, so answer below can still
        // take it and reply to it.
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The camera's image is written through the content resolver to the EXTRA_OUTPUT uri that
        // the app put in its intent.
        try (OutputStream out = wall.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(new byte[]{9, 8, 7});
        }
        answer(wall, null);
        send(wall, "Selfie");
        assertArrayEquals(new byte[]{9, 8, 7}, storedFile("Selfie", "image"));
    }

    @Test
    public void fileCommentIsSentAndKeptOnTheDevice() throws Exception {
        Activity wall = openWall(true);
        attach(wall, "Upload a file");
        answer(wall, file("notes.txt", "My notes".getBytes(StandardCharsets.UTF_8)));
        wall = send(wall, "Notes");
        assertEquals("My notes", new String(storedFile("Notes", "file"), StandardCharsets.UTF_8));
        // Recorded as a document on disk: it opens without a download.
        rows(wall).get(0).findViewById(R.id.download).performClick();
        assertEquals("My notes", opened(wall));
    }

    /**
     * Picks a video. Robolectric has no media decoders: its MediaExtractor and MediaMetadataRetriever
     * answer what is registered for a source, so the test registers what a device reads from it.
     * leftWhileChecked: the user switches away from the app while the server checks the video.
     */
    private void pickVideo(Activity wall, int seconds, boolean leftWhileChecked) throws IOException {
        attach(wall, "Videos");
        answerPermission(wall, true);
        // A file of 4096 zero bytes. The name includes the duration so that each call gets its own
        // data source for the registered metadata.
        Uri uri = file("clip" + seconds + ".mp4", new byte[4096]);
        DataSource source = DataSource.toDataSource(wall, uri);
        // Duration is in milliseconds: 120 seconds gives "120500" and 121 gives "121500". The int
        // sum is computed before the string concatenation.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, seconds * 1000 + 500 + "");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // One H.264 video track of 320x240 and one AAC audio track at 44100 Hz with two channels,
        // each with no sample data.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[0]);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[0]);
        assertEquals("video/*", answer(wall, uri).getType());
        if (leftWhileChecked) {
            // the server answers the check only once the app is in the background
            synchronized (server) {
                // Idling inside the lock lets the app send its check before the activity is paused
                // and stopped. The lock is released only after that, and the next follow then lets
                // the reply arrive while the wall is stopped.
                shadowOf(Looper.getMainLooper()).idle();
                AppRun.controller(wall).pause().stop();
            }
            AppRun.follow(wall);
            AppRun.controller(wall).start().resume();
        }
        // Lets the check's result reach the wall, whether or not it went to the background.
        AppRun.follow(wall);
    }

    @Test
    public void videoAcceptedIsPostedListedAndPlayed() throws Exception {
        Activity wall = openWall(true);
        pickVideo(wall, 120, true);
        assertEquals(Arrays.asList("Video attached"), AppRun.texts(wall.findViewById(R.id.h5b_comment_attachment)));
        send(wall, "Keynote clip");
        // The stored video has all 4096 bytes of the picked file.
        assertEquals(4096, storedFile("Keynote clip", "video").length);

        // Reopens the wall from the dashboard so the list is loaded with the posted video.
        wall = AgendaTest.tap(home, "Wall");
        View video = rows(wall).get(0).findViewById(R.id.h5b_comment_video);
        // 4096 bytes divided by 1024 gives "4.0 KB".
        assertEquals("4.0 KB", ((TextView) video.findViewById(R.id.size)).getText().toString());
        video.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the video row shows a VideoPlayerFragment under the "video_player" tag. Its URI
        // argument must equal the url the server stored for the upload.
        VideoPlayerFragment player = (VideoPlayerFragment) ((FragmentActivity) wall).getSupportFragmentManager().findFragmentByTag("video_player");
        assertEquals(Uri.parse(stored(server, "Keynote clip").getAsJsonObject("video").get("url").getAsString()),
                player.getArguments().getParcelable("com.valreren.app.next.video.VideoPlayerFragment.ARG_VIDEO_URI"));
    }

    @Test
    public void videoRefusedShowsTheServersMessage() throws Exception {
        // Without the storage permission no picker opens and the sheet stays.
        Activity wall = openWall(true);
        attach(wall, "Videos");
        answerPermission(wall, false);
        // With the permission denied, no activity was started, so no picker opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(sheet(wall).getDialog().isShowing());

        // 121 seconds gives a duration of 121500 ms. The server refuses the video, its message is
        // shown in an alert dialog, and the attachment preview stays hidden.
        pickVideo(wall, 121, false);
        assertEquals("The video is too long: at most 120 seconds.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, wall.findViewById(R.id.h5b_comment_attachment).getVisibility());
    }

    @Test
    public void documentCommentsAreDownloadedAndOpened() throws Exception {
        // The added comment's file has a url on the stub server, a name, an extension and a
        // 10-byte size. It has no copy on the device.
        addComment("{'id':'cm-9','body':'Lost notes','created_at':1717420000,'author':{'id':'att-2','name':'Bruno'},"
                + "'file':{'url':'{base}/files/lost.txt','filename':'lost.txt','extension':'txt','size_bytes':10}}");
        Activity wall = openWall(true);
        assertEquals(Arrays.asList("Lost notes", "Slides of the keynote"), bodies(wall).subList(0, 2));
        // Row 1 is the keynote slides. Its progress bar shows as soon as the wall lists it, and
        // the work for its download is captured by the scheduler shadow.
        assertEquals(View.VISIBLE, rows(wall).get(1).findViewById(R.id.progress_bar).getVisibility());

        // Runs the captured downloads: the slides are saved on disk, and the download of lost.txt
        // fails.
        runJobs(wall);
        // Both rows show their button again: one file is on disk, the other failed and can be retried.
        for (View row : rows(wall).subList(0, 2)) {
            assertEquals(View.GONE, row.findViewById(R.id.progress_bar).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.download).getVisibility());
        }
        rows(wall).get(1).findViewById(R.id.download).performClick();
        assertEquals("Slides of the opening keynote.\n", opened(wall));

        // Tapping the failed row again shows its progress bar and enqueues exactly one new job;
        // the list holds only that one because runJobs emptied it.
        rows(wall).get(0).findViewById(R.id.download).performClick();
        assertEquals(View.VISIBLE, rows(wall).get(0).findViewById(R.id.progress_bar).getVisibility());
        assertEquals(1, JobSchedulerKeepingWork.work.size());
    }

    /** The system runs the work enqueued for the download service (Robolectric runs no jobs). */
    private static void runJobs(Activity current) throws Exception {
        // setupService creates and starts the service. onHandleWork is protected in
        // JobIntentService, so it is called through reflection.
        final DownloadDocumentFileService service = Robolectric.setupService(DownloadDocumentFileService.class);
        final Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // The work is copied and the shared list emptied before running, so work enqueued while
        // the downloads run is kept apart from this batch.
        final List<Intent> work = new ArrayList<>(JobSchedulerKeepingWork.work);
        JobSchedulerKeepingWork.work.clear();
        // The work runs on AsyncTask's pool rather than the test thread, the way it runs off the
        // main thread on a device. A reflection error is rethrown on that pool thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                for (Intent intent : work) {
                    handle.invoke(service, intent);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // Waits until the wall shows the results of the work, then cancels every job left in the
        // scheduler so none are still pending afterwards.
        AppRun.follow(current);
        ((JobScheduler) current.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
    }

    /** The system's job scheduler, keeping the enqueued work for runJobs. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobSchedulerKeepingWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static so that the static runJobs and the per-test setup can reach it; startServer and
         * runJobs empty it.
         */
        static final List<Intent> work = new ArrayList<>();

        /**
         * Records each work item's intent, then defers to the Robolectric shadow so the
         * scheduler's usual bookkeeping and return value stay the same.
         */
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }
}
