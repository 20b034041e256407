/*
 * Checked base exception for record store errors, with an optional message.
 */
package com.jalrorel.game.musaicbox;

public class RecordStoreException extends Exception
{
    public RecordStoreException(String message)
    {
        super(message);
    }


    public RecordStoreException()
    {
    }
}
