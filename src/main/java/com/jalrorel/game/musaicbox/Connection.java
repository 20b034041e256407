package com.jalrorel.game.musaicbox;

import java.io.IOException;

/**
 * A connection opened by ConnectionFactory.
 */
public interface Connection
{
    public void close() throws IOException;
}
