package com.valreren.app.api;

import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.event.NewCommentsEvent;
import com.valreren.app.event.SynCheckEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Update check of an event: POST /api/sync/check/{eventId} answers the server's version of the
 * event; a different version re-syncs it. Then queues the event's and the app-wide notification
 * checks, and counts the wall's unread comments. SynCheckEvent is posted on the bus whatever the
 * outcome.
 */
public class ApiSynCheckEventTask extends ApiTask {

	private final AppEvent appEvent;

	public ApiSynCheckEventTask(ApiTaskListener listener, AppEvent appEvent) {
		super(listener);
		this.appEvent = appEvent;
	}

	@Override
	protected Integer getAction() {
		return 22;
	}

	@Override
	public String generateId() {
		return "task_" + getAction() + (appEvent == null ? "" : appEvent.id);
	}

	@Override
	protected Object doAction() throws Exception {
		try {
			OAuth2Client client = valrerenContext.getApiManager().getClient();
			Token token = client.getGlobalAccessToken();

			List<NameValuePair> data = valrerenContext.getBasicData(appEvent);
			data.add(new BasicNameValuePair("version", String.valueOf(appEvent.version)));
			String response = token.postResource(client, token, String.format("/api/sync/check/%s", appEvent.id), data);

			int version = new JSONObject(response).getJSONObject("content").getInt("version");
			if (appEvent.version == null || version != appEvent.version) {
				ApiEventSyncTask.syncAppEvent(valrerenContext, appEvent, this);
			}

			valrerenContext.getManagerTask().addTask(new ApiCheckNotificationsTask(null, appEvent));
			valrerenContext.getManagerTask().addTask(new ApiCheckNotificationsTask(null, null));
			valrerenContext.getManagerTask().launch();

			// The comment check: the wall's comments newer than the newest one seen on it
			// (CommentsWallActivity) are unread; their count is the dashboard badge.
			JSONArray comments = new JSONObject(token.postResource(client, token,
					String.format("/api/comment/%s/list", appEvent.id), valrerenContext.getBasicData(appEvent))).getJSONArray("content");
			Long lastCheck = valrerenContext.getLastCheckComments();
			int unread = 0;
			for (int i = 0; i < comments.length(); i++) {
				if (lastCheck == null || comments.getJSONObject(i).getLong("created_at") > lastCheck) {
					unread++;
				}
			}
			valrerenContext.setNbUnreadComments(unread);
			ValrerenApplication.bus.post(new NewCommentsEvent(unread));
		} finally {
			ValrerenApplication.bus.post(new SynCheckEvent());
		}
		return null;
	}
}
