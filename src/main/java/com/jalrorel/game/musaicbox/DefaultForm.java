package com.jalrorel.game.musaicbox;

/**
 * Concrete FormBase that adds no behaviour of its own.
 */
public final class DefaultForm extends FormBase {
}
