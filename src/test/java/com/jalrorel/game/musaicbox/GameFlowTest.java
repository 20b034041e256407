/*
 * End-to-end tests that launch the real game activity and drive its own game thread with
 * GameTestSupport's key presses and taps. They cover menu movement, the sound toggle and its
 * persistence across restarts, the more-games link, the session and score-screen flow, the first
 * award, and restoring from a saved Bundle. All checks read static fields such as Game.state, the
 * Menu arrays and SoundManager.SoundIsOn. Each test therefore launches through launch, which
 * resets some of those fields, and ends the activity in finally so the next test starts fresh. The
 * waits name state 4 as the menu and 5 as the score screen.
 */
package com.jalrorel.game.musaicbox;

import static com.jalrorel.game.musaicbox.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameFlowTest
{
    private static String label(int id)
    {
        // Finds the item's row from its id in menuId, then reads the text shown in that row.
        return Menu.menuText[Game.indexOf(Menu.menuId, id)];
    }

    /** From the menu: a session, ended by fire, on the score screen. */
    private static void playASession()
    {
        waitForMenu();
        choose(1);
        waitFor("the session", () -> Game.state == Game.PLAY);
        press(23);
        waitFor("the score screen", () -> Game.state == 5);
    }

    @Test
    public void menuMovesAndSelects()
    {
        ActivityController<Application> game = launch(null);
        try
        {
            waitForMenu();
            assertEquals(3, Menu.nItems);
            int first = Menu.menuActive;
            press(20);
            // The cursor wraps around the three items, so moving down from the last row lands on
            // the first.
            assertEquals((first + 1) % 3, Menu.menuActive);
            press(19);
            assertEquals(first, Menu.menuActive);
            choose(1);
            waitFor("the session", () -> Game.state == Game.PLAY && Game.isGame());
        }
        finally
        {
            end(game);
        }
    }

    @Test
    public void soundItemFlipsItsLabelAndTheSettingSurvivesARestart()
    {
        ActivityController<Application> game = launch(null);
        waitForMenu();
        // assertSame checks identity, so the label must be the very string that translate returns,
        // not an equal copy.
        assertSame(Game.translate("soundOff"), label(2));
        choose(2);
        // Waits for both the flag and the label, since they need not change on the same frame.
        waitFor("sound on", () -> SoundManager.SoundIsOn && label(2) == Game.translate("soundOn"));
        end(game);
        // Cleared between the two runs, so the assertion after the relaunch can pass only if the
        // setting is read back from where it was stored.
        SoundManager.SoundIsOn = false;
        game = launch(null);
        try
        {
            waitForMenu();
            assertTrue(SoundManager.SoundIsOn);
            assertSame(Game.translate("soundOn"), label(2));
        }
        finally
        {
            end(game);
        }
    }

    @Test
    public void everyQuickTapOnTheSoundRowFlipsTheSetting()
    {
        ActivityController<Application> game = launch(null);
        try
        {
            waitForMenu();
            // The centre taps below rely on the sound item being row 1.
            assertEquals(1, Game.indexOf(Menu.menuId, 2)); // the middle row of three
            for (int i = 0; i < 6; i++) // an even count leaves the setting as it was
            {
                boolean was = SoundManager.SoundIsOn;
                // The tap comes while the game paints, where a release used to be cleared unseen.
                for (long end = System.currentTimeMillis() + 1000; !ScreenCanvas.inDraw && System.currentTimeMillis() < end; )
                    Thread.yield();
                AppCtrl.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, Game.W2, Game.H2, 0));
                AppCtrl.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, Game.W2, Game.H2, 0));
                int f = Game.frame;
                // Stops after the flag flips or after 10 more frames, so a tap that is missed
                // fails on the assertion below and not on the wait's timeout.
                waitFor("tap " + i, () -> SoundManager.SoundIsOn != was || Game.frame > f + 10);
                assertNotEquals("tap " + i, was, SoundManager.SoundIsOn);
            }
        }
        finally
        {
            end(game);
        }
    }

    @Test
    public void moreGamesOpensTheConfiguredAddress()
    {
        ActivityController<Application> game = launch(null);
        try
        {
            waitForMenu();
            choose(3);
            // Robolectric records started activities instead of running them, and peek leaves the
            // intent queued for getNextStartedActivity.
            waitFor("the browser", () -> shadowOf(game.get()).peekNextStartedActivity() != null);
            Intent i = shadowOf(game.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals("http://localhost/games", i.getDataString());
        }
        finally
        {
            end(game);
        }
    }

    @Test
    public void sessionEndsOnTheScoreScreenAndBackContinuesIt()
    {
        ActivityController<Application> game = launch(null);
        try
        {
            waitForMenu();
            choose(1);
            waitFor("the session", () -> Game.state == Game.PLAY);
            press(1048560);
            // The menu shown from inside a session is told apart from the main menu by its first
            // item id, 8.
            waitFor("the menu with continue", () -> Game.state == 4 && Menu.menuId[0] == 8);
            press(1048560);
            waitFor("the session again", () -> Game.state == Game.PLAY);
            press(23);
            waitFor("the score screen", () -> Game.state == 5);
            assertTrue(SocialNetworks.isInit());
            assertFalse(Game.isGame());
            // The score screen's message is built from Game.recordId, e.g. a recordId of 12 gives
            // "Your session: 12 s".
            assertEquals("Your session: " + Game.recordId + " s", Game.message);
            press(1048560); // closes the award hint
            // The second press leaves the score screen for the menu, where the sound item is back
            // in row 1.
            press(1048560);
            waitFor("back at the menu", () -> Game.state == 4);
            assertEquals(1, Game.indexOf(Menu.menuId, 2));
        }
        finally
        {
            end(game);
        }
    }

    @Test
    public void theFirstFinishedSessionEarnsAward1()
    {
        ActivityController<Application> game = launch(null);
        try
        {
            waitForMenu();
            choose(1);
            waitFor("the session", () -> Game.state == Game.PLAY);
            // This tap ends the session: after the award hint closes, the game is on the score
            // screen, state 5.
            tap(100, 100);
            waitFor("the award", () -> !Game.hintMinimized);
            assertEquals(1, Game.lastAwardId);
            assertEquals("Award: first session!", Game.hintText);
            // The award address carries the award id and the language as query parameters.
            assertTrue(SocialNetworks.snGameUrl.endsWith("award?id=1&lang=en"));
            press(1048560);
            waitFor("the hint closed", () -> Game.hintMinimized);
            assertEquals(5, Game.state);
        }
        finally
        {
            end(game);
        }
    }

    @Test
    public void aBundleSavedOnTheScoreScreenRestoresIt()
    {
        ActivityController<Application> game = launch(null);
        playASession();
        String message = Game.message;
        Bundle saved = new Bundle();
        game.saveInstanceState(saved);
        end(game);
        // These are cleared after saving, so the asserts below pass only if the restore sets them
        // from the Bundle.
        Game.message = null;
        Game.hintMinimized = true;
        game = launch(saved);
        try
        {
            waitFor("the score screen", () -> Game.state == 5);
            assertEquals(message, Game.message);
            assertTrue(SocialNetworks.isInit());
            // The restore reopens the award hint and keeps award 1.
            assertFalse(Game.hintMinimized);
            assertEquals(1, Game.lastAwardId);
        }
        finally
        {
            end(game);
        }
    }
}
