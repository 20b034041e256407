/*
 * Wraps an Android Bitmap in a MIDP-style image API, and Graphics draws the package-level bitmap
 * field directly. Images are made from encoded bytes, from an asset stream obtained through
 * AppCtrl, or from an ARGB int array. getRGB reads pixels back out in that same ARGB int layout.
 */
package com.jalrorel.game.musaicbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image over an Android Bitmap.
 */
public class Image
{
    final Bitmap bitmap;

    private Image(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public static Image createImage(byte[] data, int offset, int length)
    {
        Bitmap b = BitmapFactory.decodeByteArray(data, offset, length);
        // BitmapFactory returns null for bytes it cannot decode, and that becomes
        // IllegalArgumentException here.
        if (b == null) throw new IllegalArgumentException();
        return new Image(b);
    }

    /**
     * Reads an asset; a missing or undecodable one throws IOException.
     */
    public static Image createImage(String name) throws IOException
    {
        InputStream in = AppCtrl.getResourceAsStream(name);
        if (in == null) throw new IOException(name);
        try
        {
            Bitmap b = BitmapFactory.decodeStream(in);
            if (b == null) throw new IOException(name);
            return new Image(b);
        }
        finally
        {
            // Runs whether decoding returns or throws, so the asset stream is always closed.
            in.close();
        }
    }

    /**
     * Without processAlpha every pixel is opaque.
     */
    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha)
    {
        // With processAlpha the caller's array goes to createBitmap as is. Without it, a new array
        // gets alpha 0xFF on each pixel and rgb is left unchanged, e.g. 0x00112233 becomes
        // 0xFF112233.
        int[] pixels = rgb;
        if (!processAlpha)
        {
            pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) pixels[i] = rgb[i] | 0xFF000000;
        }
        return new Image(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height)
    {
        // scanlength is the row stride within rgbData, so reading a w-wide region into a w-wide
        // array passes w, as drawRegion does.
        bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
    }

    public int getWidth()
    {
        return bitmap.getWidth();
    }

    public int getHeight()
    {
        return bitmap.getHeight();
    }
}
