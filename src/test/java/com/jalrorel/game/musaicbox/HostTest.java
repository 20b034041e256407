/*
 * Drives the Android host through Robolectric. The launcher GameSplashL finishes by itself while
 * the LMGContextImpl instance is unpaid, and once paid it starts the Application activity and then
 * finishes. The remaining tests start the game with GameTestSupport.launch and wait for the main
 * menu. They then check the drawn frame, a key sent to the canvas that stops the game thread and
 * finishes the activity, and that pausing and resuming the activity reach Game.paused. Most tests
 * close their controller with end in a finally block, so a failed assertion still ends the game.
 */
package com.jalrorel.game.musaicbox;

import static com.jalrorel.game.musaicbox.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import gc.tanla.GameSplashL;
import gc.tanla.LMGContext;
import gc.tanla.LMGContextImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostTest
{
    @Test
    public void unpaidLauncherFinishesAndStartsNothing()
    {
        GameSplashL splash = Robolectric.buildActivity(GameSplashL.class).setup().get();
        // With paid left at false, the splash finishes and no activity is started.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void paidLauncherStartsTheGame()
    {
        // The instance is shared across the process, so the finally block sets paid back to false;
        // a later unpaid test then sees the default again.
        LMGContextImpl sdk = (LMGContextImpl)LMGContext.getInstance();
        sdk.setPaid(true);
        try
        {
            GameSplashL splash = Robolectric.buildActivity(GameSplashL.class).setup().get();
            Intent started = shadowOf(splash).getNextStartedActivity();
            assertEquals(Application.class.getName(), started.getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
        finally
        {
            sdk.setPaid(false);
        }
    }

    @Test
    public void gameDrawsTheMainMenu()
    {
        ActivityController<Application> game = launch(null);
        try
        {
            waitForMenu();
            // Lets three more frames pass after the menu appears before the screen is read.
            frames(3);
            Bitmap screen = screen();
            assertEquals(Game.W, screen.getWidth());
            // Counts exact RGB matches with the alpha byte masked off. The thresholds of 500, 1000
            // and 100 pixels only require each colour to cover some area, not an exact layout.
            int orange = 0, blue = 0, light = 0;
            for (int y = 0; y < screen.getHeight(); y++)
                for (int x = 0; x < screen.getWidth(); x++)
                {
                    int p = screen.getPixel(x, y) & 0xFFFFFF;
                    if (p == 0xC05000) orange++;
                    if (p == 0x2050C0) blue++;
                    if (p == 0xFFFFFF) light++;
                }
            assertTrue("selected button", orange > 500);
            assertTrue("other buttons", blue > 1000);
            assertTrue("labels", light > 100);
        }
        finally
        {
            end(game);
        }
    }

    @Test
    public void backOnTheMainMenuEndsTheProgram()
    {
        ActivityController<Application> game = launch(null);
        waitForMenu();
        // The key code goes straight to the canvas's keyPressed, not through the activity.
        Main.canvas.keyPressed(1048560);
        // Both the active flag and the thread reference must clear before the activity's finishing
        // state is checked.
        waitFor("the game ended", () -> !Main.isActive && Main.thread == null);
        waitFor("the activity finished", () -> game.get().isFinishing());
        end(game);
    }

    @Test
    public void pauseAndResumeReachTheGame()
    {
        ActivityController<Application> game = launch(null);
        try
        {
            waitForMenu();
            // Game.paused is asserted right after pause with no wait, so the activity's pause must
            // set it synchronously.
            game.pause();
            assertTrue(Game.paused);
            game.resume();
            assertFalse(Game.paused);
        }
        finally
        {
            end(game);
        }
    }
}
