/*
 * Record store exception for use of a store that is not open, with an optional message.
 */
package com.jalrorel.game.musaicbox;

public class RecordStoreNotOpenException extends RecordStoreException
{
    public RecordStoreNotOpenException(String message)
    {
        super(message);
    }

    public RecordStoreNotOpenException()
    {
    }
}
