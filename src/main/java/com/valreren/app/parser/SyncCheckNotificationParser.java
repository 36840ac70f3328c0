/*
 * Turns the notification-check answer into Notification objects tied to the event given at
 * construction. parser() must run before notifications is read. The list is never cleared, so a
 * second call appends the same notifications again.
 */
package com.valreren.app.parser;

import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the answer of /api/notification/check: content.notifications holds the notifications sent
 * since the last check, tied to the given event (null = app-wide).
 */
public class SyncCheckNotificationParser {

	private final String json;
	private final AppEvent appEvent;

	public ArrayList<Notification> notifications = new ArrayList<Notification>();

	public SyncCheckNotificationParser(String json, AppEvent appEvent) {
		this.json = json;
		this.appEvent = appEvent;
	}

	@SuppressWarnings("unchecked")
	public void parser() {
		Map values = new Gson().fromJson(json, Map.class);
		// The answer must hold content.notifications as an array; Gson gives each element as a
		// LinkedTreeMap, which the cast below relies on.
		List<Object> items = (List<Object>) BaseParser.getValue(values.get("content"), "notifications");
		for (Object item : items) {
			Notification notification = new Notification();
			notification.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) item, appEvent);
			notification.setSearchField();
			notifications.add(notification);
		}
	}
}
