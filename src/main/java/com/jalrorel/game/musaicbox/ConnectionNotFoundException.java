package com.jalrorel.game.musaicbox;

import java.io.IOException;

/**
 * Thrown when a platform request can't be served.
 */
public class ConnectionNotFoundException extends IOException
{
}
