/*
 * Record ordering contract: compare returns PRECEDES, EQUIVALENT or FOLLOWS.
 */
package com.jalrorel.game.musaicbox;

public interface RecordComparator 
{
		int EQUIVALENT = 0;
		int PRECEDES   = -1;
		int FOLLOWS    = 1;

        public int compare( byte[] rec1, byte[] rec2 );
}
