package com.jalrorel.game.musaicbox;

/**
 * A Screen that holds a message; its items take no label.
 */
public class Alert extends Screen
{
}
