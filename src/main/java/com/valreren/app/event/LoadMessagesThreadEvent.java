package com.valreren.app.event;

/**
 * Posted when the message threads have been loaded.
 */
public class LoadMessagesThreadEvent {

	private final boolean notReadMessages;

	public LoadMessagesThreadEvent(boolean notReadMessages) {
		this.notReadMessages = notReadMessages;
	}

	public boolean hasNotReadMessages() {
		return notReadMessages;
	}
}
