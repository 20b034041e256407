/*
 * Stylus keeps one touch state in statics: setNewState records a pending event, and each
 * getStylusParam cycle folds it into the current state, position and fling speed. The cases check
 * how a new event combines with the current or the pending one, and how a fling speed decays.
 * @Before returns the statics to idle first, since each result depends on what came before.
 */
package com.jalrorel.game.musaicbox;

import static com.jalrorel.game.musaicbox.Stylus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StylusTest
{
    @Before
    public void reset()
    {
        setNewState(0, 0, ST_RELEASED);
        // Several cycles let any release be reported and then cleared, as the assert below checks.
        for (int i = 0; i < 3; i++) getStylusParam();
        // Speeds are zeroed directly because a release can leave a fling still decaying.
        stSpeedX = stSpeedY = stVelX = stVelY = 0;
        assertFalse(isReleased());
    }

    /**
     * One event then one cycle, so each event is folded alone.
     */
    private static void event(int x, int y, int state)
    {
        setNewState(x, y, state);
        getStylusParam();
    }

    @Test
    public void eventsAreFolded()
    {
        event(100, 100, ST_PRESSED);
        assertTrue(isPressed());
        // A move of 5 by 8 pixels does not count as a drag.
        event(105, 108, ST_DRAGGED);
        assertTrue("a small move after a press is dropped", isPressed());
        assertEquals(100, stX);
        // A move of 30 pixels does.
        event(130, 100, ST_DRAGGED);
        assertTrue(isDragged());
        assertEquals(130, stX);
        event(140, 100, ST_PRESSED);
        assertTrue("a press during a drag keeps the drag", isDragged());
        assertEquals(140, stX);
        event(140, 100, ST_RELEASED);
        assertTrue(isReleased());
        getStylusParam();
        assertFalse("released is reported for one cycle only", isReleased());

        // Two events before one cycle are pending together and are folded as a pair.
        setNewState(50, 50, ST_PRESSED);
        setNewState(55, 45, ST_DRAGGED);
        getStylusParam();
        assertTrue("a small move on a pending press is dropped", isPressed());
        assertEquals(50, stX);
        event(50, 50, ST_RELEASED);
        setNewState(60, 60, ST_PRESSED);
        setNewState(90, 60, ST_DRAGGED);
        getStylusParam();
        assertTrue("a drag after a pending press keeps the press", isPressed());
        assertEquals(90, stX);
    }

    @Test
    public void flingDecaysBySevenEighths()
    {
        event(100, 300, ST_PRESSED);
        event(100, 250, ST_DRAGGED);
        assertFalse("no scroll while dragging", smoothScrollNotEnded());
        event(100, 250, ST_RELEASED);
        assertTrue(smoothScrollNotEnded());
        // Release turns the 50 pixel drag into 50 - 50 / 3 = 34, using integer division.
        int speed = stSpeedY;
        assertEquals(50 - 50 / 3, speed);
        // Each cycle keeps seven eighths with truncation: 34, 29, 25, 21, 18, 15, 13, ... 2, 1, 0.
        // Since x * 7 / 8 < x for any x of at least 1, the loop ends.
        while (speed != 0)
        {
            getStylusParam();
            speed = speed * 7 / 8;
            assertEquals(speed, stSpeedY);
        }
        assertFalse(smoothScrollNotEnded());

        event(100, 300, ST_PRESSED);
        event(100, 280, ST_DRAGGED);
        // A 20 pixel drag gives 20 - 20 / 3 = 14.
        event(100, 280, ST_RELEASED);
        assertFalse("a fling below 15 is dropped", smoothScrollNotEnded());
    }
}
