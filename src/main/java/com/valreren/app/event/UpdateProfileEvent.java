package com.valreren.app.event;

import com.valreren.app.model.Attendee;
import com.valreren.app.parser.UpdateProfileParser;
import com.valreren.app.profile.Register;

import java.io.File;

/**
 * Result of a profile update: the attendee as the server now holds it and the temporary avatar
 * file.
 */
public class UpdateProfileEvent {

	private final UpdateProfileParser parser;
	private final File file;

	public UpdateProfileEvent(UpdateProfileParser parser, Register register, File file) {
		this.parser = parser;
		this.file = file;
	}

	public Attendee getAttendee() {
		return parser.getAttendee();
	}

	public void deleteFile() {
		if (file != null) {
			file.delete();
		}
	}
}
