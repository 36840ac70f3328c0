package com.valreren.app.event;

import com.valreren.app.activity.otherservices.OtherServiceActivity;

/**
 * Posted when a sign-in through another service (LinkedIn, connector) has succeeded.
 */
public class LoginOtherServiceEvent {

	private final OtherServiceActivity.OtherService otherService;

	public LoginOtherServiceEvent(OtherServiceActivity.OtherService otherService) {
		this.otherService = otherService;
	}

	public OtherServiceActivity.OtherService getOtherService() {
		return otherService;
	}
}
