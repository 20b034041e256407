/*
 * Has no message; Connector throws it for a URL that fails to parse.
 */
package com.jalrorel.game.musaicbox;

import java.io.IOException;

/**
 * Thrown when a connection's protocol or target can't be found, or a platform request can't be
 * served.
 */
public final class ConnectionNotFoundException extends IOException {

	public ConnectionNotFoundException() {
	}
}
