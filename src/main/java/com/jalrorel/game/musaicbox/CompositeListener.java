package com.jalrorel.game.musaicbox;

/**
 * Combines ViewListener and OutputConnection without adding members.
 */
public interface CompositeListener extends ViewListener, OutputConnection {
}
