/*
 * Loads a packed image archive and rebuilds each entry as PNG bytes on demand. The constructor
 * reads the whole stream once into two tables keyed by image name, one with palette index, width
 * and height and one with compressed pixel data, plus a list of ready-made palette chunks.
 * getImage wraps these in signature, IHDR, optional palette, IDAT and IEND chunks and decodes the
 * result. The CRC-32 helpers serve both the chunk checksums and the id strings; the other static
 * helpers decode XOR-masked hex strings and derive a build id, a device id and a flag string.
 */
package com.jalrorel.game.musaicbox;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

class ImagePack
{
	/**
	 * Lookup table for CRC-32, built by the first calculateCRC32 call.
	 */
	public static int[] crcTable = null;
		
    public static  String buildId = "";
    public static  String uniqId = "";
	
	public static final byte[] defTypeHero = new byte[]{((byte)(0x68)), ((byte)(0x65)), ((byte)(0x72)), ((byte)(0x6F))};
	
    /**
     * Name to {palette index or -1, width, height}; -1 means the image is written as RGBA without
     * a palette.
     */
    private Hashtable itemsPWH = new Hashtable();
    private Hashtable itemsIDAT = new Hashtable();
    /**
     * Complete palette chunks (length, type, data, CRC), possibly followed by a tRNS chunk,
     * written as-is into every PNG that uses them.
     */
    private byte[][] basePaletteChunk;    

    /**
     *
     * Основной конструктор
     *
     * @param is
     */
    ImagePack ( InputStream is, ColorTransform colorTransform )
    {
    	DataInputStream dis = null;
        // Any exception after this point ends loading silently, so only the entries read before
        // the failure are kept, and getImage returns null for the rest.
        try
        {
            dis = new DataInputStream( is );

            // signature
            int signature = dis.readInt();
            if ( signature != 0x4847494D )
            {
                Game.log( "ImagePack: incorrect file, signature error" );
                return;
            }

            // packer version
            byte[] versionPacker = new byte[4];
            dis.read( versionPacker );
            // Only the fourth version byte must equal 6; the first three appear only in the log
            // message.
            if( ! ( versionPacker[3] == 6 ) )
            {
                Game.log( "ImagePack: incorrect file format, packer version " + versionPacker[0] + "." + versionPacker[1] + "." + versionPacker[2] );
                return;
            }

            // image names
            int imagesNum = dis.readShort();
            String[] imageNames = new String[ imagesNum ];
            for( int i = 0 ; i < imagesNum ; i++ )
            {
                imageNames[i] = dis.readUTF();
            }

            // palette group sizes
            int basePalettesNum = dis.readShort();
            // There is one more count than there are palettes; the last count covers the images
            // that have no palette.
            int[] filesCountInPalette = new int[ basePalettesNum + 1 ];
            for( int i = 0 ; i <= basePalettesNum ; i++ )
            {
                filesCountInPalette[i] = readPackShort( dis );
            }

            int currPalette = 0, currFileInPalette = 0;

            // base palette chunks
            basePaletteChunk = new byte[ basePalettesNum ][];
            for( int i = 0, len ;  i < basePalettesNum ; i++ )
            {
                // Palette lengths are plain shorts, while the image lengths below use the packed
                // format.
                len = dis.readShort();
                byte[] data = new byte[ len ];

                dis.readFully( data );

                basePaletteChunk[i] = convert( data, colorTransform );
            }

            // pwh
            for( int i = 0 ;  i < imagesNum ; i++ )
            {
                int[] iPWH = new int[ 3 ];
                // Images go to palettes in order, in groups of filesCountInPalette[p]. Example:
                // with 2 palettes and counts {2, 1, 3}, images 0-1 get palette 0, image 2 gets
                // palette 1, and images 3-5 fall in the extra group, so they get -1.
                iPWH[0] = ( currPalette < filesCountInPalette.length - 1 ) ? currPalette : -1;
                iPWH[1] = readPackShort( dis );
                iPWH[2] = readPackShort( dis );
                itemsPWH.put( imageNames[i], iPWH );

                if ( ( ++currFileInPalette ) >= filesCountInPalette[ currPalette ] )
                {
                    currFileInPalette = 0;
                    currPalette++;
                }
            }

            // idat
            for( int i = 0, len ;  i < imagesNum ; i++ )
            {
                len = readPackShort(dis);

                byte[] data = new byte[ len ];

                dis.readFully( data );

                itemsIDAT.put( imageNames[i], data );
            }

        }
        catch (Exception e)
        {
        }
        finally
        {
        	try
        	{
        		dis.close();
        	}
        	catch ( Exception e2 )
        	{        		
        	}
        	
        }
    }

    Image getImage(String name)
    {
    	return getImage( name, false );
    }

