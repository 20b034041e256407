package com.jalrorel.game.musaicbox;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Provides access to an output stream of a Connection.
 */
public interface OutputConnection extends Connection
{
    /**
    * Opens and returns an output stream.
    *
    * @return the output stream
    * @throws IOException if an I/O error occurs.
    */
    public DataOutputStream openDataOutputStream() throws IOException;
}
