/*
 * Adapts a java.net URLConnection to StreamConnection by handing out the connection's input and
 * output streams, wrapped as Data streams on request. Only close acts on the connection itself.
 */
package com.jalrorel.game.musaicbox;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * A StreamConnection over any URLConnection; close disconnects an HTTP one.
 */
public class HttpConnection implements StreamConnection
{
    private final URLConnection connection;

    public HttpConnection(URLConnection connection)
    {
        this.connection = connection;
    }

    public InputStream openInputStream() throws IOException
    {
        return connection.getInputStream();
    }

    public DataInputStream openDataInputStream() throws IOException
    {
        return new DataInputStream(openInputStream());
    }

    public DataOutputStream openDataOutputStream() throws IOException
    {
        return new DataOutputStream(connection.getOutputStream());
    }

    public void close()
    {
        // A non-HTTP connection has nothing to disconnect, so close leaves it as it is, and
        // streams opened earlier are not closed here.
        if (connection instanceof HttpURLConnection) ((HttpURLConnection)connection).disconnect();
    }
}
