/*
 * Writes PackFont2 parts as .dat assets and checks how PackFont2 merges them. Each part holds a
 * glyph count, then per glyph a char and three bytes, then a height. While fDefaultFont is true
 * the font measures with the platform default font. Once it is cleared, findCharIndex searches the
 * merged and sorted glyphs and stringWidth adds advances plus tracking. The second test places an
 * undecodable .pak beside the first part and shows that loading stops there.
 */
package com.jalrorel.game.musaicbox;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackFont2Test
{
    /** A font part: count, then char and x, y, advance per glyph, then the height. */
    private static byte[] part(String chars, int[] advances, int height) throws Exception
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeByte(chars.length());
        for (int i = 0; i < chars.length(); i++)
        {
            out.writeChar(chars.charAt(i));
            // Each glyph's x and y are fixed at 0 and 1; only the advance varies.
            out.write(new byte[] {0, 1, (byte)advances[i]});
        }
        out.writeByte(height);
        return b.toByteArray();
    }

    @Test
    public void glyphLookupWidthsAndDefaultFontFallback() throws Exception
    {
        Map<String, byte[]> files = new HashMap<>();
        // The space in "E A" is written with advance 4, but findCharIndex does not list it.
        files.put("f0.dat", part("E A", new int[] {7, 4, 5}, 10));
        files.put("f1.dat", part("C", new int[] {6}, 12));
        TestAssets.install(files);
        // With the prefix "f", the parts are read as f0.dat, then f1.dat.
        PackFont2 font = new PackFont2("f");

        // Until fDefaultFont is cleared every measure goes to the platform default font.
        assertTrue(font.fDefaultFont);
        assertEquals(Font.getDefaultFont().stringWidth("A CE"), font.stringWidth("A CE"));
        assertEquals(Font.getDefaultFont().getHeight(), font.height());

        font.fDefaultFont = false;
        // Both parts are merged and sorted; the space is no glyph.
        assertEquals(0, font.findCharIndex('A'));
        assertEquals(1, font.findCharIndex('C'));
        assertEquals(2, font.findCharIndex('E'));
        assertEquals(-1, font.findCharIndex('B'));
        assertEquals(-1, font.findCharIndex('D'));
        assertEquals(-1, font.findCharIndex('Z'));
        assertEquals(-1, font.findCharIndex(' '));
        // The height is 12, that of f1.dat, rather than the 10 of f0.dat.
        assertEquals(12, font.height());

        font.tracking = 1;
        // With tracking 1, each char adds its advance plus 1: A 5+1, space 4+1, C 6+1, E 7+1. That
        // gives 26, so the space still counts with its advance.
        assertEquals(6 + 5 + 7 + 8, font.stringWidth("A CE"));
        // A gives 6, and Z together with NBSP adds 5.
        assertEquals(6 + 5, font.stringWidth("AZ" + PackFont2.NBSP));
    }

    @Test
    public void aPakWhoseImagesDoNotDecodeEndsLoading() throws Exception
    {
        Map<String, byte[]> files = new HashMap<>();
        files.put("f0.dat", part("A", new int[] {5}, 10));
        files.put("f0.pak", TestAssets.pack(0x4847494D, 0x01020306, new byte[0][], new int[] {1}, new int[][] {{0, 0}},
                new byte[][] {{1, 2, 3}}));
        files.put("f1.dat", part("C", new int[] {6}, 12));
        TestAssets.install(files);
        PackFont2[] font = new PackFont2[1];
        // A daemon thread cannot keep the JVM alive, and the join caps the wait at 10 seconds.
        Thread load = new Thread(() -> font[0] = new PackFont2("f"));
        load.setDaemon(true);
        load.start();
        load.join(10000);
        assertFalse("the font load still runs", load.isAlive());
        font[0].fDefaultFont = false;
        assertEquals(0, font[0].findCharIndex('A'));
        // C, from f1.dat, is absent, so no part after the failing pak was read.
        assertEquals(-1, font[0].findCharIndex('C'));
    }
}
