/*
 * Builds a small image pack in memory with TestAssets.pack, chunk, idat and rgbaRow, then reads it
 * back through ImagePack to check that paletted and RGBA entries become Image objects with the
 * expected pixels. The read helper fixes the content and varies only the signature, the version
 * and the ColorTransform. The tests therefore also show that a wrong signature or version yields
 * no images, and that a transform changes the shared palette before the images are built.
 */
package com.jalrorel.game.musaicbox;

import static com.jalrorel.game.musaicbox.TestAssets.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePackTest
{
    /**
     * The signature the reader accepts; the rejected one in wrongSignatureOrVersionGivesNoImages
     * differs from it only in the lowest byte.
     */
    private static final int SIGNATURE = 0x4847494D;

    /**
     * Image "0" is 2x2 indexed over palette 0 (white, red); image "1" is 130x1 RGBA with no
     * palette, so its width and IDAT length take two packed bytes.
     */
    private static ImagePack read(int signature, int version, ColorTransform ct) throws Exception
    {
        // Six palette bytes give two RGB colours: index 0 is three -1 bytes (white) and index 1 is
        // -1, 0, 0 (red). No alpha chunk is written.
        byte[] plte = chunk("PLTE", new byte[] {-1, -1, -1, -1, 0, 0});
        // rgbaRow fills the whole 130-pixel row with one colour, so reading pixel 129, the last,
        // checks the far end of the wide image.
        byte[] file = pack(signature, version, new byte[][] {plte}, new int[] {1, 1}, new int[][] {{2, 2}, {130, 1}},
                new byte[][] {idat(2, new byte[] {0, 1}), idat(1, rgbaRow(130, 0x8000FF00))});
        return new ImagePack(new ByteArrayInputStream(file), ct);
    }

    static int pixel(Image image, int x, int y)
    {
        int[] p = new int[1];
        // Reads a 1x1 area at (x, y) with offset 0 and scan length 1, so the single slot holds
        // that pixel's ARGB value.
        image.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0];
    }

    @Test
    public void rebuildsPalettedAndRgbaImagesIntoPngs() throws Exception
    {
        ImagePack pack = read(SIGNATURE, 0x01020306, null);
        Image indexed = pack.getImage("0");
        assertEquals(2, indexed.getWidth());
        assertEquals(2, indexed.getHeight());
        // Palette index 0 reads back as opaque white and index 1 as opaque red, with full alpha
        // because the palette has none.
        assertEquals(0xFFFFFFFF, pixel(indexed, 0, 1));
        assertEquals(0xFFFF0000, pixel(indexed, 1, 1));

        Image rgba = pack.getImage("1", true);
        assertEquals(130, rgba.getWidth());
        assertEquals(1, rgba.getHeight());
        assertEquals(0x8000FF00, pixel(rgba, 129, 0));
        // Fetching with true removes the entry, so the same name then gives null; a name never
        // stored also gives null.
        assertNull("dropped after a build with deleteFromCash", pack.getImage("1"));
        assertNull(pack.getImage("2"));

        // A colour transform recolours the shared palette: white tinted blue stays full bright.
        assertEquals(0xFF0000FF, pixel(read(SIGNATURE, 0x01020306, new KrCT(0x0000FF)).getImage("0"), 0, 0));

        // A transform may give alpha to a palette that had none: white becomes see-through.
        Image seeThrough = read(SIGNATURE, 0x01020306, new ColorTransform()
        {
            public byte[] rgba(byte[] buf, int paletteOff, int colors, int alphaOff, int alphaCount)
            {
                // The returned table makes palette index 0 fully transparent and index 1 opaque,
                // whatever the arguments.
                return new byte[] {0, -1};
            }
        }).getImage("0");
        // The unsigned shift by 24 leaves only the alpha byte, which must be 0 for the white
        // pixel.
        assertEquals(0, pixel(seeThrough, 0, 0) >>> 24);
        assertEquals(0xFFFF0000, pixel(seeThrough, 1, 1));
    }

    @Test
    public void wrongSignatureOrVersionGivesNoImages() throws Exception
    {
        // A wrong signature and a wrong version each make getImage return null rather than throw.
        assertNull(read(0x4847494E, 0x01020306, null).getImage("0"));
        assertNull(read(SIGNATURE, 0x06060605, null).getImage("0"));
    }
}
