/*
 * What Connector.open returns; close can throw IOException.
 */
package com.jalrorel.game.musaicbox;

import java.io.IOException;

/**
 * A connection opened by Connector.
 */
public interface Connection
{
    public void close() throws IOException;
}
