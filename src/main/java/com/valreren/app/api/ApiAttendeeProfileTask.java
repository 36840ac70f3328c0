/*
 * Fetches the signed-in user's attendee profile and makes it that user's attendee. doAction calls
 * fetchProfile, which posts the current event's basic data with the global token and parses the
 * answer through attendeeFromResponse, then hands the result to saveUserAttendee. The three static
 * helpers are also used by the login, sign-in and attend tasks in ApiTaskFragment, so a change to
 * them reaches those flows too.
 */
package com.valreren.app.api;

import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.repository.AttendeeRepository;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;

/**
 * Refreshes the signed-in user's attendee from POST /api/attendee/profile.
 */
public class ApiAttendeeProfileTask extends ApiTask {

	public static final String PROFILE_PATH = "/api/attendee/profile";

	public ApiAttendeeProfileTask(ApiTaskListener listener) {
		super(listener);
	}

	@Override
	protected Integer getAction() {
		// 7 is both the id the listener gets from getTaskId and the suffix of the default
		// generateId, giving "task_7".
		return 7;
	}

	@Override
	protected Object doAction() {
		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		Attendee attendee = fetchProfile(valrerenContext, client, token);
		saveUserAttendee(valrerenContext, attendee);
		return attendee;
	}

	public static Attendee fetchProfile(ValrerenContext valrerenContext, OAuth2Client client, Token token) {
		String response = token.postResource(client, token, PROFILE_PATH, valrerenContext.getBasicData(valrerenContext.getCurrentAppEvent()));
		return attendeeFromResponse(response);
	}

	/**
	 * The attendee object in the "content" of an API answer.
	 */
	@SuppressWarnings("unchecked")
	public static Attendee attendeeFromResponse(String response) {
		// Gson decodes nested JSON objects of a raw Map into LinkedTreeMap, which is why the cast
		// below holds; an answer without "content" passes null to parseFromLinkedTreeMap.
		Map<String, Object> answer = new Gson().fromJson(response, Map.class);
		Attendee attendee = new Attendee();
		attendee.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) answer.get("content"));
		return attendee;
	}

	/**
	 * Makes this the signed-in user's attendee, and refreshes its stored row when there is one.
	 */
	public static void saveUserAttendee(ValrerenContext valrerenContext, Attendee attendee) {
		User user = valrerenContext.getUserManager().getUser();
		user.setAttendee(attendee);
		valrerenContext.getUserManager().saveUser(user);
		AttendeeRepository attendeeRepository = valrerenContext.getDatabaseManager().getAttendeeRepository();
		// Only an attendee that already has a stored row is updated; one without a row is kept on
		// the User only and is never created here.
		if (attendeeRepository.findOneById(attendee.id) != null) {
			attendeeRepository.update(attendee);
		}
	}
}
