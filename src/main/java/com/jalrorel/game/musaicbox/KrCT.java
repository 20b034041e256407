/*
 * A ColorTransform that rewrites an RGB palette in buf in place, giving each entry the tint colour
 * scaled by the entry's weighted brightness. toString names the tint in hex, and AnimationTest
 * uses that name as part of a cache key.
 */
package com.jalrorel.game.musaicbox;

/**
 * Tints every palette colour to one RGB colour, keeping its brightness.
 */
public class KrCT extends ColorTransform
{
    private final int rgb;

    public KrCT(int rgb)
    {
        this.rgb = rgb;
    }

    public byte[] rgba(byte[] buf, int paletteOff, int colors, int alphaOff, int alphaCount)
    {
        for (int i = 0, p = paletteOff; i < colors; i++, p += 3)
        {
            // Brightness is weighted 30/59/11 percent: white 255,255,255 gives 255 and so the tint
            // itself, and black gives 0.
            int lum = ((buf[p] & 0xFF) * 30 + (buf[p + 1] & 0xFF) * 59 + (buf[p + 2] & 0xFF) * 11) / 100;
            buf[p] = (byte)(((rgb >> 16) & 0xFF) * lum / 255);
            buf[p + 1] = (byte)(((rgb >> 8) & 0xFF) * lum / 255);
            buf[p + 2] = (byte)((rgb & 0xFF) * lum / 255);
        }
        // The palette is changed in buf itself, and the alpha arguments are not read.
        return null;
    }

    public String toString()
    {
        return "KrCT" + Integer.toHexString(rgb);
    }
}
