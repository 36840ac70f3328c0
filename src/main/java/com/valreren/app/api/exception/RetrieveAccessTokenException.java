package com.valreren.app.api.exception;

/**
 * The token endpoint refused to issue an access token. Posted on the bus when it ends a session.
 */
public class RetrieveAccessTokenException extends ApiException {

	public RetrieveAccessTokenException(String message) {
		super(message);
	}
}
