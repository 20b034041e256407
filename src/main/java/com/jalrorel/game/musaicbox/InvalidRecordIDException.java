/*
 * RecordStoreException subtype, built with or without a message, so callers can catch it apart
 * from its parent.
 */
package com.jalrorel.game.musaicbox;

public class InvalidRecordIDException extends RecordStoreException
{
    public InvalidRecordIDException(String message)
    {
        super(message);
    }
    
    public InvalidRecordIDException()
    {
        
    }
}
