package com.valreren.app.parser;

import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Comment;
import com.google.gson.Gson;

/**
 * Reads the answer of /api/comment/{eventId}/create: content is the comment as created.
 */
public class CommentCreateParser {

	private static class Answer {
		Comment content;
	}

	private final String json;
	private Comment comment;

	/**
	 * The event the comment was posted to; the answer itself does not repeat it.
	 */
	public CommentCreateParser(String json, AppEvent appEvent) {
		this.json = json;
	}

	public void parser() {
		comment = new Gson().fromJson(json, Answer.class).content;
	}

	public Comment getComment() {
		return comment;
	}
}
