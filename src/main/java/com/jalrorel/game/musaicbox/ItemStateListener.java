/*
 * Item.notifyStateChanged calls it, through the item's container, with the changed item.
 */
package com.jalrorel.game.musaicbox;

public interface ItemStateListener
{
    public void             itemStateChanged(Item item);
}
