package com.valreren.app.parser;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Reads the answer of /api/attendee/create: content.status is 1 when the new account is active
 * and 2 when it waits for the e-mail confirmation.
 */
public class RegisterParser {

	private final String json;
	private int statusCode;

	public RegisterParser(String json) {
		this.json = json;
	}

	public void parser() {
		Map values = new Gson().fromJson(json, Map.class);
		statusCode = BaseParser.getIntValue(values.get("content"), "status");
	}

	public int getStatusCode() {
		return statusCode;
	}
}
