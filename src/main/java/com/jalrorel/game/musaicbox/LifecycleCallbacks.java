/*
 * Callbacks an implementer supplies to pause, resume and dispose itself.
 */
package com.jalrorel.game.musaicbox;

public interface LifecycleCallbacks
{
	void pause();
	void resume();
	void dispose();
}
