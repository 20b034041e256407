/*
 * Keeps text constants as ASCII byte arrays and not as strings: MIDlet attribute names, the jar
 * manifest path, and the file, http and https URL prefixes. It also converts strings to and from
 * UTF-8 bytes, falling back to the platform default charset. getRandomDelay gets its value from
 * Utils.rand.
 */
package com.jalrorel.game.musaicbox;

import java.io.UnsupportedEncodingException;

/**
 * Property names the checks read, the delay they start from, and UTF-8 conversions.
 */
public class Ugc
{
    /**
     * The arrays are public and only their references are final, so a caller writing into one
     * changes it for every other reader.
     */
    public static final byte[] str_b2NoUse1 = {'M', 'I', 'D', 'l', 'e', 't', '-', 'V', 'e', 'n', 'd', 'o', 'r'};
    public static final byte[] str_b4Platform = {'m', 'i', 'c', 'r', 'o', 'e', 'd', 'i', 't', 'i', 'o', 'n', '.', 'p', 'l', 'a', 't', 'f', 'o', 'r', 'm'};
    public static final byte[] str_b5Version = {'M', 'I', 'D', 'l', 'e', 't', '-', 'V', 'e', 'r', 's', 'i', 'o', 'n'};
    public static final byte[] str_b7JarSize = {'M', 'I', 'D', 'l', 'e', 't', '-', 'J', 'a', 'r', '-', 'S', 'i', 'z', 'e'};
    public static final byte[] str_b8JarURL = {'M', 'I', 'D', 'l', 'e', 't', '-', 'J', 'a', 'r', '-', 'U', 'R', 'L'};
    public static final byte[] str_b9NoUse4 = {'M', 'I', 'D', 'l', 'e', 't', '-', 'D', 'e', 's', 'c', 'r', 'i', 'p', 't', 'i', 'o', 'n'};
    public static final byte[] str_baMANIFEST_Path = {'/', 'M', 'E', 'T', 'A', '-', 'I', 'N', 'F', '/', 'M', 'A', 'N', 'I', 'F', 'E', 'S', 'T', '.', 'M', 'F'};
    public static final byte[] str_bbFileSlash = {'f', 'i', 'l', 'e', ':', '/', '/'};
    public static final byte[] str_httpSlash = {'h', 't', 't', 'p', ':', '/', '/'};
    public static final byte[] str_httpsSlash = {'h', 't', 't', 'p', 's', ':', '/', '/'};

    /**
     * A positive delay below 1000.
     */
    public static int getRandomDelay()
    {
        return Utils.rand(1, 1000);
    }

    public static byte[] toUTF(String s)
    {
        try
        {
            // A null s throws NullPointerException, as there is no check.
            return s.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return s.getBytes();
        }
    }

    /**
     * withLength skips the two-byte length that hexToBytes can put first.
     */
    public static String UTFBytes2String(byte[] data, boolean withLength)
    {
        // The two length bytes are skipped, not read, and the text length comes from data.length.
        // A 5-byte array decodes 3 bytes from index 2, and with withLength any array shorter than
        // 2 bytes throws.
        int off = withLength ? 2 : 0;
        try
        {
            return new String(data, off, data.length - off, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return new String(data, off, data.length - off);
        }
    }
}
