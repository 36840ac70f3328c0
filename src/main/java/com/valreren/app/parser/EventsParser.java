package com.valreren.app.parser;

import com.valreren.app.model.AppEvent;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reads the answer of /api/event/: content is the list of the app's events.
 */
public class EventsParser {

	private static class Answer {
		ArrayList<AppEvent> content;
	}

	private final String json;

	public ArrayList<AppEvent> events;

	public EventsParser(String json) {
		this.json = json;
	}

	public void parser() {
		events = new Gson().fromJson(json, Answer.class).content;
	}
}
