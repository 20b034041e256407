/*
 * Holds one wall-clock reading taken by markNow; getTimestamp and elapsedSince read that stored
 * value as a truncated non-negative int, not the live clock.
 */
package com.jalrorel.game.musaicbox;

import java.util.Calendar;
import java.util.Date;

public final class GameClock 
{
	  public static int getTimestamp()
	  {
	    return Math.abs((int)timestamp);
	  }
	  
	  public static int elapsedSince(int frozenStart)
	  {

	    return Math.abs(getTimestamp() - frozenStart);
	  }
	  
	  public static void markNow()
	  {
	    Date timeNow = Calendar.getInstance().getTime();
	    timestamp = timeNow.getTime();
	  }
	  
	  protected static long timestamp = 0L;
}
