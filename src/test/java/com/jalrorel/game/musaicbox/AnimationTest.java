/*
 * Robolectric tests for Animation that run in native graphics mode, so drawing really writes
 * pixels into bitmaps. One test builds a small pack in memory through TestAssets and checks the
 * bounds and the frame timing. Another loads the btns asset in atlas mode and compares the drawn
 * pixels with the source PNG. The last checks that Animation.load caches one instance per name and
 * colour transform in MemCache.
 */
package com.jalrorel.game.musaicbox;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationTest
{
    /**
     * Writes a count-prefixed list of shorts: shorts(out, 5, 6) writes 2, 5, 6.
     */
    private static void shorts(DataOutputStream out, int... v) throws Exception
    {
        out.writeShort(v.length);
        for (int s : v) out.writeShort(s);
    }

    /**
     * Pack "a" without a clip table: sprite 0 (10x20 red) comes from a.pak, sprite 1 (4x4 green)
     * from the loose a1.png. Animation 0 is two entries, delays 2 and 3 (count 5), drawing sprite
     * 0 then sprite 1; animation 1 is sprite 0 at (-5, 2) with transform 5.
     */
    private static Animation perSprite() throws Exception
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        // These lists and the trailing shorts must follow the order that realLoad reads them in,
        // because one misplaced value shifts every later read.
        shorts(out, 0, 5, 6, 1);
        shorts(out, 2, 0, 1, 3, 4, 1, 1, 8, 1);
        shorts(out, 0, 0, 0, 0, 0, 0, 0, 1, -5, 2, 5, 0);
        out.writeShort(2);
        out.writeShort(0);
        out.writeShort(0);
        Map<String, byte[]> files = new HashMap<>();
        files.put("a.dat", b.toByteArray());
        files.put("a.pak", TestAssets.rgbaPack(10, 20, 0xFFFF0000));
        files.put("a1.png", TestAssets.png(4, 4, 0xFF00FF00));
        TestAssets.install(files);
        Animation a = new Animation();
        assertTrue(a.realLoad("a", null, false));
        return a;
    }

    @Test
    public void perSpriteDrawFrameWalksDelaysAndBoundsSwapRotations() throws Exception
    {
        Animation a = perSprite();
        assertArrayEquals(new short[] {0, 0, 10, 20}, a.bounds(0));
        // Transform 5 turns the 10x20 sprite into a 20x10 box at (-5, 2), so the bounds hold
        // minimum x and y and then maximum x and y: -5, 2, 15, 12, not a width and height.
        assertArrayEquals(new short[] {-5, 2, 15, 12}, a.bounds(1));

        Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Graphics g = new Graphics(new android.graphics.Canvas(bmp));
        int drawn = Animation.spritesDrawn;
        StringBuilder seen = new StringBuilder();
        // Delays 2 and 3 make a 5-frame cycle: frames 0-1 show red, frames 2-4 show green, and
        // then frames 5-6 show red and frame 7 green.
        for (int frame = 0; frame < 8; frame++)
        {
            // Cleared each frame, so a pixel left over from the previous frame cannot pass.
            bmp.eraseColor(0);
            a.drawFrame(g, 0, 0, 0, frame);
            int p = bmp.getPixel(0, 0);
            seen.append(p == 0xFFFF0000 ? 'R' : p == 0xFF00FF00 ? 'G' : '?');
        }
        assertEquals("RRGGGRRG", seen.toString());
        // Each per-sprite drawFrame here adds exactly one to spritesDrawn.
        assertEquals(drawn + 8, Animation.spritesDrawn);
    }

    @Test
    public void atlasModeDrawsClipsOfTheOneImage() throws Exception
    {
        // AppCtrl is built over a real activity before loading, because asset reads such as
        // Image.createImage go through it.
        new AppCtrl(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        Animation a = new Animation();
        assertTrue(a.realLoad("btns", null, false));
        assertArrayEquals(new short[] {0, 0, 24, 12}, a.bounds(15));

        Image atlas = Image.createImage("/btns.png");
        Bitmap bmp = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
        int drawn = Animation.spritesDrawn;
        a.drawFrame(new Graphics(new android.graphics.Canvas(bmp)), 15, 0, 0, 0);
        // Animation 15's clip starts at x 24 in the atlas, so each output pixel (x, y) must equal
        // atlas pixel (24 + x, y).
        for (int y = 0; y < 12; y++)
            for (int x = 0; x < 24; x++)
                assertEquals(x + "," + y, ImagePackTest.pixel(atlas, 24 + x, y), bmp.getPixel(x, y));
        // Drawing in atlas mode leaves spritesDrawn unchanged, unlike the per-sprite mode above.
        assertEquals(drawn, Animation.spritesDrawn);
    }

    @Test
    public void loadCachesUnderNameAndTransform()
    {
        new AppCtrl(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        MemCache.on();
        Animation plain = Animation.load("worm");
        assertSame(plain, Animation.load("worm"));
        // The cache key is the name, a colon and the transform's toString, which is "null" without
        // a transform and "KrCT" plus the hex colour with one, so 0xFF0000 gives
        // "worm:KrCTff0000".
        assertSame(plain, MemCache.get("worm:null"));

        Animation red = Animation.load("worm", new KrCT(0xFF0000));
        assertNotSame(plain, red);
        // A new KrCT with the same colour gives the same key, so the cached instance comes back.
        assertSame(red, Animation.load("worm", new KrCT(0xFF0000)));
        assertSame(red, MemCache.get("worm:KrCTff0000"));
        assertNotSame(red, Animation.load("worm", new KrCT(0x00FF00)));

        // A failed load returns null and leaves no cache entry.
        assertNull(Animation.load("missing"));
        assertNull(MemCache.get("missing:null"));
    }
}
