/*
 * Contract for widget actions: handle receives the widget an action concerns and a table of
 * options.
 */
package com.jalrorel.game.musaicbox;

import java.util.Hashtable;

public interface ActionHandler {

	void handle(Widget widget, Hashtable options);
}
