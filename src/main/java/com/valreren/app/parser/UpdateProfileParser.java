/*
 * Reads the profile-update answer into a new Attendee through the attendee's own map parser.
 * getAttendee returns null until parser() has run, and each call to parser() replaces the attendee
 * with a fresh object.
 */
package com.valreren.app.parser;

import com.valreren.app.model.Attendee;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;

/**
 * Reads the answer of /api/attendee/profile/update: content is the updated attendee profile.
 */
public class UpdateProfileParser {

	private final String json;
	private Attendee attendee;

	public UpdateProfileParser(String json) {
		this.json = json;
	}

	@SuppressWarnings("unchecked")
	public void parser() {
		Map values = new Gson().fromJson(json, Map.class);
		attendee = new Attendee();
		// content must be a JSON object, which Gson's map parsing gives as the LinkedTreeMap this
		// cast expects.
		attendee.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) values.get("content"));
	}

	public Attendee getAttendee() {
		return attendee;
	}
}
