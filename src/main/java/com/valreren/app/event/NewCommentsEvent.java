package com.valreren.app.event;

/**
 * Posted after a comment check with the number of new comments.
 */
public class NewCommentsEvent {

	private final int nbComments;

	public NewCommentsEvent(int nbComments) {
		this.nbComments = nbComments;
	}

	public int getNbComments() {
		return nbComments;
	}
}
