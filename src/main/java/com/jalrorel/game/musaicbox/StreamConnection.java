/*
 * Combines InputConnection and OutputConnection into one type and adds no members.
 */
package com.jalrorel.game.musaicbox;

public interface StreamConnection extends InputConnection, OutputConnection
{
}
