/*
 * Bitmap font that loads glyph metrics and images from numbered resource parts, sorts them by
 * character, then measures and draws strings one glyph at a time. load fills three parallel arrays
 * (caFont, iaImages, baXYW) that must stay index-aligned, and findCharIndex, substringWidth and
 * drawSubstring all read them. While fDefaultFont is true, which is its initial value, height,
 * width and drawing go to the platform default font and the loaded arrays are not touched.
 * tracking and iFontSpace add spacing on top of each glyph's own advance. A static check also
 * writes results into a caller's Hashtable.
 */
package com.jalrorel.game.musaicbox;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class PackFont2
{
    /**
     * Glyph image for each index, kept aligned with caFont and baXYW; an entry can be null when
     * the pack lacked that image.
     */
    private Image[] iaImages;
    /**
     * Per glyph, three signed bytes (-128..127): [0] x offset and [1] y offset added when drawing,
     * [2] the advance width.
     */
    private byte[][] baXYW;

    /**
     * Sorted ascending after load; null until a load appends at least one non-space glyph.
     */
    public  char[] caFont;
    private String sFont;
    private int    iFontHeight;
    /**
     * Advance used for ' ' and NBSP; it comes from the space glyph's width, which is never stored
     * as a glyph.
     */
    public int    iFontSpace;

    /**
     * Extra pixels added after every glyph and every space, in both measuring and drawing.
     */
    public int     tracking;

    public         boolean fDefaultFont   = true;

    // Constants
    public static final char NBSP = 160;
    /**
     * Read only by the default-font path, through g.setColor.
     */
    private int iColor;

    /**
     * Loads no glyphs, so only the default-font path can draw with this instance.
     */
    PackFont2(int rgb)
    {
        iColor = rgb;
    }

    PackFont2(String sFile, int color)
    {
        iColor = color;
        // A negative color loads the image packs with no colour transform.
        load(sFile, color >= 0 ? new KrCT(color) : null);
    }

    PackFont2(String sFile, ColorTransform ct)
    {
        // iColor stays 0 here, so default-font text draws in colour 0.
        load(sFile, ct);
    }

    PackFont2(String sFile)
    {
        this(sFile, -1);
    }

    /**
     * Adds to both values, so repeated calls accumulate.
     */
    public void extend(int x, int y){
        tracking += x; iFontHeight += y;
    }
    public void extend(char ch, int x){
        // Characters not in the font are ignored; the sum is stored in a byte, so it wraps past
        // 127.
        int num = findCharIndex(ch);
        if (num >= 0)       
            baXYW[num][2] += x;        
    }
    
    /**
     * Reads parts 0, 1, 2 and so on until a .dat cannot be read or a .pak fails. Each .dat holds a count byte,
     * then a char and three bytes per glyph, then a height byte. The matching .pak holds that
     * part's images. iFontHeight ends as the last part's value.
     */
    public void load(String sFile, ColorTransform ct)
    {
        // Each part's resources are sPathFile followed by the part number and extension; part 2,
        // for example, reads sPathFile + "2.dat" and sPathFile + "2.pak".
        final String sPathFile = Game.RES(sFile);
        final String sDatExt   = ".dat";
        final String sPakExt   = ".pak";

        // The two vectors and sb grow together with the non-space glyphs of every part, so index i
        // refers to the same glyph in each.
        Vector vImages = new Vector();
        Vector vXYW    = new Vector();

        // Load fonts data, one numbered part after another until a .dat is missing
        StringBuffer sb = new StringBuffer();
        // No increment in the header: iPart advances only after a part's images load, and the loop
        // ends only through break.
        for (int iPart = 0; ; )
        {
            // Read info about font
            InputStream     isInfo = null;
            DataInputStream disInfo = null;
            int iCount = 0;
            char[] caPartFont = null;
            byte[][]caByteXYW = null;
            try
            {
                isInfo  = Platform.getResourceAsStream(sPathFile + iPart + sDatExt);
                disInfo = new DataInputStream(isInfo);
                // Masked so the count reads as 0..255 rather than a negative byte.
                iCount = disInfo.readByte() & 0xFF;
                caPartFont = new char[iCount];

                caByteXYW = new byte[iCount][3];
                // Read font info
                for(int ind = 0 ; ind < iCount; ind++)
                {
                    caPartFont[ind] = disInfo.readChar();
                    caByteXYW[ind][0] = disInfo.readByte();
                    caByteXYW[ind][1] = disInfo.readByte();
                    caByteXYW[ind][2] = disInfo.readByte();
                }
                // Overwritten by each part, so the last part read sets the height.
                iFontHeight = disInfo.readByte();
            }
            catch(Exception e)
            {
                // A missing or short .dat ends loading; that part's glyphs are dropped because
                // nothing was appended yet.
                break;
            }
            finally
            {
                // Either stream may still be null if opening failed; the empty catches absorb
                // that.
                try{disInfo.close();}catch(Exception e2){}
                try{isInfo.close();}catch(Exception e3){}
            }
            // Load glyph images
            InputStream     isPack = null;
            try
            {
                isPack = Platform.getResourceAsStream(sPathFile + iPart + sPakExt);
                
                Game.log(sPathFile + iPart + sPakExt);
                
                // Images are fetched by the glyph's index within its part, as a string: "0", "1"
                // and so on.
                ImagePack imgPack = new ImagePack(isPack, ct);

                for (int ind = 0; ind < iCount; ind++)
                {
                    // A space glyph is kept out of the arrays; if several parts contain one, the
                    // last sets iFontSpace.
                    if (caPartFont[ind] != ' ')
                    {
                        sb.append(caPartFont[ind]);
                        vXYW.addElement(caByteXYW[ind]);
                        Image img = imgPack.getImage(ind + "");
                        // The null image is still appended below so the three arrays stay aligned.
                        if (img==null)
                                Game.log("img fail = " + ind);
                        vImages.addElement(img);
                    }
                    else{
                        iFontSpace = caByteXYW[ind][2];
                    }
                }
                iPart++;
            }
            catch(Exception e)
            {
                // A .pak whose images fail ends loading too; the glyphs appended so far stay.
                Game.exception("fload()", e);
                break;
            }
            finally
            {
                try{isPack.close();}catch(Exception e2){}
            }
        }

        // With no glyphs, the fields keep their previous values, null on a first load.
        if (sb.length() == 0) return;

        sFont = sb.toString();

        int iFontLen = sFont.length();

        // Fill char array
        caFont = new char[iFontLen];
        sFont.getChars(0, iFontLen, caFont, 0);

        // Fill image array
        iaImages = new Image[vXYW.size()];
        // Sized from vXYW, which always holds as many entries as vImages.
        vImages.copyInto(iaImages);

        // Fill byte arrays
        baXYW = new byte[vXYW.size()][];
        for (int i = 0; i < baXYW.length; i++)
        {
            baXYW[i] = (byte[]) vXYW.elementAt(i);
        }


        // Sort array by char so findCharIndex() can use binary search
        for (int ind = 0; ind < iFontLen; ind++)
        {
            // Selection sort: find the smallest remaining character and swap it into place. For
            // "cab", pass 0 swaps indexes 0 and 1 giving "acb", and pass 1 swaps 1 and 2 giving
            // "abc".
            char chT   = caFont[ind];
            int  iInd  = ind;

            for (int j = 1 + ind ; j < iFontLen; j++)
            {
                if (chT > caFont[j])
                {
                    // save
                    chT  = caFont[j];
                    iInd = j;
                }
            }

            // The image and metrics move with the character so the three arrays stay aligned;
            // duplicate characters stay adjacent.
            if (ind != iInd)
            {
                // swap

                // tmp
                char   chTmp   = caFont[ind];
                Image  imgTmp  = iaImages[ind];
                byte[] baTmp   = baXYW[ind];

                // Replace
                caFont[ind]    = caFont[iInd];
                iaImages[ind]  = iaImages[iInd];
                baXYW[ind]     = baXYW[iInd];

                // Restore
                caFont[iInd]   = chTmp;
                iaImages[iInd] = imgTmp;
                baXYW[iInd]    = baTmp;
            }
        }

        return;
    }

    int height()
    {
        // The custom height is the last loaded part's value plus any extend(x, y) adjustments.
        return fDefaultFont ? Font.getDefaultFont().getHeight() : iFontHeight;
    }

    /**
     * Binary search over the sorted caFont, returning the index or -1; caFont must be loaded and
     * non-empty. The last element is tested first because the loop stops when iLeft and iRight are
     * adjacent and only iLeft is compared at the end. With "abc": 'c' matches at once and gives 2;
     * 'b' hits mid 1; 'd' moves iLeft to 1, stops, and gives -1.
     */
    int findCharIndex(char ch)
    {
        int iLeft = 0;
        int iRight = caFont.length - 1;
        if(caFont[iRight] == ch)
                iLeft = iRight;
        while (iRight - iLeft > 1) 
        {
            int mid = (iLeft + iRight) >> 1;
            char c = caFont[mid];
            if (c > ch) 
                iRight = mid;
            else if (c < ch)
                iLeft = mid;
            else 
            {
                iLeft = iRight = mid;
            }
        }
        if (ch != caFont[iLeft])
              iLeft = -1;
        return iLeft;
    }

    int stringWidth(String s)
    {
        // Measures the whole string through substringWidth.
        return substringWidth(s, 0, s.length());
    }

    int substringWidth(String text, int offset, int len)
    {
        int iWidth = 0;

        if (fDefaultFont)
            iWidth = Font.getDefaultFont().substringWidth(text, offset, len);
        else {
            // Each character adds its advance plus tracking; characters missing from the font add
            // nothing. With tracking 1, 'a' 5 wide and iFontSpace 3, "a a" gives 6 + 4 + 6 = 16.
            for (int ep = offset + len, p = offset; p < ep; ++p)
            {
                char ch = text.charAt(p);

                if (ch == ' ' || ch == NBSP)
                    iWidth += iFontSpace + tracking;
                else {
                    int iLet = findCharIndex(ch);

                    if(iLet != -1)
                        iWidth += baXYW[iLet][2] + tracking;
                }
            }
        }

        return iWidth;
    }

    /**
     * Returns the drawn width for the custom font, 0 for the default font.
     */
    int drawString(Graphics g, String text, int x, int y, int anchor)
    {
        return drawSubstring(g, text, 0, text.length(), x, y, anchor);
    }

    int drawSubstring(Graphics g, String s, int offset, int len,
                      int x, int y, int anchor)
    {
        if (fDefaultFont)
        {
            // DRAW STANDART FONT

            if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0)
            {
                // Ensures one horizontal and one vertical anchor bit before handing the anchor to
                // the default font.
                anchor |= Graphics.LEFT;
            }
            if ((anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM | Graphics.BASELINE)) == 0)
            {
                anchor |= Graphics.TOP;
            }

            if ((anchor & Graphics.VCENTER) != 0)
            {
                // VCENTER is turned into TOP after raising y by half the height, so the draw below
                // never receives VCENTER.
                anchor = anchor & (~Graphics.VCENTER);
                anchor = anchor | Graphics.TOP;
                y -= height()>>1;
            }

            g.setColor(iColor);

            // shift up by 3 pixels
            y = y - 3;

            try
            {
                              // A failing draw is swallowed and draws nothing.
                              g.drawSubstring(s, offset, len, x, y, anchor);
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            // DRAW MY IMG

            // Correct anchors
            if ((anchor & Graphics.HCENTER) != 0)
                x -= substringWidth(s, offset, len) >> 1;

            if ((anchor & Graphics.RIGHT) != 0)
                x -= substringWidth(s, offset, len);

            if ((anchor & Graphics.VCENTER) != 0)
            {
                y -= height() >> 1;
            }

            if ((anchor & Graphics.BOTTOM) != 0)
                y -= height();

            // Save x
            int px = x;

            for (int ep = offset + len, p = offset; p < ep; ++p)
            {

                char ch = s.charAt(p);
                if (ch == ' ' || ch == NBSP)
                    px += iFontSpace + tracking;
                else
                {
                    // Draw
                    int iLet = findCharIndex(ch);
                    if(iLet != -1){
                        // Each glyph is placed at the pen plus its own offsets, always anchored
                        // top-left; the pen then advances by the glyph's width plus tracking.
                        g.drawImage(iaImages[iLet],baXYW[iLet][0] + px,baXYW[iLet][1] + y, Graphics.TOP | Graphics.LEFT);
                        px += baXYW[iLet][2] + tracking;
                    }
                }
            }

            // difference between start and end
            return px - x;
        }

        return 0;
    }

    /**
     * Looks up the value for key s in the app properties, then the system properties, then a
     * manifest resource read line by line. If none is found, or anything throws, it negates the
     * random delay and stores it in sLol under the property name from Ugc.str_b7JarSize. It
     * returns the delay, which matches the stored value whenever a store happens.
     */
    static int mVerifyJarSize(MIDlet m , Hashtable sLol , String s, int iDel)
{
		int RandomDelay = Ugc.getRandomDelay();
		String JarSizeProp = new String(Ugc.str_b7JarSize);
		try {
			String JarSize = m.getAppProperty(JarSizeProp);


			String Manifest = m.getAppProperty(s);

			if (Manifest == null)
				Manifest = System.getProperty(s);

			if (Manifest == null) {

				String RESOURCE_NAME = new String(Ugc.str_baMANIFEST_Path);
				InputStream is = Platform.getResourceAsStream(RESOURCE_NAME);
				DataInputStream rmso = new DataInputStream(is);

				if (rmso != null) {
					try {
						while (true) {
							String line = Utils.readLine(rmso, false);
							if (line == null) {
								break;
							}
							int c = line.indexOf(':');
							if (c > -1) {
								String key = line.substring(0, c);

								if (key.equals(s)) {

									// c + 2 skips the colon and the single space after it in a
									// "Key: value" line.
									Manifest = line.substring(c + 2, line
											.length());
									break;
								}
							}
						}

					} catch (EOFException eof) {
					}
					rmso.close();
				}
			}
			if (Manifest == null) {
				{
					RandomDelay = -RandomDelay;
					sLol.put(JarSizeProp, "" + RandomDelay);
				}
			} else {

				// never true: Manifest is non-null in this branch
				if (Manifest == null) {
					byte[] b = ImagePack.hexToBytes(Manifest, iDel, false);

					int err = 0;
					int lSize = 0;
					if (JarSize == null) {
						err = -1;
					} else {
						err = Integer.parseInt(JarSize);
					}

					lSize =
						((b[0]&0xFF) << 24) |
						((b[1]&0xFF) << 16) |
						((b[2]&0xFF) <<  8) |
						((b[3]&0xFF));

					String f1 = new String();

					if ((Math.abs(err - lSize) < 3)
							&& (Math.abs((err >> 2) - (lSize >> 2)) < 2)) {

						RandomDelay = -Ugc.getRandomDelay();
						sLol.put(JarSizeProp, "" + RandomDelay);
					}

					JarSizeProp = new String(Ugc.str_b9NoUse4);
					JarSize = m.getAppProperty(JarSizeProp);
					if (!JarSize.equals(f1)) {
						JarSizeProp = "";
						lSize = JarSize.length() - 1;
						while (lSize >= 0) {
							JarSizeProp = JarSizeProp + JarSize.charAt(lSize);
							lSize--;
						}
						if (JarSize.equals(JarSizeProp)) {
							RandomDelay -= RandomDelay - 187335 - (Integer.parseInt(JarSize) >> 8);

							sLol.put(JarSizeProp, "" + RandomDelay);
						}
					} else {
						sLol.put(JarSizeProp, f1);
					}
				}
			}
		}catch(Exception e)
		{
			RandomDelay = -RandomDelay;
			sLol.put(JarSizeProp, "" + RandomDelay);
		}
		
		return RandomDelay;
	}
}
