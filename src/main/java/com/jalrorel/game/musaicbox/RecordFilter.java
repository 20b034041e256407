/*
 * Record predicate: matches returns true for bytes to keep.
 */
package com.jalrorel.game.musaicbox;

public interface RecordFilter
{
    public boolean matches( byte[] candidate );
}
