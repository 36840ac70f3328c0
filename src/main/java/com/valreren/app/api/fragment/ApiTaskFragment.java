/*
 * Runs the host activity's API calls from a fragment that survives activity recreation. Each task
 * method wraps its arguments in one of the nested ApiTask classes and passes it to start, which
 * queues it with ManagerTask and records it in runningTasks. onTaskFinished removes the task,
 * refreshes the dialog and passes the task id, result and error to deliver. While the fragment is
 * paused, deliver parks these in pendingResults for onResume to replay. updateDialog reads
 * showDialog, progressDialogType, progressMessage and runningTasks to decide whether the single
 * dialog is shown or dismissed.
 */
package com.valreren.app.api.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.valreren.app.R;
import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.api.ApiAttendeeProfileTask;
import com.valreren.app.api.ApiEventSyncTask;
import com.valreren.app.api.ApiProfileUpdateTask;
import com.valreren.app.api.ApiRegisterTask;
import com.valreren.app.api.ApiTask;
import com.valreren.app.api.DownloadAppTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.event.AttendeeSynEvent;
import com.valreren.app.event.LoginOtherServiceEvent;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Comment;
import com.valreren.app.model.User;
import com.valreren.app.next.documents.DownloadFileRequest;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.OAuthUtils;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.EventsParser;
import com.valreren.app.parser.gson.AttendeeListParser;
import com.valreren.app.profile.Register;
import com.valreren.app.repository.AppRepository;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Headless, retained fragment that runs the API tasks of its activity. Each method queues a task
 * through ManagerTask; the result reaches the host activity's
 * ApiTaskFragmentListener.onTaskFinished(taskId, data, exception) on the main thread (held back
 * while the fragment is not resumed). While setShowDialog(true), a progress dialog is shown as long
 * as one of these tasks runs.
 */
public class ApiTaskFragment extends Fragment implements ApiTaskListener {

	/**
	 * Values for setProgressDialogType; updateDialog and onTaskProgress only test for BAR, so any
	 * other value behaves like the spinner.
	 */
	public static final int PROGRESS_DIALOG_SPINNER = 1;
	public static final int PROGRESS_DIALOG_BAR = 2;

	/**
	 * Bound to the main looper so onProgressMessage can be called from a task's worker thread and
	 * still touch the dialog on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Tasks started here that have not finished yet; whether it is empty decides if the dialog is
	 * shown. A task that ManagerTask refused is never added.
	 */
	private final Set<ApiTask> runningTasks = new HashSet<>();
	/**
	 * Each entry is {taskId, result, exception} in that order, matching the casts in onResume.
	 */
	private final List<Object[]> pendingResults = new ArrayList<>();
	/**
	 * Defaults to true, so the first task shows a dialog unless the activity turns this off first.
	 */
	private boolean showDialog = true;
	private int progressDialogType = PROGRESS_DIALOG_SPINNER;
	/**
	 * Built lazily by updateDialog and set back to null on dismissal, so a non-null value is a
	 * dialog made for the current activity.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set by downloadDocument or onProgressMessage and used as the next dialog's text; cleared
	 * when the last running task finishes.
	 */
	private String progressMessage;

	public ApiTaskFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps runningTasks and pendingResults across activity recreation,
		// so a task that finishes during a rotation still reaches the new activity.
		setRetainInstance(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onDetach dismissed the old activity's dialog, so one is built again here if tasks are
		// still running.
		updateDialog();
		Iterator<Object[]> it = pendingResults.iterator();
		// Each entry is removed before it is delivered, and the loop stops as soon as the fragment
		// is no longer resumed, leaving the rest for the next onResume.
		while (it.hasNext() && isResumed()) {
			Object[] pending = it.next();
			it.remove();
			deliver((Integer) pending[0], pending[1], (ApiException) pending[2]);
		}
	}

	@Override
	public void onDetach() {
		// Dismissed before detaching so the dialog does not outlive the activity it was built
		// with.
		dismissDialog();
		super.onDetach();
	}

