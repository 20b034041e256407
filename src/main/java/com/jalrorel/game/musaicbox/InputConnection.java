/*
 * A Connection that can also be read, either as a raw InputStream or as a DataInputStream.
 */
package com.jalrorel.game.musaicbox;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public interface InputConnection extends Connection
{
	public InputStream openInputStream() throws IOException;
	
    public DataInputStream openDataInputStream() throws IOException;
}
