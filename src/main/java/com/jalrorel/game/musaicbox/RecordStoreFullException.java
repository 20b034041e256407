/*
 * Record store exception for a full store, with an optional message.
 */
package com.jalrorel.game.musaicbox;

public class RecordStoreFullException extends RecordStoreException
{
    public RecordStoreFullException(String message)
    {
        super(message);
    }

    public RecordStoreFullException()
    {
    }
}
