/*
 * Checks MIDlet.getAppProperty, which reads key-value lines from an asset and answers some version
 * keys from the Android package instead. setUp clears the static table by reflection before each
 * test, and midlet supplies a bare anonymous subclass because Main cannot be built more than once.
 */
package com.jalrorel.game.musaicbox;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MIDletTest
{
    @Before
    public void setUp() throws Exception
    {
        // The table is loaded once per process; start each test from an unloaded one.
        Field f = MIDlet.class.getDeclaredField("htAppProperties");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Main can be built once per process only, so the tests use a bare MIDlet. */
    static MIDlet midlet()
    {
        return new MIDlet()
        {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean unconditional) { }
        };
    }

    @Test
    public void shippedPropertiesAndPackageVersions()
    {
        // An AppCtrl over a set-up activity exists before the first property lookup.
        new AppCtrl(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        MIDlet m = midlet();
        assertEquals("Musaic Box", m.getAppProperty("MIDlet-Name"));
        // Only the first colon splits: the value keeps the ones of its URL.
        assertEquals("http://localhost/share/award?id=", m.getAppProperty("SN-Ach-URL"));
        // A key with no line gives null.
        assertNull(m.getAppProperty("No-Such-Key"));
        // MIDlet-Version and versionName both give "1.0", and versionCode gives "1".
        assertEquals("1.0", m.getAppProperty("MIDlet-Version"));
        assertEquals("1.0", m.getAppProperty("versionName"));
        assertEquals("1", m.getAppProperty("versionCode"));
    }

    @Test
    public void linesNeedAKeyAndAValueAndVersionsComeFromThePackage() throws Exception
    {
        // Replaces the assets with a single file named rsu holding five lines: a normal pair, an
        // empty value, an empty key and two version keys.
        TestAssets.install(Collections.singletonMap("rsu",
                "Name: X\nEmpty: \n: nokey\nMIDlet-Version: 9.9\nversionCode: 7\n".getBytes("UTF-8")));
        MIDlet m = midlet();
        assertEquals("X", m.getAppProperty("Name"));
        // A line with nothing after the colon and a line with an empty key both leave no entry.
        assertNull(m.getAppProperty("Empty"));
        assertNull(m.getAppProperty(""));
        // The file's own MIDlet-Version 9.9 and versionCode 7 are ignored; these keys still give
        // the package's values.
        assertEquals("1.0", m.getAppProperty("MIDlet-Version"));
        assertEquals("1", m.getAppProperty("versionCode"));
    }
}
