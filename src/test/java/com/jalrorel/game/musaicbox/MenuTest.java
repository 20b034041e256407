/*
 * Tests Menu's key handling and its per-list cursor memory on a 320x470 screen, with a white
 * PackFont2 and the btns2 animation loaded. list builds a menu, disabling labels that start with
 * "-" and using each label's hashCode as its id. press sets Game.key for one Menu.process call,
 * clears it and returns the selected index. As the assertions show, key 2 moves down, 1 moves up
 * and 16 selects.
 */
package com.jalrorel.game.musaicbox;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
    @Before
    public void setUp()
    {
        new AppCtrl(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        // MemCache is switched on before Animation.load runs.
        MemCache.on();
        Game.W = 320;
        Game.H = 470;
        Game.menu = new PackFont2(0xFFFFFF);
        Game.state = 0;
        Menu.aMenu2 = Animation.load("/btns2", null);
    }

    private static void list(String... labels)
    {
        Menu.initItems();
        for (String s : labels) Menu.addItem(s, s.hashCode(), !s.startsWith("-"));
        Menu.init(false, false);
    }

    private static int press(int key)
    {
        // Game.key holds the key only during this one process call.
        Game.key = key;
        Menu.process();
        Game.key = 0;
        return Menu.menuActive;
    }

    @Test
    public void movesWrapAtBothEndsAndSkipDisabledItems()
    {
        list("mA", "-mB", "mC", "mD");
        assertEquals(0, Menu.menuActive);
        // Down from item 0 passes over the disabled index 1 and lands on 2.
        assertEquals("down skips the disabled item", 2, press(2));
        assertEquals(3, press(2));
        assertEquals("down from the last wraps to the first", 0, press(2));
        assertEquals("up from the first wraps to the last", 3, press(1));
        assertEquals(2, press(1));
        assertEquals("up skips the disabled item", 0, press(1));
    }

    @Test
    public void cursorIsRememberedPerList()
    {
        list("cPlay", "cOptions", "cExit");
        press(2);
        press(2);
        // Selecting with the cursor on index 2 saves 2 for this set of labels.
        press(16);
        list("oNew", "oLoad", "oBack");
        assertEquals("another list starts at the top", 0, Menu.menuActive);
        // This move in the other list is never confirmed by a select, and the last assertion shows
        // it was not kept.
        press(1);
        list("cPlay", "cOptions", "cExit");
        assertEquals("the same labels restore the selected cursor", 2, Menu.menuActive);
        press(1);
        press(16);
        list("cPlay", "cOptions", "cExit");
        // Moving up from 2 to 1 and then selecting replaces the saved 2 with 1.
        assertEquals("a new selection overwrites the saved cursor", 1, Menu.menuActive);
        list("oNew", "oLoad", "oBack");
        assertEquals("moving without selecting saves nothing", 0, Menu.menuActive);
    }
}
