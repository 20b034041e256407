/*
 * Checks Profiler.getTrialLogicResult and isDemoVersion over shared static state. The test first
 * copies DEMO_TEST[0] into DEMO_TEST[1], clears trialLogicHTKey and notes the counter at
 * TRIAL_LOGIC_RETURN_INDEX. With no key yet, an empty table throws and sets the demo flag. A table
 * with one entry gives its value as the key, and the counter plus one is stored under that key
 * while the call returns false.
 */
package com.jalrorel.game.musaicbox;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfilerTest
{
    @Test
    public void trialLogicKeyCounterAndDemoFlag() throws Exception
    {
        // Static state may be left by the game in this process: start from a fresh one.
        Field f = Profiler.class.getDeclaredField("DEMO_TEST");
        f.setAccessible(true);
        int[] demo = (int[])f.get(null);
        // Equal elements 0 and 1 read as not demo, as the first assertion shows.
        demo[1] = demo[0];
        Profiler.trialLogicHTKey = null;
        long count = Profiler.TRIAL_LOGIC_ARR[Profiler.TRIAL_LOGIC_RETURN_INDEX];

        assertFalse(Profiler.isDemoVersion());
        // With no key yet, an empty table has no value to take: it throws and marks the demo.
        assertThrows(RuntimeException.class, () -> Profiler.getTrialLogicResult(new Hashtable()));
        assertTrue(Profiler.isDemoVersion());
        assertNull(Profiler.trialLogicHTKey);

        Hashtable ht = new Hashtable();
        ht.put("k", "v");
        assertFalse(Profiler.getTrialLogicResult(ht));
        assertEquals("v", Profiler.trialLogicHTKey);
        // Each call that finds a key raises the counter by one and writes the new value into the
        // table under the key.
        assertEquals(count + 1, Profiler.TRIAL_LOGIC_ARR[Profiler.TRIAL_LOGIC_RETURN_INDEX]);
        assertEquals(count + 1, ht.get("v"));
        assertEquals("v", ht.get("k"));

        // Later calls keep the first key, even for an empty table.
        Hashtable empty = new Hashtable();
        assertFalse(Profiler.getTrialLogicResult(empty));
        // The key stays "v", so the empty table gets count + 2 under it and nothing is thrown.
        assertEquals(count + 2, empty.get("v"));
    }
}
