/*
 * Builds test inputs in memory. install zips a map of asset names to bytes and starts AppCtrl on
 * an activity that serves that zip. png assembles a one-colour RGBA PNG from chunk, idat and
 * rgbaRow. pack lays out the ImagePack fields using packShort's 7-bit numbers, and rgbaPack is its
 * one-image case.
 */
package com.jalrorel.game.musaicbox;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.*;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.*;

import org.robolectric.Robolectric;

/**
 * Test assets and packed images: an activity whose assets are a zip made by the test, and writers
 * for PNG chunks and the ImagePack format.
 */
final class TestAssets
{
    /**
     * getAssets falls back to the normal assets while the static is null; once install sets it,
     * every AssetActivity built afterwards serves the zip.
     */
    public static class AssetActivity extends Activity
    {
        static AssetManager assets;

        @Override
        public AssetManager getAssets()
        {
            return assets != null ? assets : super.getAssets();
        }
    }

    /** Starts the host glue on an activity whose assets are exactly these files. */
    static void install(Map<String, byte[]> files) throws Exception
    {
        // deleteOnExit removes the file only when the JVM ends, so the AssetManager can keep
        // reading it after install returns.
        File zip = File.createTempFile("assets", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip)))
        {
            for (Map.Entry<String, byte[]> e : files.entrySet())
            {
                // Entries go under "assets/", the folder the AssetManager serves asset names from,
                // so the map's keys are the names the game asks for.
                z.putNextEntry(new ZipEntry("assets/" + e.getKey()));
                z.write(e.getValue());
                z.closeEntry();
            }
        }
        // Set before the activity is built, since its getAssets reads this static.
        AssetActivity.assets = new AssetManager();
        AssetActivity.assets.addAssetPath(zip.getPath());
        new AppCtrl(Robolectric.buildActivity(AssetActivity.class).setup().get());
    }

    /** A PNG chunk: length, type, data and CRC of type and data. */
    static byte[] chunk(String type, byte[] data) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        CRC32 crc = new CRC32();
        // The CRC covers the four type bytes and then the data, but not the length.
        crc.update(type.getBytes("ISO-8859-1"));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        // getValue holds the CRC in the low 32 bits of a long, and the cast keeps exactly those.
        out.writeInt((int)crc.getValue());
        return b.toByteArray();
    }

    /** IDAT data of h rows of filter 0 plus the row bytes, stored so its length passes 127. */
    static byte[] idat(int h, byte[] row)
    {
        // Each row is one filter byte, left 0 by array initialisation, plus the row bytes: 30 rows
        // of 160 bytes make 30 * 161 = 4830.
        byte[] raw = new byte[h * (row.length + 1)];
        for (int y = 0; y < h; y++) System.arraycopy(row, 0, raw, y * (row.length + 1) + 1, row.length);
        Deflater d = new Deflater(Deflater.NO_COMPRESSION);
        d.setInput(raw);
        d.finish();
        // The 256 spare bytes cover the zlib header and checksum and the stored-block headers that
        // come on top of the raw data.
        byte[] buf = new byte[raw.length + 256];
        return Arrays.copyOf(buf, d.deflate(buf));
    }

    static byte[] rgbaRow(int w, int argb)
    {
        byte[] row = new byte[w * 4];
        // Bytes go out as red, green, blue, alpha from an ARGB int: 0xFF3050A0 gives 30 50 A0 FF.
        for (int i = 0; i < row.length; i++) row[i] = (byte)(argb >> (i % 4 == 3 ? 24 : 16 - 8 * (i % 4)));
        return row;
    }

    static byte[] png(int w, int h, int argb) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The eight-byte PNG file signature.
        new DataOutputStream(b).writeLong(0x89504e470d0a1a0aL);
        // Width and height fill only the low byte of their four, so sizes past 255 wrap: 300 would
        // read as 44. Bit depth 8 and colour type 6 (RGBA) follow.
        b.write(chunk("IHDR", new byte[] {0, 0, 0, (byte)w, 0, 0, 0, (byte)h, 8, 6, 0, 0, 0}));
        b.write(chunk("IDAT", idat(h, rgbaRow(w, argb))));
        b.write(chunk("IEND", new byte[0]));
        return b.toByteArray();
    }

    /** 7 bits a byte, low bits first, the top bit marking that more follow. */
    static void packShort(DataOutputStream out, int v) throws IOException
    {
        // 300 goes out as 0xAC then 0x02: first the low seven bits 0x2C with the top bit set, then
        // 300 >>> 7 = 2. This low-first order is the reverse of the 0x82 0x2C that UtilsTest
        // expects from Utils.writePackedInt.
        for (; v >= 0x80; v >>>= 7) out.write(0x80 | (v & 0x7F));
        out.write(v);
    }

    /**
     * An ImagePack file of images named "0", "1", ...: palette i serves counts[i] images in turn,
     * the last count the images with no palette. sizes[i] is {w, h}.
     */
    static byte[] pack(int signature, int version, byte[][] palettes, int[] counts, int[][] sizes, byte[][] idats) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeInt(signature);
        out.writeInt(version);
        // The names follow the count as writeUTF strings "0", "1", ... in image order.
        out.writeShort(sizes.length);
        for (int i = 0; i < sizes.length; i++) out.writeUTF("" + i);
        out.writeShort(palettes.length);
        // counts goes out whole, so it needs one entry more than palettes, the last for images
        // with no palette.
        for (int c : counts) packShort(out, c);
        for (byte[] p : palettes)
        {
            out.writeShort(p.length);
            out.write(p);
        }
        // Each size is two packed numbers, width then height, in image order.
        for (int[] s : sizes) for (int v : s) packShort(out, v);
        for (byte[] d : idats)
        {
            packShort(out, d.length);
            out.write(d);
        }
        return b.toByteArray();
    }

    /** A pack of one w x h RGBA image "0" with no palette. */
    static byte[] rgbaPack(int w, int h, int argb) throws IOException
    {
        // With no palettes and counts {1}, the single image falls under the last count, the
        // no-palette one.
        return pack(0x4847494D, 0x01020306, new byte[0][], new int[] {1}, new int[][] {{w, h}}, new byte[][] {idat(h, rgbaRow(w, argb))});
    }
}