    /**
     * With deleteFromCash false, the entry is kept so that the same name can be decoded again.
     */
    Image getImage(String name, boolean deleteFromCash)
    {
        Image image;
        if( ! itemsIDAT.containsKey( name ) )
        {
            image = null;
        }
        else
        {
            ByteArrayOutputStream baos;
            DataOutputStream dos;
            byte[] result;
            int[] iPWH = (int[])itemsPWH.get( name );
            try
            {
                // IHDR
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream( baos );
                // IHDR data is width, height, bit depth 8, colour type 3 (indexed) when a palette
                // exists or else 6 (RGBA), compression and filter 0, then an interlace byte of 0:
                // 13 bytes after the 4-byte type.
                dos.writeInt( 0x49484452 );
                dos.writeInt( iPWH[1] ); // w
                dos.writeInt( iPWH[2] ); // h
				if( iPWH[0] >= 0 )
				{
					dos.writeInt( 0x08030000 );
				}
				else
				{
					dos.writeInt( 0x08060000 );
				}
                dos.writeByte( 0x00 );
                dos.close();

                byte[] IHDR = baos.toByteArray();

                baos.close();

                // IDAT
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream( baos );
                // The type goes in front of the data because a PNG CRC covers type and data but
                // not the length.
                dos.writeInt( 0x49444154 );
                dos.write( (byte[])itemsIDAT.get( name ) );
                dos.close();

                byte[] IDAT = baos.toByteArray();

                baos.close();

                // PNG
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream( baos );
                dos.writeInt( 0x89504e47 );
                dos.writeInt( 0x0d0a1a0a );
                // The length counts only the 13 IHDR data bytes, not the type.
                dos.writeInt( 13 );
                dos.write( IHDR );
                dos.writeInt( ImagePack.calculateCRC32( IHDR , 0 , IHDR.length ) );
                if( iPWH[0] >= 0 )
                {
                    dos.write( basePaletteChunk[ iPWH[0] ] );
                }
                // The length has to exclude the 4-byte type, so it comes from the raw data rather
                // than from IDAT.
                dos.writeInt( ((byte[])itemsIDAT.get( name )).length );
                dos.write( IDAT );
                dos.writeInt( ImagePack.calculateCRC32( IDAT, 0, IDAT.length ) );
                // Empty IEND chunk: zero length, its type and its fixed CRC.
                dos.writeInt( 0x00000000 );
                dos.writeInt( 0x49454e44 );

                dos.writeInt( 0xae426082 );

                dos.close();
                result = baos.toByteArray();
                
                baos.close();

              // PngReader is tried first; if it returns null, the platform Image decoder gets the
              // same bytes.
              image = PngReader.createImage( result );
              if( image == null ) image = Image.createImage( result, 0, result.length );
              result = null;

                // Once the entries are dropped, getImage returns null for this name.
                if ( deleteFromCash )
                {
                	itemsPWH.remove( name );
                	itemsIDAT.remove( name );                	
                }
            }
            catch (IOException e)
            {
            	Game.log( "pngcrt = " + e.toString() );
            	e.printStackTrace();
                image = null;
            }
        }

        return image;
    }

    //
    // Удаляет имормацию об изображении из хэша.
    //

    void deleteImageFromHash( String name )
    {
    	// Both tables must be cleared together, because getImage reads the PWH entry for any name
    	// that still has IDAT data.
    	itemsPWH.remove( name );
    	itemsIDAT.remove( name );
    }

    /**
     *
     * Этот метод читает число в упакованном формате
     * (7 бит на байт, старший бит - признак продолжения).
     *
     * @param dis
     */
    static int readPackShort( DataInputStream dis ) throws IOException
    {
        // readByte is signed, so a set high bit shows as a negative value, and the 0x7F mask keeps
        // only the low 7 bits. Later bytes are more significant: 0x85 0x02 gives 5 | (2 << 7) =
        // 261.
        int iRet = dis.readByte();
        if( ( iRet & 0x80 ) != 0 )
        {
            iRet &= 0x7F;
            iRet |= ( readPackShort( dis ) << 7 );
        }
        return iRet;
    }

    /* Make the table for a fast CRC. */
    private static final void makeCrcTable()
    {
        crcTable = new int[256];
        for (int n = 0; n < 256; n++)
        {
          int c = n;
          for (int k = 0; k < 8; k++)
          {
            if ((c & 1) != 0)
            {
              // This is the reflected form of the standard CRC-32 polynomial, the one PNG chunk
              // checksums use.
              c = 0xedb88320 ^ (c >>> 1);
            }
            else
            {
              c = c >>> 1;
            }
          }
          crcTable[n] = c;
        }
    }

