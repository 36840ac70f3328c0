package com.valreren.app.api.exception;

/**
 * Error of an API call. Unchecked, so the OAuth and token code can throw it freely. showError
 * tells the screen whether the message is meant for the user.
 */
public class ApiException extends RuntimeException {

	private final Boolean showError;

	public ApiException() {
		this(null, false);
	}

	public ApiException(String message) {
		this(message, false);
	}

	public ApiException(String message, Boolean showError) {
		super(message);
		this.showError = showError;
	}

	public boolean mustAlertUser() {
		return showError != null && showError;
	}
}
