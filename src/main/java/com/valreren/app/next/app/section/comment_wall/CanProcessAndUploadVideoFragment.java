/*
 * A headless fragment asks the server whether a chosen video may be processed and uploaded, shows
 * a non-cancelable loading dialog while it waits, and hands the outcome to the host activity.
 * onCreate starts ProcessVideoTask, and the null check on the retained task field keeps it from
 * starting twice. The task gathers the file size and media metadata, sends a VideoUploadRequest
 * through the shared Volley queue and blocks on its future. Completion or cancellation goes to
 * deliverResult, which notifies the activity when it implements CanProcessAndUploadListener and
 * then removes the fragment. The dialog is rebuilt in every onResume and dismissed in every
 * onStop.
 */
package com.valreren.app.next.app.section.comment_wall;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.valreren.app.R;
import com.valreren.app.util.FileUtils2;
import com.valreren.app.util.ThemeColors;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.media.MediaUtils;
import com.valreren.app.next.response.StatusResponse;
import com.valreren.app.next.ui.ProgressBar;
import com.valreren.app.oauth.Token;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;

public class CanProcessAndUploadVideoFragment extends Fragment {

  /**
   * Argument key for the video Uri; newInstance and onCreate must use the same key.
   */
  private static final String ARG_VIDEO_URI =
      "com.valreren.app.next.app.section.comment_wall.CanProcessAndUploadVideoRequestFragment.ARG_VIDEO_URI";

  /**
   * Kept across configuration changes by setRetainInstance, so a rotation does not start a second
   * request.
   */
  private ProcessVideoTask task;
  /**
   * Null between onDestroyView and the next onResume.
   */
  private AlertDialog dialog;

  /**
   * Puts the Uri in the arguments so it survives recreation; onCreate reads it from there, so
   * create the fragment only through this method.
   */
  public static CanProcessAndUploadVideoFragment newInstance(Uri videoUri) {
    CanProcessAndUploadVideoFragment fragment = new CanProcessAndUploadVideoFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARG_VIDEO_URI, videoUri);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this instance, and the task's reference to it, alive while the activity is recreated.
    setRetainInstance(true);
    if (task == null) {
      task = new ProcessVideoTask(this);
      Uri videoUri = getArguments().getParcelable(ARG_VIDEO_URI);
      task.execute(videoUri);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    dialog = null;
  }

  @SuppressLint("InflateParams")
  @Override
  public void onResume() {
    super.onResume();
    // Built anew on each resume because a dialog belongs to the activity that created it.
    dialog = new AlertDialog.Builder(getActivity()).create();
    dialog.setCancelable(false);
    View view = getLayoutInflater().inflate(R.layout.next_loading, null, false);
    ProgressBar progressBar = view.findViewById(R.id.progress_bar);
    progressBar.applyThemeColors(ThemeColors.getPrimaryColor());
    dialog.setView(view);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    // The dialog appears only while the request is in flight; once the task has finished, resuming
    // shows nothing.
    if (task.getStatus() == AsyncTask.Status.RUNNING) dialog.show();
  }

  @Override
  public void onStop() {
    super.onStop();
    // onStop always follows onResume, so dialog is set here; the next onResume builds a new one.
    dialog.dismiss();
  }

  /**
   * Adds the fragment without a container, so it has no view of its own; the commit runs
   * asynchronously.
   */
  public void show(FragmentManager fm, String tag) {
    FragmentTransaction fragmentTransaction = fm.beginTransaction();
    fragmentTransaction.add(this, tag);
    fragmentTransaction.commit();
  }

  /**
   * send result to activity implemented by {@link CanProcessAndUploadListener}
   * after send it, the fragment is removed
   * @param result the result to deliver
   */
  private void deliverResult(CanProcessAndUploadResult result) {
    // If the activity does not implement the listener, the result is dropped, but the fragment is
    // still removed.
    FragmentActivity activity = getActivity();
    if (activity instanceof CanProcessAndUploadListener) {
      CanProcessAndUploadListener listener = (CanProcessAndUploadListener) activity;
      listener.onFinishCanProcessAndUploadRequest(result);
    }
    FragmentManager fragmentManager = requireFragmentManager();
    // The result can arrive while the activity is stopped, after its state has been saved.
    fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
  }