    public static final int calculateCRC32( byte[] _array, int _startpos, int _len )
    {
        if ( crcTable == null )
        {
            makeCrcTable();
        }
        // Standard CRC-32 starts with all bits set and inverts at the end; the int may be negative
        // and is written unchanged as the four CRC bytes.
        int c = 0xffffffff;
        int i_end = _startpos + _len;
        for ( int n = _startpos; n < i_end; n++ )
        {
          c = crcTable[ ( (int) _array[n] ^ c ) & 0xff ] ^ (c >>> 8);
        }
        return c ^ 0xffffffff;
    }

    public static final long calculateCRC32( byte[] _array )
    {
        // Masked to an unsigned value, so its decimal form is never negative.
        return 0xFFFFFFFFL & calculateCRC32( _array, 0, _array.length );
    }

    public static final long calculateCRC32( String _text )
    {
        // Hashes the bytes that Ugc.toUTF produces for the text.
        return calculateCRC32( Ugc.toUTF( _text ) );
    }
	
	private static int getInt( byte[] bytes, int off )
	{
		// Big-endian; setInt is its exact reverse.
		return	((bytes[off + 0] & 0xFF) << 24) |
				((bytes[off + 1] & 0xFF) << 16) |
				((bytes[off + 2] & 0xFF) <<  8) |
				((bytes[off + 3] & 0xFF) <<  0);
	}

	private static void setInt( byte[] bytes, int off, int value )
	{
		bytes[off + 0] = (byte)(value >>> 24);
		bytes[off + 1] = (byte)(value >>> 16);
		bytes[off + 2] = (byte)(value >>>  8);
		bytes[off + 3] = (byte)(value);
	}

	private static byte[] convert( byte[] palette, ColorTransform colorTransform )
	{
		// Layout: 4-byte PLTE length at offset 0, type at 4, RGB data from 8, CRC after the data,
		// then an optional chunk at alphaOff. Example: paletteSize 48 gives 16 colours, a 60-byte
		// PLTE chunk, alphaOff 60 and alpha data from 68.
		int paletteSize = getInt( palette, 0 );
		int colors = paletteSize / 3; // 3 - rgb, w/o alpha			
		int alphaOff =  paletteSize + 12;
		int alphaSize = 0;
		
		// The bytes after PLTE count as alpha only when their type reads tRNS; otherwise alphaSize
		// stays 0.
		if( palette.length > alphaOff + 12 &&
			palette[ alphaOff + 4 ] == 't' &&
			palette[ alphaOff + 5 ] == 'R' &&
			palette[ alphaOff + 6 ] == 'N' &&
			palette[ alphaOff + 7 ] == 'S' )
		{			
			alphaSize = getInt( palette, alphaOff );
		}

		if( colorTransform != null )			
		{
			byte[] newAlpha = colorTransform.rgba( palette, 8/*paletteOff*/, colors, alphaOff + 8, alphaSize);
			if( newAlpha != null )
			{			
				byte[] original = palette;
				// PLTE and tRNS chunks, each with 12 bytes of length, type and crc
				palette = new byte[ newAlpha.length + paletteSize + 12 + 12 ];
				System.arraycopy( original, 0, palette, 0, original.length );
				setInt( palette, alphaOff, alphaSize = newAlpha.length );
				setInt( palette, alphaOff + 4, 0x74524E53 ); // "tRNS", which the input may lack
				System.arraycopy( newAlpha, 0, palette, alphaOff + 8, alphaSize);
			}

			// Recomputed, over type and data, whenever a transform is given, so the CRC matches
			// whatever colour bytes the array now holds.
			int crc = calculateCRC32( palette, 4, 4 + paletteSize );
			setInt( palette, paletteSize + 8, crc );

			if( alphaSize > 0 )
			{
				// The tRNS CRC follows its data: with alphaOff 60 and 16 alpha bytes, it covers 20
				// bytes from 64 and is stored at 84.
				crc = calculateCRC32( palette, alphaOff + 4, 4 + alphaSize );
				setInt( palette, alphaOff + alphaSize + 8, crc );
			}
		}
		return palette;
	}
	
	private static int getHexValue( int code )
	{
		int retVal = 0;
		
		// Letters up to Z are accepted, so 'G' to 'Z' give 16 to 35, and hexToBytes masks each
		// digit to 4 bits; any other character gives 0.
		if( code >= '0' && code <= '9' )
		{
			retVal = code - '0'; //0x30;
		}
		else if( code >= 'A' && code <= 'Z' )
		{
			retVal = code - 'A' + 10; // 0x41;			
		}
		else if( code >= 'a' && code <= 'z' )
		{
			retVal = code - 'a' + 10; // 0x61;
		}
		return retVal;
	}	

