/*
 * Runs the MIDlet inside one Android Activity. onCreate builds AppCtrl and its view and then
 * creates Main once per process; onResume and onPause move Main between STATE_RUN and STATE_PAUSE
 * and show or hide the current Displayable. Key events go to the current Canvas after
 * AppCtrl.keyCode translates them. The Bundle given to onCreate waits in restoredState until a
 * HibernateListener registers.
 */
package com.jalrorel.game.musaicbox;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The game activity: hosts the MIDlet Main, runs it while resumed, pauses it while paused, and
 * hands its saved state to Platform's HibernateListener.
 */
public class Application extends Activity
{
    public interface HibernateListener
    {
        public void restore(Bundle savedState);

        public void save(Bundle saveState);
    }

    private static HibernateListener hibernateListener;
    private static Bundle restoredState;
    private Main main;

    /**
     * The listener gets the Bundle this activity was created with.
     */
    public static void hibernateListenerSet(HibernateListener listener)
    {
        hibernateListener = listener;
        // restore runs at once with the last Bundle from onCreate, which is null on a fresh start.
        listener.restore(restoredState);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        restoredState = savedInstanceState;
        // Has to come before setContentView, which needs the view that AppCtrl creates.
        new AppCtrl(this);
        setContentView(AppCtrl.view);
        AppCtrl.view.requestFocus();
        // One MIDlet per process, as on a phone: a new activity starts it again.
        if (Main.self == null) new Main();
        else Main.firstRun = true;
        // In both cases main points at the single Main instance.
        main = Main.self;
    }

    protected void onResume()
    {
        super.onResume();
        // Listeners hear of the resume before the MIDlet runs and before the current Displayable's
        // showNotify; onPause reverses this order.
        AppCtrl.notifyStatus(true);
        main.setState(MIDlet.STATE_RUN);
        if (AppCtrl.display.getCurrent() != null) AppCtrl.display.getCurrent().setActive(true);
    }

    protected void onPause()
    {
        main.setState(MIDlet.STATE_PAUSE);
        if (AppCtrl.display.getCurrent() != null) AppCtrl.display.getCurrent().setActive(false);
        AppCtrl.notifyStatus(false);
        super.onPause();
    }

    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (hibernateListener != null) hibernateListener.save(outState);
    }

    /**
     * A game still running when the activity goes ends, and its thread is waited for.
     */
    protected void onDestroy()
    {
        Thread t = Main.thread;
        Main.isActive = false;
        // A call on the game thread itself skips the join, which would otherwise wait on its own
        // thread until the 5000 ms timeout ran out.
        if (t != null && t != Thread.currentThread())
            try { t.join(5000); } catch (InterruptedException e) {}
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Keys go to default Activity handling only while no Canvas is shown; while one is, every
        // key, Back included, is consumed and reaches the game.
        if (!(AppCtrl.display.getCurrent() instanceof Canvas)) return super.onKeyDown(keyCode, event);
        ((Canvas)AppCtrl.display.getCurrent()).keyPressed(AppCtrl.keyCode(keyCode));
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (!(AppCtrl.display.getCurrent() instanceof Canvas)) return super.onKeyUp(keyCode, event);
        ((Canvas)AppCtrl.display.getCurrent()).keyReleased(AppCtrl.keyCode(keyCode));
        return true;
    }
}
