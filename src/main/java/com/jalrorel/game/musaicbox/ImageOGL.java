/*
 * Wraps a loaded bitmap as a texture record for the OpenGL renderer. init registers the record in
 * the shared GraphicsOGL.activeTextures list and caches the bitmap size; finalize unregisters it,
 * queues deletion of any uploaded texture and recycles the bitmap.
 */
package com.jalrorel.game.musaicbox;

public class ImageOGL extends Image
{
	private static final String DEBUG_TAG = "IMAGE_OGL";

	protected int width = 0;
	protected int height = 0;
	protected int texWidth = 0;
	protected int texHeight = 0;
	protected GraphicsOGL.TextureInfo textureInfo = null;

	protected final void init()
	{
		super.init();

		// An id of -1 marks a texture not yet uploaded; finalize queues a deletion only when the
		// id is above -1.
		textureInfo = new GraphicsOGL.TextureInfo( -1, bitmap );

		width = bitmap.getWidth();
		height = bitmap.getHeight();

		// The list is shared, and both init and finalize lock on the list itself while changing
		// it.
		synchronized( GraphicsOGL.activeTextures )
		{
			GraphicsOGL.activeTextures.addElement( textureInfo );
		}
	}

	protected void finalize()
	{
		if( textureInfo != null )
		{
			if( textureInfo.textureID > -1 )
			{
				GraphicsOGL.queueTextureToDelete( textureInfo.textureID );
			}
			synchronized( GraphicsOGL.activeTextures )
			{
				GraphicsOGL.activeTextures.removeElement( textureInfo );
			}
		}

		if( bitmap != null )
		{
			bitmap.recycle();
			bitmap = null;
		}
	}

	public
	String toString()
	{
		if( textureInfo == null )
		{
			return("null");
		}
		return("'"+filename+"': texID="+textureInfo.textureID+" bitmap="+textureInfo.textureBitmap);
	}

	public int getHeight()
	{
		return height;
	}

	public int getWidth()
	{
		return width;
	}

}
