/*
 * Checked exception carrying an optional message.
 */
package com.jalrorel.game.musaicbox;

public final class StoreException extends Exception {

	public StoreException() {
	}

	public StoreException(String message) {
		super(message);
	}
}
