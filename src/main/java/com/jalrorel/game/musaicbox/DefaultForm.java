package com.jalrorel.game.musaicbox;

/**
 * Concrete Form that adds no behaviour of its own.
 */
public final class DefaultForm extends Form {
}