	/* ---------- dialog ---------- */

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
		// Takes effect at once: off dismisses a showing dialog, on shows one if a task is running.
		updateDialog();
	}

	/**
	 * PROGRESS_DIALOG_SPINNER (1) or PROGRESS_DIALOG_BAR (2, follows the task's setProgress).
	 */
	public void setProgressDialogType(int progressDialogType) {
		this.progressDialogType = progressDialogType;
		// The style is fixed when the dialog is built, so the current dialog is dropped and
		// rebuilt with the new type.
		dismissDialog();
		updateDialog();
	}

	private void updateDialog() {
		Activity activity = getActivity();
		// A dialog needs the flag set, at least one running task and an activity that is not
		// finishing; in every other state it is dismissed.
		if (showDialog && !runningTasks.isEmpty() && activity != null && !activity.isFinishing()) {
			// An existing dialog is kept as it is, so a later message reaches it only through
			// onProgressMessage.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(activity);
				// Not cancelable, so the user cannot close it while a task runs.
				progressDialog.setCancelable(false);
				progressDialog.setMessage(progressMessage != null ? progressMessage : getString(R.string.h2a_loading));
				if (progressDialogType == PROGRESS_DIALOG_BAR) {
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					// The bar stays indeterminate until the first onTaskProgress gives it a max
					// and a position.
					progressDialog.setIndeterminate(true);
				}
				progressDialog.show();
			}
		} else {
			dismissDialog();
		}
	}

	private void dismissDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	/* ---------- ApiTaskListener ---------- */

	@Override
	public void onTaskProgress(ApiTask task, int max, int progress) {
		// Only a bar dialog moves; for a spinner, or with no dialog, progress is ignored. For
		// example, syncAppEvent's setProgress(100, 1) shows 1 of 100.
		if (progressDialog != null && progressDialogType == PROGRESS_DIALOG_BAR) {
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(max);
			progressDialog.setProgress(progress);
		}
	}

	@Override
	public void onProgressMessage(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The message is stored even when there is no dialog, so the next one built by
				// updateDialog starts with it.
				progressMessage = message;
				if (progressDialog != null) {
					progressDialog.setMessage(message);
				}
			}
		});
	}

	@Override
	public void onTaskFinished(ApiTask task, Object result, ApiException exception) {
		// The task is removed first so that updateDialog can see whether others still run; with
		// none left, the custom message is dropped and the next dialog shows the loading text.
		runningTasks.remove(task);
		if (runningTasks.isEmpty()) {
			progressMessage = null;
		}
		updateDialog();
		// The activity receives getTaskId(), the action number, not the task object; for example,
		// an unattend reports 30.
		deliver(task.getTaskId(), result, exception);
	}

	private void deliver(Integer taskId, Object result, ApiException exception) {
		// Results wait while the fragment is not resumed; when it is resumed but the activity is
		// not an ApiTaskFragmentListener, the result goes nowhere.
		if (!isResumed()) {
			pendingResults.add(new Object[]{taskId, result, exception});
		} else if (getActivity() instanceof ApiTaskFragmentListener) {
			((ApiTaskFragmentListener) getActivity()).onTaskFinished(taskId, result, exception);
		}
	}

	private void start(ApiTask task) {
		ManagerTask managerTask = ValrerenContext.getInstance().getManagerTask();
		// When addTask returns false, the task is not tracked, no dialog is shown for it and
		// launch is not called here.
		if (managerTask.addTask(task)) {
			runningTasks.add(task);
			updateDialog();
			managerTask.launch();
		}
	}

	/* ---------- tasks ---------- */

	/**
	 * Task 39: refreshes the app's private config (GET {apiUrl}/api/o/app-private-config?app-name=).
	 * errorMessage, when given, replaces the error of an unreachable server. Result: the app name.
	 */
	public void appPrivateConfig(String apiUrl, String errorMessage, String appName) {
		start(new PrivateConfigTask(this, apiUrl, errorMessage, appName));
	}

	/**
	 * Task 41: DownloadAppTask. Result: the app name.
	 */
	public void downloadApp(String appName) {
		start(new DownloadAppTask(this, appName));
	}

	/**
	 * Task 42: looks an app up by its container code and stores it in the global database.
	 * Result: the App (AppNotExistsApiException for an unknown code).
	 */
	public void appContainerData(String code) {
		start(new AppContainerTask(this, code));
	}

	/**
	 * Task 5: password grant, then the attendee profile; the signed-in User is saved.
	 */
	public void login(String user, String password) {
		start(new LoginTask(this, user, password));
	}

	/**
	 * Task 27: sign-in through LinkedIn or the connector; posts LoginOtherServiceEvent.
	 */
	public void loginOtherService(OtherServiceActivity.OtherService otherService) {
		start(new LoginOtherServiceTask(this, otherService));
	}

	/**
	 * Task 6: ApiRegisterTask. Result: RegisterEvent.
	 */
	public void register(Register register) {
		start(new ApiRegisterTask(this, register));
	}

	/**
	 * Task 15: ApiProfileUpdateTask. Result: UpdateProfileEvent.
	 */
	public void profileUpdate(Register register) {
		start(new ApiProfileUpdateTask(this, register));
	}

	/**
	 * Task 48: tells the server, then drops the token.
	 */
	public void logout() {
		start(new LogoutTask(this));
	}

	/**
	 * Task 16: the signed-in user attends the event.
	 */
	public void eventAttend(AppEvent appEvent) {
		start(new AttendTask(this, appEvent, true));
	}

	/**
	 * Task 30: the signed-in user stops attending the event.
	 */
	public void eventUnAttend(AppEvent appEvent) {
		start(new AttendTask(this, appEvent, false));
	}

	/**
	 * Task 4: refreshes the event's attendees (at most once a minute unless forced); posts
	 * AttendeeSynEvent.
	 */
	public void syncAttendees(AppEvent appEvent, boolean force) {
		// Without force, ManagerTask is asked whether 60 * 1000 ms (one minute) have passed for
		// "task_4", the id AttendeeSyncTask generates; inside that window the call does nothing
		// and nothing is delivered.
		if (force || ValrerenContext.getInstance().getManagerTask().passTimeForRelaunch("task_4", 60 * 1000)) {
			start(new AttendeeSyncTask(this, appEvent));
		}
	}

	/**
	 * Task 3: downloads and installs the event; posts SynAppEventEvent.
	 */
	public void sync(AppEvent appEvent) {
		start(new ApiEventSyncTask(this, appEvent));
	}

	/**
	 * Task 2: downloads a document to DocumentManager.getDocumentFile(url, suffix). title, when
	 * given, is shown in the progress dialog. Result: the File.
	 */
	public void downloadDocument(String url, String suffix, String title) {
		if (title != null) {
			// A null title keeps any message already set.
			progressMessage = title;
		}
		start(new DownloadDocumentTask(this, url, suffix));
	}

	/**
	 * Task 8: the comments of the event's wall, or of an agenda item's wall. Result: List of
	 * Comment.
	 */
	public void commentList(AppEvent appEvent, String agendaId) {
		start(new CommentListTask(this, appEvent, agendaId));
	}

	/**
	 * Task 50: asks the server to send the activation e-mail again.
	 */
	public void resendActivation(String email) {
		start(new ResendActivationTask(this, email));
	}

	/**
	 * Task 51: changes the signed-in user's password; the stored User follows.
	 */
	public void changePassword(String currentPassword, String newPassword) {
		start(new ChangePasswordTask(this, currentPassword, newPassword));
	}

	/**
	 * Task 52: sends a private message to an attendee.
	 */
	public void sendMessage(String attendeeId, String text) {
		start(new SendMessageTask(this, attendeeId, text));
	}

	/**
	 * Task 53: the app's events (stored as DownloadAppTask does). Result: List of AppEvent.
	 */
	public void eventList() {
		start(new EventListTask(this));
	}

	/**
	 * Task 54: the event with this code. Result: the AppEvent (ApiException when unknown).
	 */
	public void eventByCode(String code) {
		start(new EventByCodeTask(this, code));
	}

	/* ---------- helpers shared by the tasks ---------- */

	/**
	 * Stores the private config of a GET /api/o/app-private-config answer (as DownloadAppTask
	 * does) and returns the app name.
	 */
	private static String storePrivateConfig(ValrerenContext valrerenContext, JSONObject json) throws JSONException {
		// getString throws JSONException for any absent key, so an answer that lacks one of these
		// fields stores nothing and fails the task.
		String name = json.getString("name");
		PrivateAppConfig pConfig = new PrivateAppConfig();
		pConfig.setCLIENT_ID(json.getString("oauth_client_id"));
		pConfig.setCLIENT_SECRET(json.getString("oauth_client_secret"));
		pConfig.setFLURRY_API_KEY(json.getString("flurry_key_android"));
		pConfig.setLINKEDIN_CLIENT_ID(json.getString("linkedin_client_id"));
		pConfig.setLINKEDIN_CLIENT_SECRET(json.getString("linkedin_client_secret"));
		pConfig.setAPP_NAME(name);
		valrerenContext.saveLocalPrivateAppConfig(name, pConfig);
		return name;
	}

	private static String optString(JSONObject json, String key) throws JSONException {
		// Turns a JSON null or an absent key into Java null rather than the text that getString
		// would give.
		return json.isNull(key) ? null : json.getString(key);
	}

	private static String encode(String value) throws IOException {
		// Used for query-string values, so spaces and reserved characters in names and codes reach
		// the server encoded.
		return URLEncoder.encode(value, "UTF-8");
	}

	/* ---------- task classes ---------- */

	private static class PrivateConfigTask extends ApiTask {
		private final String apiUrl, errorMessage, appName;

		PrivateConfigTask(ApiTaskListener listener, String apiUrl, String errorMessage, String appName) {
			super(listener);
			this.apiUrl = apiUrl;
			this.errorMessage = errorMessage;
			this.appName = appName;
		}

		@Override
		protected Integer getAction() {
			return 39;
		}

		@Override
		protected Object doAction() throws Exception {
			String body;
			try {
				// An IOException becomes the caller's errorMessage flagged for the user when one
				// was given, otherwise an unflagged error carrying the exception's text.
				body = OAuthUtils.getPublicResource(apiUrl + "/api/o/app-private-config?app-name=" + encode(appName));
			} catch (IOException e) {
				throw errorMessage != null ? new ApiException(errorMessage, true) : new ApiException(e.getMessage());
			}
			// A null body is read as no app under that name.
			if (body == null) {
				throw new AppNotExistsApiException();
			}
			String name = storePrivateConfig(valrerenContext, new JSONObject(body));
			// The config is loaded back under the name from the answer, not under the requested
			// appName.
			valrerenContext.loadLocalPrivateAppConfig(name);
			return name;
		}
	}

	private static class AppContainerTask extends ApiTask {
		private final String code;

		AppContainerTask(ApiTaskListener listener, String code) {
			super(listener);
			this.code = code;
		}

		@Override
		protected Integer getAction() {
			return 42;
		}

		@Override
		protected Object doAction() throws Exception {
			// Uses the configured API url, whereas PrivateConfigTask takes its url as an argument.
			String apiUrl = valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL");
			String body = OAuthUtils.getPublicResource(apiUrl + "/api/o/app-private-config?app-container-code=" + encode(code));
			if (body == null) {
				throw new AppNotExistsApiException();
			}
			JSONObject json = new JSONObject(body);
			String name = json.getString("name");

			AppRepository appRepository = valrerenContext.getDatabaseManager().getAppRepository();
			App app = appRepository.findOneByName(name);
			// A new app takes the answer's id, or its name when the answer has none; an app that
			// exists is found by name and keeps its id.
			boolean isNew = app == null;
			if (isNew) {
				app = new App();
				app.id = json.has("id") ? json.getString("id") : name;
			}
			app.name = name;
			app.title = optString(json, "title");
			app.splash = optString(json, "splash");
			// Records which container code produced this app; the fields above are overwritten on
			// every lookup.
			app.data_from_code = code;
			if (isNew) {
				appRepository.create(app);
			} else {
				appRepository.update(app);
			}
			return app;
		}
	}

	private static class LoginTask extends ApiTask {
		private final String username, password;

		LoginTask(ApiTaskListener listener, String username, String password) {
			super(listener);
			this.username = username;
			this.password = password;
		}

		@Override
		protected Integer getAction() {
			return 5;
		}

		@Override
		protected Object doAction() {
			ApiManager apiManager = valrerenContext.getApiManager();
			UserManager userManager = valrerenContext.getUserManager();
			// A guest's token must not be reused for the user.
			apiManager.deleteToken();
			// Any failure from here on deletes the token again and rethrows, so ApiTask reports it
			// and a half-done sign-in keeps no token.
			try {
				OAuth2Client client = apiManager.getClient(username, password, userManager.getUser().getGlobalPassword());
				Token token = client.getAccessToken();
				// The profile is fetched before anything is saved, so wrong credentials fail with
				// the stored User unchanged.
				Attendee attendee = ApiAttendeeProfileTask.fetchProfile(valrerenContext, client, token);

				User user = userManager.getUser();
				user.setUsername(username);
				user.setPassword(password);
				user.setLogged(true);
				userManager.saveUser(user);
				// saveUserAttendee saves the User a second time, now with the attendee attached.
				ApiAttendeeProfileTask.saveUserAttendee(valrerenContext, attendee);
			} catch (RuntimeException e) {
				apiManager.deleteToken();
				throw e;
			}
			return null;
		}
	}

	/**
	 * The service's own sign-in (login()), then POST /api/attendee/other-service-login with its
	 * answers; the attendee it returns signs in with the other-service grant.
	 */
	private static class LoginOtherServiceTask extends ApiTask {
		private final OtherServiceActivity.OtherService otherService;

		LoginOtherServiceTask(ApiTaskListener listener, OtherServiceActivity.OtherService otherService) {
			super(listener);
			this.otherService = otherService;
		}

		@Override
		protected Integer getAction() {
			return 27;
		}

		@Override
		protected Object doAction() {
			// A null answer from the service's own sign-in ends the task with its error flagged
			// for the user, before any token is touched.
			OtherServiceActivity.ResponseLogin responseLogin = otherService.login();
			if (responseLogin == null) {
				throw new ApiException(otherService.getLoginError(), true);
			}

			ApiManager apiManager = valrerenContext.getApiManager();
			UserManager userManager = valrerenContext.getUserManager();
			// As in LoginTask, no earlier token is reused for the other-service call.
			apiManager.deleteToken();
			try {
				OAuth2Client client = apiManager.getClient();
				Token token = client.getGlobalAccessToken();
				List<NameValuePair> data = valrerenContext.getBasicData(null);
				data.add(new BasicNameValuePair("type", otherService.getType()));
				data.add(new BasicNameValuePair("response1", responseLogin.response1));
				data.add(new BasicNameValuePair("response2", responseLogin.response2));
				String response = token.postResource(client, token, "/api/attendee/other-service-login", data);
				Attendee attendee = ApiAttendeeProfileTask.attendeeFromResponse(response);
				// The client-credentials token is dropped; the user's comes from the other-service grant.
				apiManager.deleteToken();

				User user = userManager.getUser();
				// The attendee's e-mail becomes the username and the password is cleared, since
				// this sign-in has none.
				user.setUsername(attendee.email);
				user.setPassword(null);
				user.setAttendee(attendee);
				user.setLogged(true);
				userManager.saveUser(user);

				// This second profile fetch runs after the logged-in User was saved, and its
				// attendee replaces the one taken from the login answer.
				client = apiManager.getClient();
				token = client.getGlobalAccessToken();
				ApiAttendeeProfileTask.saveUserAttendee(valrerenContext, ApiAttendeeProfileTask.fetchProfile(valrerenContext, client, token));
			} catch (RuntimeException e) {
				// Both the token and the User are removed, unlike in LoginTask, because the User
				// may already have been saved as logged in.
				apiManager.deleteToken();
				userManager.deleteUser();
				throw e;
			}
			return new LoginOtherServiceEvent(otherService);
		}
	}

	private static class LogoutTask extends ApiTask {

		LogoutTask(ApiTaskListener listener) {
			super(listener);
		}

		@Override
		protected Integer getAction() {
			return 48;
		}

		@Override
		protected Object doAction() {
			ApiManager apiManager = valrerenContext.getApiManager();
			try {
				OAuth2Client client = apiManager.getClient();
				Token token = client.getGlobalAccessToken();
				// The token is deleted in finally even when the server call throws; the error
				// still reaches the listener.
				token.postResource(client, token, "/api/attendee/logout", valrerenContext.getBasicData(null));
			} finally {
				apiManager.deleteToken();
			}
			return null;
		}
	}

	private static class AttendTask extends ApiTask {
		private final AppEvent appEvent;
		private final boolean attend;

		AttendTask(ApiTaskListener listener, AppEvent appEvent, boolean attend) {
			super(listener);
			this.appEvent = appEvent;
			this.attend = attend;
		}

		@Override
		protected Integer getAction() {
			// One class serves both calls, and the id tells the listener which one ran: 16 for
			// attend, 30 for unattend.
			return attend ? 16 : 30;
		}

		@Override
		protected Object doAction() {
			OAuth2Client client = valrerenContext.getApiManager().getClient();
			Token token = client.getGlobalAccessToken();
			// Attend and unattend differ only in this path and the id; both answers are handled
			// the same way.
			String path = String.format(attend ? "/api/event/attend/%s" : "/api/event/unattend/%s", appEvent.id);
			String response = token.postResource(client, token, path, valrerenContext.getBasicData(appEvent));
			// The answer is the attendee with its new events_to_assist.
			ApiAttendeeProfileTask.saveUserAttendee(valrerenContext, ApiAttendeeProfileTask.attendeeFromResponse(response));
			return null;
		}
	}

	private static class AttendeeSyncTask extends ApiTask {
		private final AppEvent appEvent;

		AttendeeSyncTask(ApiTaskListener listener, AppEvent appEvent) {
			super(listener);
			this.appEvent = appEvent;
		}

		@Override
		protected Integer getAction() {
			return 4;
		}

		@Override
		protected Object doAction() {
			OAuth2Client client = valrerenContext.getApiManager().getClient();
			Token token = client.getGlobalAccessToken();
			String response = token.postResource(client, token, String.format("/api/attendee/list/%s", appEvent.id), valrerenContext.getBasicData(appEvent));
			// Gson maps the whole answer onto AttendeeListParser, and its content list is stored
			// for the event.
			AttendeeListParser parser = new Gson().fromJson(response, AttendeeListParser.class);
			valrerenContext.getAppEventManager().saveAttendees(appEvent, parser.content);
			// Because it is an event-package class, ApiTask also posts this result on the bus
			// besides handing it to the listener.
			return new AttendeeSynEvent();
		}
	}

	private static class DownloadDocumentTask extends ApiTask {
		private final String url, suffix;

		DownloadDocumentTask(ApiTaskListener listener, String url, String suffix) {
			super(listener);
			this.url = url;
			this.suffix = suffix;
		}

		@Override
		protected Integer getAction() {
			return 2;
		}

		@Override
		protected Object doAction() throws Exception {
			Token token = valrerenContext.getApiManager().getClient().getGlobalAccessToken();
			RequestFuture<byte[]> future = RequestFuture.newFuture();
			valrerenContext.getRequestQueue().add(new DownloadFileRequest(Request.Method.GET, url, future, future, token.getAccessToken()));
			// future.get() blocks this worker thread until the bytes arrive or the request fails;
			// a failure is thrown and reported through ApiTask.
			byte[] data = future.get();
			File file = valrerenContext.getDocumentManager().getDocumentFile(url, suffix);
			// The stream is closed in finally, whether the write succeeds or throws.
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return file;
		}
	}

	private static class CommentListTask extends ApiTask {
		private final AppEvent appEvent;
		private final String agendaId;

		CommentListTask(ApiTaskListener listener, AppEvent appEvent, String agendaId) {
			super(listener);
			this.appEvent = appEvent;
			this.agendaId = agendaId;
		}

		@Override
		protected Integer getAction() {
			return 8;
		}

		@Override
		protected Object doAction() {
			OAuth2Client client = valrerenContext.getApiManager().getClient();
			Token token = client.getGlobalAccessToken();
			List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
			// Without agendaId the event's own wall is listed; with it, the wall of that agenda
			// item.
			if (agendaId != null) {
				data.add(new BasicNameValuePair("agenda_id", agendaId));
			}
			String response = token.postResource(client, token, String.format("/api/comment/%s/list", appEvent.id), data);
			// Only "content" is mapped, and the TypeToken makes Gson build Comment objects rather
			// than maps.
			return new Gson().fromJson(JsonParser.parseString(response).getAsJsonObject().get("content"),
					new TypeToken<List<Comment>>() {
					}.getType());
		}
	}

	private static class ResendActivationTask extends ApiTask {
		private final String email;

		ResendActivationTask(ApiTaskListener listener, String email) {
			super(listener);
			this.email = email;
		}

		@Override
		protected Integer getAction() {
			return 50;
		}

		@Override
		protected Object doAction() {
			OAuth2Client client = valrerenContext.getApiManager().getClient();
			Token token = client.getGlobalAccessToken();
			List<NameValuePair> data = valrerenContext.getBasicData(null);
			data.add(new BasicNameValuePair("email", email));
			token.postResource(client, token, "/api/attendee/resend-activation", data);
			return null;
		}
	}

	private static class ChangePasswordTask extends ApiTask {
		private final String currentPassword, newPassword;

		ChangePasswordTask(ApiTaskListener listener, String currentPassword, String newPassword) {
			super(listener);
			this.currentPassword = currentPassword;
			this.newPassword = newPassword;
		}

		@Override
		protected Integer getAction() {
			return 51;
		}

		@Override
		protected Object doAction() {
			OAuth2Client client = valrerenContext.getApiManager().getClient();
			Token token = client.getGlobalAccessToken();
			List<NameValuePair> data = valrerenContext.getBasicData(null);
			data.add(new BasicNameValuePair("current_password", currentPassword));
			data.add(new BasicNameValuePair("new_password", newPassword));
			token.postResource(client, token, "/api/attendee/change-password", data);

			// The stored User changes only after the server accepted the post; a failed call
			// throws before this point.
			User user = valrerenContext.getUserManager().getUser();
			user.setPassword(newPassword);
			Attendee attendee = user.getAttendee();
			// Only a user flagged to change the password has the flag cleared and is marked as
			// having changed it at first login; Boolean.TRUE.equals also handles a null flag.
			if (attendee != null && Boolean.TRUE.equals(attendee.force_to_change_password)) {
				attendee.force_to_change_password = false;
				user.setChangedPasswordFirstLogging(true);
			}
			valrerenContext.getUserManager().saveUser(user);
			return null;
		}
	}

	private static class SendMessageTask extends ApiTask {
		private final String attendeeId, text;

		SendMessageTask(ApiTaskListener listener, String attendeeId, String text) {
			super(listener);
			this.attendeeId = attendeeId;
			this.text = text;
		}

		@Override
		protected Integer getAction() {
			return 52;
		}

		@Override
		protected Object doAction() {
			OAuth2Client client = valrerenContext.getApiManager().getClient();
			Token token = client.getGlobalAccessToken();
			AppEvent appEvent = valrerenContext.getCurrentAppEvent();
			List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
			// Without a current event the message is sent with no event_id.
			if (appEvent != null) {
				data.add(new BasicNameValuePair("event_id", appEvent.id));
			}
			data.add(new BasicNameValuePair("attendee_id", attendeeId));
			data.add(new BasicNameValuePair("message", text));
			token.postResource(client, token, "/api/message/create", data);
			return null;
		}
	}

	private static class EventListTask extends ApiTask {

		EventListTask(ApiTaskListener listener) {
			super(listener);
		}

		@Override
		protected Integer getAction() {
			return 53;
		}

		@Override
		protected Object doAction() {
			return ApiEventSyncTask.downloadEventList(valrerenContext);
		}
	}

	private static class EventByCodeTask extends ApiTask {
		private final String code;

		EventByCodeTask(ApiTaskListener listener, String code) {
			super(listener);
			this.code = code;
		}

		@Override
		protected Integer getAction() {
			return 54;
		}

		@Override
		protected Object doAction() {
			OAuth2Client client = valrerenContext.getApiManager().getClient();
			Token token = client.getGlobalAccessToken();
			List<NameValuePair> data = valrerenContext.getBasicData(null);
			data.add(new BasicNameValuePair("code", code));
			String response = token.postResource(client, token, "/api/event/code", data);

			EventsParser eventsParser = new EventsParser(response);
			eventsParser.parser();
			// The answers go through storeEvents, so a code for an event that is already
			// downloaded returns the stored copy.
			List<AppEvent> events = ApiEventSyncTask.storeEvents(valrerenContext, eventsParser.events);
			if (events.isEmpty()) {
				// No message: the screen shows its own "unknown code" text.
				throw new ApiException(null, true);
			}
			// When several events come back, all are stored but only the first is returned.
			return events.get(0);
		}
	}
}
