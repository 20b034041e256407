package com.jalrorel.game.musaicbox;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionFactoryTest
{
    private static final String URL = "http://localhost:1/";

    @Test
    public void modesSchemesAndMalformedUrls() throws Exception
    {
        // Only the connection object is made; nothing connects.
        for (int mode = 1; mode <= 3; mode++) assertTrue(ConnectionFactory.openConnection(URL, mode) instanceof HttpConnection);
        assertThrows(IllegalArgumentException.class, () -> ConnectionFactory.openConnection(URL, 0));
        assertThrows(IllegalArgumentException.class, () -> ConnectionFactory.openConnection(URL, 4));
        assertThrows(IllegalArgumentException.class, () -> ConnectionFactory.openConnection(null, 3));

        assertNull(ConnectionFactory.openConnection("sms://+100", 2));
        assertThrows(ConnectionNotFoundException.class, () -> ConnectionFactory.openConnection("nope://host/", 1));
    }
}
