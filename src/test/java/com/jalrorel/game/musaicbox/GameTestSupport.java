/*
 * Helpers shared by the game tests. The game runs on its own thread while the test holds the
 * Robolectric main looper, so every wait loops: it checks a condition, runs pending main-looper
 * tasks, sleeps 20 ms and fails after 10 seconds. Input goes to Main.canvas's key and pointer
 * methods. Progress is measured by Game.frame, so the helpers time themselves in game frames, not
 * in milliseconds.
 */
package com.jalrorel.game.musaicbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Drives the running game from tests: waits on the game thread, and presses keys and taps through
 * ScreenCanvas as the host view does.
 */
final class GameTestSupport
{
    static void waitFor(String what, BooleanSupplier done)
    {
        // Each call gets its own 10-second limit, and the failure message names what was being
        // waited for.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean())
        {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Main.sleep(20);
        }
        // One more idle, so main-thread work queued in the final step has run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the game activity (from a saved Bundle, or none) and waits for its first screen. */
    static ActivityController<Application> launch(Bundle saved)
    {
        // These statics outlive a test, so they are reset before the build; otherwise the waits
        // below could be met by the previous run's values.
        Game.state = 0;
        Game.frame = 0;
        Menu.menuInit = false;
        ActivityController<Application> c = Robolectric.buildActivity(Application.class);
        c = saved == null ? c.setup() : c.setup(saved);
        waitFor("the game running", () -> Main.isActive && Game.frame > 2 && Game.state != 0);
        return c;
    }

    static void end(ActivityController<Application> c)
    {
        // An activity that is already destroyed is skipped, so a second end call does not rerun
        // the lifecycle.
        if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    static void waitForMenu()
    {
        waitFor("the main menu", () -> Game.state == 4 && Menu.menuInit && Game.frame > 2);
    }

    /** A key held until the game has read it, then released. */
    static void press(int keyCode)
    {
        Main.canvas.keyPressed(keyCode);
        // ScreenCanvas.key going back to 0 shows the key was consumed. The wait for Game.frame > f
        // + 1 then keeps the key down for at least two more frames before it is released.
        waitFor("key " + keyCode + " read", () -> ScreenCanvas.key == 0);
        int f = Game.frame;
        waitFor("a frame", () -> Game.frame > f + 1);
        Main.canvas.keyReleased(keyCode);
    }

    /** The finger stays down over a game cycle: Stylus reads one state a cycle. */
    static void tap(int x, int y)
    {
        Main.canvas.pointerPressed(x, y);
        frames(2);
        Main.canvas.pointerReleased(x, y);
        frames(3);
    }

    /** Moves the menu cursor to the item with this id and fires it. */
    static void choose(int id)
    {
        // Presses down at most nItems times, stopping when the active item has this id. If no item
        // has that id, the loop ends after one full wrap and fires whichever item is active.
        for (int i = 0; i < Menu.nItems && Menu.menuId[Menu.menuActive] != id; i++) press(20);
        press(23);
        frames(4);
    }

    /** Waits for a few frames of the menu's pressed look to pass. */
    static void frames(int n)
    {
        int f = Game.frame;
        // Uses >=, so n = 4 waits for exactly four more frames.
        waitFor(n + " frames", () -> Game.frame >= f + n);
    }

    /** What the host view shows: a whole frame, as the view draws the screen only between paints. */
    static Bitmap screen()
    {
        Bitmap b = Bitmap.createBitmap(AppCtrl.screen.getWidth(), AppCtrl.screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the host view itself, so the bitmap is what the view shows, sized to
        // AppCtrl.screen.
        AppCtrl.view.draw(new android.graphics.Canvas(b));
        return b;
    }
}
