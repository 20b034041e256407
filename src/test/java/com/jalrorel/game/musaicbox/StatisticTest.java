/*
 * Counts shares per network and reports the nonzero counts as a query fragment. The counts are
 * kept in the "st_data" record as the unique id followed by one long per counter in id order. The
 * case counts and runs deinit, then reads the record bytes; it then writes a record by hand and
 * runs init again to see the record read back.
 */
package com.jalrorel.game.musaicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticTest
{
    @Test
    public void countersAreEncodedAndPersisted() throws Exception
    {
        new AppCtrl(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        Statistic.init();
        // After init and succesfulSubmit nothing is counted, as the next line checks.
        Statistic.succesfulSubmit();
        assertNull("nothing counted gives null", Statistic.getStatisticData(7));
        Statistic.incSocialStatistic(Statistic.ST_SMS);
        Statistic.incSocialStatistic(Statistic.ST_SMS);
        for (int i = 0; i < 5; i++) Statistic.incSocialStatistic(Statistic.ST_TWITTER);
        // -1 and ST_LAST_ID are out of range and change nothing, as the expected string shows.
        Statistic.incSocialStatistic(-1);
        Statistic.incSocialStatistic(Statistic.ST_LAST_ID);
        long uid = Statistic.getUniqId();
        // st_val decodes to "0|2;3|5": id|count pairs for nonzero counters only, joined by ';' and
        // URL-encoded. Here that is ST_SMS (0) twice and ST_TWITTER (3) five times.
        assertEquals("&game_id=7&uid=" + uid + "&st_v=1&st_val=0%7C2%3B3%7C5", Statistic.getStatisticData(7));

        Statistic.deinit();
        assertNull("nothing is reported after deinit", Statistic.getStatisticData(7));
        // deinit has written the record read here.
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(Utils.loadRecord("st_data")));
        assertEquals(uid, in.readLong());
        // One long per counter in id order, matching the ids seen in st_val.
        long[] expected = {2, 0, 0, 5, 0, 0};
        for (long e : expected) assertEquals(e, in.readLong());

        // init reads the counters back from the store
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(uid);
        // Only ST_VKONTAKTE gets a count; the expected "1|4" shows its id is 1.
        for (int i = 0; i < Statistic.ST_LAST_ID; i++) out.writeLong(i == Statistic.ST_VKONTAKTE ? 4 : 0);
        Utils.saveRecord("st_data", bytes.toByteArray());
        Statistic.init();
        assertEquals("&game_id=3&uid=" + uid + "&st_v=1&st_val=1%7C4", Statistic.getStatisticData(3));
    }
}
