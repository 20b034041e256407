/*
 * Receives the chosen Command together with the Displayable it belongs to.
 */
package com.jalrorel.game.musaicbox;

public interface CommandListener
{
    public void commandAction(Command c, Displayable d);
}
