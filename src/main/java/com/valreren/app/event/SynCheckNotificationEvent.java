package com.valreren.app.event;

import com.valreren.app.parser.SyncCheckNotificationParser;

/**
 * Result of a notification check: how many new notifications arrived.
 */
public class SynCheckNotificationEvent {

	private final int nbNotifications;

	public SynCheckNotificationEvent(SyncCheckNotificationParser parser) {
		this.nbNotifications = parser.notifications.size();
	}

	public int getNbNotifications() {
		return nbNotifications;
	}
}
