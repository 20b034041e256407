/*
 * Keeps packed MIDI data in memory, keyed by path. load reads a shared path prefix, then path and
 * data entries until the stream ends. get removes that prefix from a requested path before looking
 * it up, and unload drops everything. All state is static, so only one pack is held at a time.
 */
package com.jalrorel.game.musaicbox;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

/**
 *  Assists in access to the packed midis 
 */
class MidiPack 
{
    private static Hashtable content;
    private static String jarPath;

    public static final String defCntKey = new String(new byte []{'F','0','0','0','0','0'});

    public static void load(DataInputStream in) throws IOException
    {
        jarPath = in.readUTF();

        for(;;)
            try
            {
                final String  midiPath = in.readUTF();
                // The length is a signed short, so each entry must be at most 32767 bytes.
                final byte [] midiData = new byte[(int)in.readShort()];
                in.readFully(midiData);

                // The table is created only when an entry is read; a pack with no entries leaves
                // it null, and get then returns null.
                if(content == null) content = new Hashtable();
                content.put(midiPath, midiData);
            }
            catch(EOFException e)
            {
                break;
            }
    }

    public static byte [] get(String path)
    {
        if(content == null) return null;
        // With prefix "/m/", the request "/m/a.mid" looks up "a.mid"; paths without the prefix are
        // looked up unchanged.
        final String key = path.startsWith(jarPath) ? path.substring(jarPath.length()) : path;
        return (byte [])content.get(key);
    }

    public static void unload()
    {
        // The try block absorbs the NullPointerException that unload raises if no table was ever
        // created.
        try 
        {
            content.clear();
            content = null;
            jarPath = null;
        }
        catch (Exception e){}
    }

    static boolean jNeedActivation(MIDlet midlet, Hashtable hash, String propertyName, int xorParam)
    {
        // Always false, whatever the arguments.
        return false;
    }
}
