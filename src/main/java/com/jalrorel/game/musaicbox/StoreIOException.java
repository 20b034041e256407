package com.jalrorel.game.musaicbox;

import java.io.IOException;

/**
 * IOException subtype without a message.
 */
public final class StoreIOException extends IOException {

	public StoreIOException() {
	}
}
