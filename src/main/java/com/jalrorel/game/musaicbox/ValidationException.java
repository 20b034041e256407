/*
 * Checked exception carrying an optional message, with no fields of its own.
 */
package com.jalrorel.game.musaicbox;

public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValidationException() {
		super();
	}

	public ValidationException(String msg) {
		super(msg);
	}

}