  /**
   * execute the can-process-and-upload validations request to the Comment Wall API
   *
   * in onPostExecute, call {@link CanProcessAndUploadVideoFragment#deliverResult(CanProcessAndUploadResult)} for send result
   */
  static class ProcessVideoTask extends AsyncTask<Uri, Void, CanProcessAndUploadResult> {

    private CanProcessAndUploadVideoFragment owner;

    ProcessVideoTask(CanProcessAndUploadVideoFragment owner) {
      this.owner = owner;
    }

    @Override
    protected CanProcessAndUploadResult doInBackground(Uri... uris) {
      // Only the first Uri passed to execute is used.
      Uri videoUri = uris[0];

      // Defaults are isSuccess false, errorMessage "" and a null Uri; this object is returned
      // unchanged when the context is null or any step throws.
      CanProcessAndUploadResult result = new CanProcessAndUploadResult();
      try {
        // The fragment is read from the worker thread; if it is detached, the context is null and
        // no request is sent.
        Context context = owner.getContext();
        if (context != null) {
          long fileSize = FileUtils2.getFileSize(context, videoUri);

          ValrerenContext valrerenContext = ValrerenContext.getInstance();
          Token token = valrerenContext.getApiManager().getClient().getGlobalAccessToken();

          RequestQueue queue = valrerenContext.getRequestQueue();
          RequestFuture<StatusResponse> future = RequestFuture.newFuture();

          String url = valrerenContext.getAppPref().getApiUrl().concat("/api/comment/can-process-and-upload-video");

          List<NameValuePair> parameters = valrerenContext.getBasicData(valrerenContext.getCurrentAppEvent());

          VideoUploadRequest canProcessAndUploadVideoRequest = new VideoUploadRequest(
              url,
              token.getAccessToken(),
              parameters,
              fileSize,
              MediaUtils.getDurationSeconds(context, videoUri),
              MediaUtils.getVideoMimeType(context, videoUri),
              MediaUtils.getAudioMimeTypes(context, videoUri),
              MediaUtils.getVideoHeight(context, videoUri),
              MediaUtils.getVideoWidth(context, videoUri),
              future, future);
          queue.add(canProcessAndUploadVideoRequest);

          // Blocks this worker thread until Volley delivers a response; a network or parse error
          // arrives as ExecutionException.
          StatusResponse response = future.get();

          // The Uri is set only once a response exists, so results from exceptions carry a null
          // Uri.
          result.setVideoUri(videoUri);

          // For example, a status code of 200 gives success, while 403 gives failure with the
          // server's message as errorMessage.
          if (response.status.code != 200) {
            result.setSuccess(false);
            result.setErrorMessage(response.status.message);
          } else {
            result.setSuccess(true);
          }
        }
      } catch (InterruptedException | ExecutionException | IOException | ApiException e) {
        // The failure result built above is still delivered to the activity.
        e.printStackTrace();
      }
      return result;
    }

    @Override
    protected void onPostExecute(CanProcessAndUploadResult canProcessAndUploadResult) {
      super.onPostExecute(canProcessAndUploadResult);
      // Runs on the main thread, so deliverResult can call the activity and commit a transaction.
      owner.deliverResult(canProcessAndUploadResult);
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      owner.deliverResult(new CanProcessAndUploadResult());
    }

    @Override
    protected void onCancelled(CanProcessAndUploadResult result) {
      super.onCancelled(result);
      owner.deliverResult(result);
    }
  }

  /**
   * Simple class for obtain the uri from video and response of can-process-and-upload request
   */
  public static class CanProcessAndUploadResult {
    private Uri videoUri;
    private boolean isSuccess = false;
    private String errorMessage = "";

    public void setSuccess(boolean success) {
      isSuccess = success;
    }

    public Uri getVideoUri() {
      return videoUri;
    }

    public boolean isSuccess() {
      return isSuccess;
    }

    public void setVideoUri(Uri videoUri) {
      this.videoUri = videoUri;
    }

    public void setErrorMessage(String errorMessage) {
      this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
      return errorMessage;
    }
  }

  /**
   * Interface for deliver the result of can process and upload video request.
   * For set success or error, use {@link CanProcessAndUploadResult}
   */
  public interface CanProcessAndUploadListener {
    /**
     * Called on the main thread just before this fragment removes itself.
     */
    void onFinishCanProcessAndUploadRequest(CanProcessAndUploadResult canProcessAndUploadResult);
  }
}
