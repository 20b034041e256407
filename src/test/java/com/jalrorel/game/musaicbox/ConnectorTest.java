/*
 * Checks Connector.open's argument rules without any network traffic. Every mode from READ to
 * READ_WRITE gives an HttpConnection for an http URL. Modes outside that range and a null URL
 * throw IllegalArgumentException, an sms URL gives null, and an unknown scheme throws
 * ConnectionNotFoundException.
 */
package com.jalrorel.game.musaicbox;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest
{
    private static final String URL = "http://localhost:1/";

    @Test
    public void modesSchemesAndMalformedUrls() throws Exception
    {
        // Only the connection object is made; nothing connects.
        for (int mode = Connector.READ; mode <= Connector.READ_WRITE; mode++) assertTrue(Connector.open(URL, mode) instanceof HttpConnection);
        // 0 and 4 lie just outside the range the loop accepts.
        assertThrows(IllegalArgumentException.class, () -> Connector.open(URL, 0));
        assertThrows(IllegalArgumentException.class, () -> Connector.open(URL, 4));
        assertThrows(IllegalArgumentException.class, () -> Connector.open(null, Connector.READ_WRITE));

        assertNull(Connector.open("sms://+100", Connector.WRITE));
        assertThrows(ConnectionNotFoundException.class, () -> Connector.open("nope://host/", Connector.READ));
    }
}
