package com.valreren.app.event;

import com.valreren.app.model.App;

/**
 * Result of the app config sync: the app as stored.
 */
public class SynAppConfigEvent {

	private final App app;

	public SynAppConfigEvent(App app) {
		this.app = app;
	}

	public App getApp() {
		return app;
	}
}
