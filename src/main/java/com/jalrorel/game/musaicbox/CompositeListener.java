package com.jalrorel.game.musaicbox;

/**
 * Combines ViewListener and OutputStreamSource without adding members.
 */
public interface CompositeListener extends ViewListener, OutputStreamSource {
}
