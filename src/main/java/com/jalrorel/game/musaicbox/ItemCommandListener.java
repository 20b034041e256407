/*
 * Receives a Command paired with an Item; each Item stores one such listener.
 */
package com.jalrorel.game.musaicbox;

public interface ItemCommandListener
{
    public void             commandAction(Command cmd, Item item);
}
