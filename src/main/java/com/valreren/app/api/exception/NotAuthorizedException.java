package com.valreren.app.api.exception;

/**
 * The API answered HTTP 401 to a protected request. Also posted on the bus.
 */
public class NotAuthorizedException extends ApiException {

	public NotAuthorizedException() {
		super("not authorized");
	}
}
