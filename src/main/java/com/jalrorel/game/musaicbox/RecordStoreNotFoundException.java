/*
 * Record store exception for a store that cannot be found, with an optional message.
 */
package com.jalrorel.game.musaicbox;

public class RecordStoreNotFoundException extends RecordStoreException
{
    public RecordStoreNotFoundException(String message)
    {
        super( message );
    }


    public RecordStoreNotFoundException()
    {
    }
}
