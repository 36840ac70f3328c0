package com.valreren.app.next.request;

/**
 * A Volley request failed or was interrupted before it produced an answer.
 */
public class FailRequestException extends Exception {

	public FailRequestException() {
		super("request failed");
	}
}
