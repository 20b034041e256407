/*
 * Checks Utils' record helpers against RecordStore, and its packed-number and short-array stream
 * formats. Stream cases write through out into bytes and read back with in(), which copies what
 * has been written so far. JUnit builds a new instance for each case, so each one starts with an
 * empty buffer.
 */
package com.jalrorel.game.musaicbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    private DataInputStream in()
    {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void recordsRoundTrip() throws Exception
    {
        new AppCtrl(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        assertTrue(Utils.saveRecord("utRec", new byte[] {1, 2, 3}));
        assertArrayEquals(new byte[] {1, 2, 3}, Utils.loadRecord("utRec"));
        assertTrue(Utils.saveRecord("utRec", new byte[] {9}));
        // A save to an existing record replaces its record 1 rather than adding a second record,
        // as the record count checks.
        assertArrayEquals("a second save overwrites record 1", new byte[] {9}, Utils.loadRecord("utRec"));
        RecordStore rs = RecordStore.openRecordStore("utRec", false);
        assertEquals(1, rs.getNumRecords());
        rs.closeRecordStore();
        // A record never saved gives null.
        assertNull(Utils.loadRecord("utMissing"));

        // Non-ASCII text and an empty string must also survive the round trip.
        String[] a = {"one", "d\u00e9j\u00e0 vu", ""};
        Utils.saveStringArray("utStr", a);
        assertArrayEquals(a, Utils.loadStringArray("utStr"));
    }

    @Test
    public void packedNumbers() throws Exception
    {
        Utils.writePackedInt(out, 300);
        Utils.writePackedInt(out, 100);
        Utils.writePackedInt(out, 1 << 20);
        byte[] b = bytes.toByteArray();
        // 300 = 2 * 128 + 44 is written high group first: 0x80 | 2 marks that a byte follows, then
        // 44 = 0x2C; 100 fits in one byte.
        assertArrayEquals(new byte[] {(byte)0x82, 0x2C, 100}, java.util.Arrays.copyOf(b, 3));
        // 1 << 20 needs 21 bits, or three groups of seven, so 2 + 1 + 3 = 6 bytes.
        assertEquals(6, b.length);
        DataInputStream in = in();
        assertEquals(300, Utils.readPackedInt(in));
        assertEquals(100, Utils.readPackedInt(in));
        assertEquals(1 << 20, Utils.readPackedInt(in));
    }

    @Test
    public void shortIntArrays() throws Exception
    {
        Utils.saveIntArrayS(out, new int[] {70000, -1, 5});
        Utils.saveIntArrayS(out, null);
        Utils.saveIntArrayS(out, new int[0]);
        DataInputStream in = in();
        // (short)70000 is 70000 - 65536 = 4464.
        assertArrayEquals("values are cut to 16 bits", new int[] {(short)70000, -1, 5}, Utils.loadIntArrayS(in));
        // A null array and an empty one both read back as null.
        assertNull(Utils.loadIntArrayS(in));
        assertNull(Utils.loadIntArrayS(in));
    }
}
