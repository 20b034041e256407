/*
 * A smoke run with no assertions: it fails only on an exception, such as a missing target
 * directory when the PNG is written. It shows the game as it stands after a fixed wait.
 */
package com.jalrorel.game.musaicbox;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the game activity (behind the launcher's licence check) with its real game
 * thread for a few seconds, saves the screen to target/screen.png and prints the game's state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart
{
    @Test
    public void start() throws Exception
    {
        ActivityController<Application> game = Robolectric.buildActivity(Application.class).setup();
        // A fixed wall-clock sleep instead of waitFor, so on a slow machine the saved screen may
        // show an earlier state.
        Thread.sleep(3000);
        Bitmap screen = GameTestSupport.screen();
        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder items = new StringBuilder();
        // Marks the active item in brackets, so three items with the second one active print " A
        // [B] C".
        for (int i = 0; i < Menu.nItems; i++) items.append(i == Menu.menuActive ? " [" : " ").append(Menu.menuText[i]).append(i == Menu.menuActive ? "]" : "");
        System.out.println("screen " + screen.getWidth() + "x" + screen.getHeight() + " saved to target/screen.png; state "
                + Game.state + ", frame " + Game.frame + ", menu:" + items + ", sound " + (SoundManager.SoundIsOn ? "on" : "off"));
        // Runs the rest of the lifecycle so the activity is torn down when the run ends.
        game.pause().stop().destroy();
    }
}
