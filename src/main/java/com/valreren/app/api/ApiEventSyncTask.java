package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.SynAppEventEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.EventsParser;
import com.valreren.app.parser.SyncParser;
import com.valreren.app.parser.SyncParser2;
import com.valreren.app.repository.BaseRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Downloads and installs an event (POST /api/sync/sync/{eventId}) the way DownloadAppTask does,
 * and posts SynAppEventEvent. Without an event it first refreshes the event list and syncs the
 * current event (single-event apps).
 */
public class ApiEventSyncTask extends ApiTask {

	private final AppEvent appEvent;

	public ApiEventSyncTask(ApiTaskListener listener) {
		this(listener, null);
	}

	public ApiEventSyncTask(ApiTaskListener listener, AppEvent appEvent) {
		super(listener);
		this.appEvent = appEvent;
	}

	@Override
	protected Integer getAction() {
		return 3;
	}

	@Override
	public String generateId() {
		return "task_" + getAction() + (appEvent == null ? "" : appEvent.id);
	}

	@Override
	protected Object doAction() {
		AppEvent event = appEvent;
		if (event == null) {
			downloadEventList(valrerenContext);
			event = valrerenContext.getCurrentAppEvent();
			if (event == null) {
				throw new ApiException("no event to sync");
			}
		}
		return new SynAppEventEvent(syncAppEvent(valrerenContext, event, this));
	}

	/**
	 * POST /api/event/: stores the app's events (an event already downloaded keeps its local
	 * copy) and returns them, the downloaded ones as stored.
	 */
	public static List<AppEvent> downloadEventList(ValrerenContext valrerenContext) {
		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		String response = token.postResource(client, token, "/api/event/", valrerenContext.getBasicData(null));

		EventsParser eventsParser = new EventsParser(response);
		eventsParser.parser();
		return storeEvents(valrerenContext, eventsParser.events);
	}

	public static List<AppEvent> storeEvents(ValrerenContext valrerenContext, Iterable<AppEvent> appEvents) {
		BaseRepository repository = valrerenContext.getDatabaseManager().getAppEventRepository();
		List<AppEvent> events = new ArrayList<>();
		for (AppEvent event : appEvents) {
			AppEvent eventDB = (AppEvent) repository.findOneById(event.id);
			if (eventDB == null) {
				repository.create(event);
				events.add(event);
			} else if (!eventDB.downloaded) {
				repository.update(event);
				events.add(event);
			} else {
				events.add(eventDB);
			}
		}
		return events;
	}

	/**
	 * Replaces the local copy of the event with the server's, in one transaction, and returns the
	 * new event (also made the current one when it was).
	 */
	public static AppEvent syncAppEvent(ValrerenContext valrerenContext, AppEvent appEvent, ApiTask task) {
		ValrerenContext.setIsUpdating(true);
		try {
			OAuth2Client client = valrerenContext.getApiManager().getClient();
			Token token = client.getGlobalAccessToken();

			BaseRepository repository = valrerenContext.getDatabaseManager().getAppEventRepository();
			AppEvent appEventDB = (AppEvent) repository.findOneById(appEvent.id);

			task.setProgress(100, 1);

			Map answer = token.postResource2(client, token, String.format("/api/sync/sync/%s", appEvent.id), valrerenContext.getBasicData(appEvent));
			SyncParser2 syncParser = new SyncParser2(answer);
			AppEvent event = syncParser.content.data.event;
			event.downloaded = true;
			// Keep the preview code of the local event
			event.previewCode = appEvent.previewCode;

			repository.beginTransaction();
			try {
				if (appEventDB != null) {
					valrerenContext.getAppEventManager().uninstallAppEvent(appEvent);
				}
				repository.create(event);

				SyncParser syncParserAux = new SyncParser();
				syncParserAux.content = syncParser.content;
				valrerenContext.getAppEventManager().installAppEvent(syncParserAux, false, task);

				repository.setTransactionSuccessful();
			} finally {
				repository.endTransaction();
			}

			AppEvent current = valrerenContext.getCurrentAppEvent();
			if (current != null && current.id.equals(event.id)) {
				valrerenContext.setCurrentAppEvent(event);
			}
			return event;
		} finally {
			ValrerenContext.setIsUpdating(false);
		}
	}
}
