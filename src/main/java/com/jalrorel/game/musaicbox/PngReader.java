/*
 * Turns image bytes into an Image, logging any failure and returning null instead of throwing.
 */
package com.jalrorel.game.musaicbox;

public class PngReader {
  

  public static Image createImage (byte[] bytes)
  {
		Image image = null;
		try
		{
			image = Image.createImage(bytes, 0, bytes.length );
		}
		catch (Exception e)
		{
			Game.log("createImage()" + e.toString());
		}

		return image;
  }
  
}
