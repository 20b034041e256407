/*
 * Exercises the MIDP-style Graphics and Image classes on a 20x20 Android bitmap: anchors in
 * drawImage, the transforms of drawRegion, clipping, RGB images and asset loading. Each test draws
 * through g into target and reads the pixels back. Between cases the bitmap is erased to 0, so
 * untouched pixels read as 0, and the colour constants are opaque ARGB values as getPixel returns
 * them.
 */
package com.jalrorel.game.musaicbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LcduiTest
{
    private static final int R = 0xFFFF0000, G = 0xFF00FF00, B = 0xFF0000FF, W = 0xFFFFFFFF, K = 0xFF000000, Y = 0xFFFFFF00;

    /**
     * JUnit builds a new test object for every method, so each test starts with a fresh
     * transparent bitmap and a Graphics wrapping it.
     */
    private final Bitmap target = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
    private final Graphics g = new Graphics(new android.graphics.Canvas(target));

    /**
     * Returns a w by h image filled with opaque red, built with alpha processing on.
     */
    private static Image solid(int w, int h)
    {
        int[] p = new int[w * h];
        java.util.Arrays.fill(p, R);
        return Image.createRGBImage(p, w, h, true);
    }

    @Test
    public void anchorsPlaceTheImage()
    {
        // With HCENTER|VCENTER at (10,10), a 4x2 image has its top-left at (10-2, 10-1) = (8,9).
        // Red then covers x 8..11 and y 9..10, so (7,9) and (8,11) lie just outside.
        g.drawImage(solid(4, 2), 10, 10, Graphics.HCENTER | Graphics.VCENTER);
        assertEquals(R, target.getPixel(8, 9));
        assertEquals(R, target.getPixel(11, 10));
        assertEquals(0, target.getPixel(7, 9));
        assertEquals(0, target.getPixel(8, 11));
        target.eraseColor(0);
        // With RIGHT|BOTTOM the anchor is the bottom-right corner, so the top-left is (10-4, 10-2)
        // = (6,8). Red covers x 6..9 and y 8..9, which leaves (10,10) and (5,8) empty.
        g.drawImage(solid(4, 2), 10, 10, Graphics.RIGHT | Graphics.BOTTOM);
        assertEquals(R, target.getPixel(6, 8));
        assertEquals(R, target.getPixel(9, 9));
        assertEquals(0, target.getPixel(10, 10));
        assertEquals(0, target.getPixel(5, 8));
    }

    /** A 3x2 region: R G B over W K Y. */
    @Test
    public void drawRegionTransformsAndRotationsSwapTheSize()
    {
        // The 4x3 source has a transparent top row and right column; the region at (0,1) of size
        // 3x2 picks out R G B over W K Y.
        Image src = Image.createRGBImage(new int[] {0, 0, 0, 0, R, G, B, 0, W, K, Y, 0}, 4, 3, true);
        g.drawRegion(src, 0, 1, 3, 2, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
        assertEquals(R, target.getPixel(0, 0));
        assertEquals(Y, target.getPixel(2, 1));
        target.eraseColor(0);
        // The mirror reverses each row to B G R over Y K W, which puts B at (0,0) and W at (2,1).
        g.drawRegion(src, 0, 1, 3, 2, 2, 0, 0, Graphics.TOP | Graphics.LEFT); // mirror
        assertEquals(B, target.getPixel(0, 0));
        assertEquals(W, target.getPixel(2, 1));
        target.eraseColor(0);
        // Turned clockwise, the 3x2 region becomes three rows: W R, K G, Y B. Column 2 stays
        // empty.
        g.drawRegion(src, 0, 1, 3, 2, 5, 0, 0, Graphics.TOP | Graphics.LEFT); // 90 degrees: 2 wide, 3 high
        assertEquals(W, target.getPixel(0, 0));
        assertEquals(R, target.getPixel(1, 0));
        assertEquals(B, target.getPixel(1, 2));
        assertEquals(0, target.getPixel(2, 0));
        target.eraseColor(0);
        // Turned the other way the rows are B Y, G K, R W. The 2x3 size with RIGHT|BOTTOM at
        // (10,10) puts the top-left at (8,7), so B is at (8,7) and W at (9,9).
        g.drawRegion(src, 0, 1, 3, 2, 6, 10, 10, Graphics.RIGHT | Graphics.BOTTOM); // 270 degrees, anchored by its 2x3 size
        assertEquals(B, target.getPixel(8, 7));
        assertEquals(W, target.getPixel(9, 9));
        assertEquals(0, target.getPixel(7, 9));
        try
        {
            // x 2 plus width 3 reaches 5, past the source width of 4, so IllegalArgumentException
            // is thrown.
            g.drawRegion(src, 2, 1, 3, 2, 0, 0, 0, 0);
            fail("a region past the image is refused");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void clipLimitsDrawingAndClipRectIntersects()
    {
        g.setClip(2, 2, 10, 10);
        // (2,2,10,10) spans x 2..11 and y 2..11, and (5,0,20,5) spans x 5..24 and y 0..4. Their
        // overlap is x 5..11 and y 2..4, which is origin (5,2) and size 7x3.
        g.clipRect(5, 0, 20, 5);
        assertArrayEquals(new int[] {5, 2, 7, 3}, new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
        // setColor takes RGB with no alpha byte, yet the filled pixels read back as opaque blue.
        g.setColor(0x0000FF);
        g.fillRect(0, 0, 20, 20);
        assertEquals(B, target.getPixel(5, 2));
        assertEquals(B, target.getPixel(11, 4));
        assertEquals(0, target.getPixel(4, 2));
        assertEquals(0, target.getPixel(5, 5));
        // setClip replaces the clip instead of intersecting it, so (0,0) can be drawn again.
        g.setClip(0, 0, 20, 20);
        g.fillRect(0, 0, 1, 1);
        assertEquals(B, target.getPixel(0, 0));
    }

    @Test
    public void rgbImagesKeepTheirPixels()
    {
        int[] p = {R, 0x80123456, 0, B, G, W};
        int[] back = new int[8];
        Image i = Image.createRGBImage(p, 3, 2, true);
        // Offset 1 and scan length 4 place the two 3-pixel rows at back[1..3] and back[5..7].
        // back[0] and back[4] stay 0, while back[3] is the source's own transparent pixel.
        i.getRGB(back, 1, 4, 0, 0, 3, 2);
        assertArrayEquals(new int[] {0, R, 0x80123456, 0, 0, B, G, W}, back);
        // With alpha processing off, the alpha byte becomes opaque: 0x00123456 reads back as
        // 0xFF123456.
        Image.createRGBImage(new int[] {0x00123456}, 1, 1, false).getRGB(back, 0, 1, 0, 0, 1, 1);
        assertEquals(0xFF123456, back[0]);
    }

    @Test
    public void aMissingAssetThrowsIOException() throws IOException
    {
        // createImage is called only after an AppCtrl wraps a set-up activity; the shipped
        // btns.png is 48 pixels wide.
        new AppCtrl(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(48, Image.createImage("/btns.png").getWidth());
        try
        {
            // A path with no asset fails with IOException rather than returning null.
            Image.createImage("/no-such-image.png");
            fail("missing asset");
        }
        catch (IOException expected)
        {
        }
    }
}
