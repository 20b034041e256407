/*
 * Checks the MIDP-style RecordStore. Opens are counted and shared by name, and the last close
 * drops the shared instance while the records persist. A closed store refuses every call, a
 * missing store is created only when asked, and record ids start at 1 and are never reused. Each
 * test first builds an AppCtrl on a set-up activity and uses its own store name.
 */
package com.jalrorel.game.musaicbox;

import static com.jalrorel.game.musaicbox.RecordStore.openRecordStore;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest
{
    @Before
    public void setUp()
    {
        new AppCtrl(Robolectric.buildActivity(android.app.Activity.class).setup().get());
    }

    @Test
    public void eachOpenNeedsACloseAndAClosedStoreRefusesEveryCall() throws Exception
    {
        RecordStore rs = openRecordStore("rsOpen", true);
        // A second open of the same name returns the same object and raises its open count to two.
        assertSame(rs, openRecordStore("rsOpen", false));
        rs.addRecord(new byte[] {1}, 0, 1);
        rs.closeRecordStore();
        // One open is left: the store is still open and still shared.
        assertEquals(1, rs.getNumRecords());
        // This open brings the count back to two, so two more closes are needed.
        assertSame(rs, openRecordStore("rsOpen", false));
        rs.closeRecordStore();
        rs.closeRecordStore();
        // After the count reaches zero every call throws RecordStoreNotOpenException, including
        // another close.
        assertThrows(RecordStoreNotOpenException.class, () -> rs.getNumRecords());
        assertThrows(RecordStoreNotOpenException.class, () -> rs.getRecord(1));
        assertThrows(RecordStoreNotOpenException.class, () -> rs.addRecord(new byte[1], 0, 1));
        assertThrows(RecordStoreNotOpenException.class, () -> rs.deleteRecord(1));
        assertThrows(RecordStoreNotOpenException.class, () -> rs.closeRecordStore());

        // The last close dropped the shared instance; records stay on disk.
        RecordStore again = openRecordStore("rsOpen", false);
        assertNotSame(rs, again);
        // The fresh instance reads record 1 back from storage.
        assertArrayEquals(new byte[] {1}, again.getRecord(1));
        again.closeRecordStore();
    }

    @Test
    public void aMissingStoreIsNotCreatedWithoutCreate() throws Exception
    {
        assertThrows(RecordStoreNotFoundException.class, () -> openRecordStore("rsMissing", false));
        // Deleting an unknown store also throws RecordStoreNotFoundException.
        assertThrows(RecordStoreNotFoundException.class, () -> RecordStore.deleteRecordStore("rsMissing"));
    }

    @Test
    public void idsSizesAndDeletedRecords() throws Exception
    {
        RecordStore rs = openRecordStore("rsIds", true);
        assertEquals(1, rs.getNextRecordId());
        // addRecord stores the 3 bytes from offset 1, {1,2,3}, and returns the new id 1.
        assertEquals(1, rs.addRecord(new byte[] {9, 1, 2, 3, 9}, 1, 3));
        // A zero-length record is allowed and takes id 2.
        assertEquals(2, rs.addRecord(new byte[0], 0, 0));
        assertEquals(3, rs.addRecord(new byte[] {7, 7}, 0, 2));

        assertArrayEquals(new byte[] {1, 2, 3}, rs.getRecord(1));
        assertEquals(3, rs.getRecordSize(1));
        assertEquals(0, rs.getRecordSize(2));
        // setRecord replaces the data, and the size can change, here from 2 to 4.
        rs.setRecord(3, new byte[] {4, 4, 4, 4}, 0, 4);
        assertEquals(4, rs.getRecordSize(3));

        // A deleted id keeps its number: the count and the next id do not move.
        rs.deleteRecord(2);
        assertEquals(3, rs.getNumRecords());
        assertEquals(4, rs.getNextRecordId());
        // A deleted id fails with a plain RecordStoreException rather than
        // InvalidRecordIDException, and the message starts with the checked prefix.
        RecordStoreException e = assertThrows(RecordStoreException.class, () -> rs.getRecord(2));
        assertTrue(e.getMessage(), e.getMessage().startsWith("gR FNF"));
        // The next add takes id 4, not the deleted 2.
        assertEquals(4, rs.addRecord(new byte[] {1}, 0, 1));

        // Ids outside 1..count are invalid.
        assertThrows(InvalidRecordIDException.class, () -> rs.getRecord(0));
        // Four ids have been handed out, so 5 is past the end, as is 0.
        assertThrows(InvalidRecordIDException.class, () -> rs.getRecord(5));
        rs.closeRecordStore();
    }
}
