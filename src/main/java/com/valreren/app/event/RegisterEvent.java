package com.valreren.app.event;

import com.valreren.app.parser.RegisterParser;
import com.valreren.app.profile.Register;

import java.io.File;

/**
 * Result of a registration: the server's status (1 = active, 2 = needs e-mail confirmation), the
 * form data for the following login and the temporary avatar file.
 */
public class RegisterEvent {

	private final RegisterParser parser;
	private final Register register;
	private final File file;

	public RegisterEvent(RegisterParser parser, Register register, File file) {
		this.parser = parser;
		this.register = register;
		this.file = file;
	}

	public int getStatusCode() {
		return parser.getStatusCode();
	}

	public String getUsername() {
		return register.getEmail();
	}

	public String getPassword() {
		return register.getPassword();
	}

	public void deleteFile() {
		if (file != null) {
			file.delete();
		}
	}
}
