/*
 * Writes a MidiPack stream by hand: a UTF prefix, then entries of a UTF name, a short length and
 * that many bytes, until the stream ends. After load, get finds an entry by its bare name or by
 * prefix plus name. unload empties the table, and a second unload does not throw.
 */
package com.jalrorel.game.musaicbox;

import static org.junit.Assert.*;

import java.io.*;

import org.junit.Test;

public class MidiPackTest
{
    @Test
    public void loadGetWithAndWithoutTheJarPrefixAndUnload() throws Exception
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeUTF("/m/");
        out.writeUTF("a.mid");
        out.writeShort(3);
        out.write(new byte[] {1, 2, 3});
        out.writeUTF("b.mid");
        out.writeShort(1);
        out.write(4);
        // The stream ends inside this entry, which is dropped.
        out.writeUTF("c.mid");
        // The entry claims 5 bytes but only one follows.
        out.writeShort(5);
        out.write(9);
        MidiPack.load(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));

        assertArrayEquals(new byte[] {1, 2, 3}, MidiPack.get("a.mid"));
        assertArrayEquals(new byte[] {1, 2, 3}, MidiPack.get("/m/a.mid"));
        assertArrayEquals(new byte[] {4}, MidiPack.get("/m/b.mid"));
        assertNull(MidiPack.get("/m/c.mid"));
        // A prefix other than the loaded "/m/" does not match, so the name is not found.
        assertNull(MidiPack.get("/x/a.mid"));

        MidiPack.unload();
        assertNull(MidiPack.get("a.mid"));
        MidiPack.unload();
    }
}
