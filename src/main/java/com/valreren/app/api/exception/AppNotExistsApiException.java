package com.valreren.app.api.exception;

/**
 * The server knows no app under the requested name or code.
 */
public class AppNotExistsApiException extends ApiException {

	public AppNotExistsApiException() {
		super("app not found");
	}
}
