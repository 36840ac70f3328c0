/*
 * A background job downloads every document file whose database row is still marked as not
 * downloaded. startDownload enqueues work carrying an app name and access token only when neither
 * the job nor the service is already running. onHandleWork opens that app's database and
 * repeatedly takes the first undownloaded row. It fetches each file with an authorized POST
 * through Volley, saves the bytes, marks the row and broadcasts success. On a failed download it
 * broadcasts an error and deletes the row, so the loop always moves on, and it closes the helper
 * at the end.
 */
package com.valreren.app.next.documents;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.util.AppDatabaseHelper;
import com.valreren.app.util.AppUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class DownloadDocumentFileService extends JobIntentService {

  private static final String ARG_APP_NAME =
      "com.valreren.app.next.documents.DownloadDocumentFileService.ARG_APP_NAME";
  private static final String ARG_ACCESS_TOKEN =
      "com.valreren.app.next.documents.DownloadDocumentFileService.ARG_ACCESS_TOKEN";
  public static final String EXTRA_DOCUMENT_ID =
      "com.valreren.app.next.documents.DownloadDocumentFileService.EXTRA_DOCUMENT_ID";
  public static final String ACTION_FILE_DOWNLOADED =
      "com.valreren.app.next.documents.DownloadDocumentFileService.ACTION_FILE_DOWNLOADED";
  public static final String ACTION_FILE_DOWNLOADED_ERROR =
      "com.valreren.app.next.documents.DownloadDocumentFileService.ACTION_FILE_DOWNLOADED_ERROR";

  public static void enqueueIntent(Context context, Intent intent) {
    // Job id 1001 is the same id that startDownload checks with isJobRunning.
    enqueueWork(context, DownloadDocumentFileService.class, 1001, intent);
  }

  @Override
  protected void onHandleWork(@NonNull Intent intent) {
    String appName = intent.getStringExtra(ARG_APP_NAME);
    String accessToken = intent.getStringExtra(ARG_ACCESS_TOKEN);

    // Opened for each work item with the app name from the intent and closed after the loop.
    OrmLiteSqliteOpenHelper helper = new AppDatabaseHelper(this, appName);

    // Stays null if getDao throws, in which case no download is attempted.
    Dao<DocumentFile, Long> documentDao = null;

    try {
      documentDao = helper.getDao(DocumentFile.class);
    } catch (SQLException e) {
      e.printStackTrace();
    }

    if (documentDao != null) {
      try {
        DocumentFile documentFile;

        // Each pass either marks its row downloaded or deletes it, so the query eventually returns
        // null and the loop ends.
        do {
          documentFile = documentDao.queryBuilder().where().eq("downloaded", false).queryForFirst();

          if (documentFile != null) {
            try {
              RequestQueue mRequestQueue = ValrerenContext.getInstance().getRequestQueue();
              RequestFuture<byte[]> future = RequestFuture.newFuture();
              mRequestQueue.add(new DownloadFileRequest(Request.Method.POST, documentFile.getUrl(), future, future, accessToken));
              // Blocks here; onHandleWork runs on a background thread, so the main thread is not
              // held.
              byte[] response = future.get();

              DocumentFile.save(this, documentFile, response);

              // Persisting the flag keeps the next query from returning this row again.
              documentFile.setDownloaded(true);

              documentDao.createOrUpdate(documentFile);

              Intent intentSuccess = new Intent();
              intentSuccess.putExtra(EXTRA_DOCUMENT_ID, documentFile.getId());
              intentSuccess.setAction(ACTION_FILE_DOWNLOADED);
              sendBroadcast(intentSuccess);
            } catch (InterruptedException | ExecutionException | IOException e) {
              e.printStackTrace();

              Intent intentError = new Intent();
              intentError.putExtra(EXTRA_DOCUMENT_ID, documentFile.getId());
              intentError.setAction(ACTION_FILE_DOWNLOADED_ERROR);
              sendBroadcast(intentError);

              // Without this delete, the same failing row would be returned first on every pass
              // and the loop would never end.
              documentDao.delete(documentFile);
            }
          }
        } while (documentFile != null);
      } catch (SQLException e) {
        // A database error ends the whole loop; the remaining rows stay unflagged for a later
        // startDownload.
        e.printStackTrace();
      }
    }

    helper.close();
  }

  /**
   * Checks the necessary conditions for start this IntentService service
   *
   * <p> conditions to check: <br>
   * {@link AppUtils#isJobRunning(Context, int)}  value == false <br>
   * {@link AppUtils#isServiceRunning(Context, Class)} value == false <br>
   *
   * @param context is a context with the application context, required for instance the service
   *
   */
  public static void startDownload(Context context, String appName, String accessToken) {
    // The job check runs only on Lollipop or later; on older versions only the service check
    // decides.
    boolean alreadyRunning = false;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      alreadyRunning = AppUtils.isJobRunning(context, 1001);
    }

    if (!alreadyRunning) {
      alreadyRunning = AppUtils.isServiceRunning(context, DownloadDocumentFileService.class);
    }

    if (!alreadyRunning) {
      Intent intent = new Intent();
      intent.putExtra(ARG_APP_NAME, appName);
      intent.putExtra(ARG_ACCESS_TOKEN, accessToken);
      // Enqueued with the application context so the work does not hold the caller's context.
      enqueueIntent(Objects.requireNonNull(context).getApplicationContext(), intent);
    }
  }
}