	static byte[] hexToBytes( String strHex, int xorParam, boolean withLength )
	{
		int delta = 0;
		// The string must have an even length, because with an odd length the second charAt runs
		// past the end and throws.
		int strLen = strHex.length() >> 1;
		if( withLength ) delta = 2;
		byte[] bRet = new byte[ strLen + delta ];
		
		if( withLength )
		{
			// Optional prefix: a 2-byte big-endian count of the decoded bytes.
			bRet[0] = (byte)( ( 0xFF00 & strLen ) >> 8 ); // hi
			bRet[1] = (byte)( 0x00FF & strLen ); 
		}
		for( int i = 0, ib = delta; i < strHex.length(); i+=2, ib++ )
		{
			int ah = getHexValue( strHex.charAt( i ) );
			int al = getHexValue( strHex.charAt( i + 1 ) );
			bRet[ ib ] = (byte)( ( ( ah << 4 ) & 0xF0 ) | ( al & 0x0F ) );
			// Only the low 8 bits of xorParam matter. Example: "4a" with xorParam 0 gives 0x4A.
			bRet[ ib ] = (byte)( bRet[ ib ] ^ xorParam );
		}
		
		return bRet;
	}

	public static boolean needParamsCheck( Hashtable hash, String prop, int xorParam )
	{
		boolean res = false;
		try
		{
			// A missing property gives null, and the exception that follows is caught, so the
			// check answers false.
			String val = (String)hash.get( prop );
			String defType = new String( hexToBytes( val, xorParam , false ) );
			res = defType.equals( new String( defTypeHero ) );
		}
		catch (java.lang.Exception ex)
		{  
		}  		
		                                                                          
		return res;
	}
	
	public static String getBuildId()		
	{
		String buildId = "";
		String httpSlash = new String( Ugc.str_httpSlash );
		try 
		{
			// The property name comes from Ugc; a missing value throws inside the try and leaves
			// buildId empty.
			String jarUrl = Main.self.getAppProperty( new String( Ugc.str_b8JarURL ) );
			if( jarUrl.startsWith( httpSlash ) )
			{
				// Takes the segment between the last two slashes, so a value ending in "/seg/file"
				// gives "seg".
				int lastSlash = jarUrl.lastIndexOf('/');
				int prevSlash = jarUrl.lastIndexOf( '/', lastSlash - 1  );					
				buildId = jarUrl.substring( prevSlash + 1, lastSlash );
			}
		}
		catch (Exception e) 
		{
		}
		return buildId;
	}
	
	public static String getUniqId()
	{		
		String preffix;		
		try 
		{
			preffix = System.getProperty( "microedition.platform" );
			if( preffix == null ) preffix = "";
			int fontList[] = { 16, 0, 8 };
			for( int i = 0; i < fontList.length; ++i )
			{
				// Each of the three fonts appends the width of the string built so far, then its
				// height and baseline, so every step depends on the steps before it.
				Font font = Font.getFont( 0, ( i == 1 ? 1 : 0 ), fontList[i] );
				if( font != null )
				{
					preffix += font.stringWidth( preffix ) + ( new Integer( font.getHeight() ) ).toString() + ( new Integer( font.getBaselinePosition() ) ).toString();
				}
			}
		}		
		catch (Exception e) {
			// On any failure the fixed text "error" is hashed instead, so a number string is still
			// returned.
			preffix = "error";
		}
		return "" + ImagePack.calculateCRC32( preffix );
	}
	
	public static String getStrDef()
	{
		// Keys 0 to 4 and 8 of Animation.defKeys, with one flag per key.
		String[] hashKeys = new String[]{ Animation.defKeys[0], Animation.defKeys[1], Animation.defKeys[2], Animation.defKeys[3], Animation.defKeys[4], Animation.defKeys[8] };
		int[] hashDef = new int[ hashKeys.length ];
		for( int i = 0; i < hashKeys.length; ++i )
		{
			try
			{
				// A value above 6 sets the flag, and so does a missing or non-numeric value,
				// because parseInt throws on these.
				String tmp = ( String ) Main.defTbl.get( hashKeys[ i ] );
				if( Integer.parseInt( tmp ) > 6 )
				{
					hashDef[ i ] = 1;
				}	
			}
			catch( Exception e )
			{
				hashDef[ i ] = 1;
			}
		}
		
		// Six characters, each 0 or 1; the first four also become 1 when Game.defRes[0..3] exceed
		// 3, 2, 9 and 12. Example: all flags 0 and defRes[1] = 5 give "010000".
		String strDef = "" + Math.max( hashDef[ 0 ], Game.defRes[ 0 ] > 3 ? 1 : 0 )
				+ Math.max( hashDef[ 1 ], Game.defRes[ 1 ] > 2 ? 1 : 0)
				+ Math.max( hashDef[ 2 ], Game.defRes[ 2 ] > 9 ? 1 : 0)
				+ Math.max( hashDef[ 3 ], Game.defRes[ 3 ] > 12 ? 1 : 0 )
				+ hashDef[ 4 ]
				+ hashDef[ 5 ];
		
		return strDef;		
	}
}
