/*
 * Connects the lifecycle to a fixed-pace game loop. On its first run, startApp creates the canvas
 * and starts a worker thread on run(). That thread waits for isActive, reads the screen size and
 * initializes Statistic and Game. It then repeats Game.process and a redraw about every 40 ms
 * until isActive is false, and finally tears down and calls notifyDestroyed. All state is in
 * public static fields shared between the lifecycle thread and the worker.
 */
package com.jalrorel.game.musaicbox;

import java.util.Hashtable;

public final class Main extends MIDlet implements Runnable 
{
    public static boolean    isActive;
    public static Hashtable  defTbl;
    public static ScreenCanvas canvas;
    public static Thread     thread;
    public static Main       self;
    public static boolean    firstRun;

    public Main() 
    {
        super();
        
        // self exposes the latest instance statically, for code that needs the application object
        // without a reference to it.
        self = this;
        firstRun = true;
        
        Profiler.trialLogicHTKeyArr = new String((byte[])Profiler.trialLogicHTKeyArr);
    }

    public static final void closeGame() 
    {
        Statistic.deinit();
        Game.deinit();
        Utils.gc(0);
    }

    public static void init() {
        try {
            Statistic.init();
            Game.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void startApp() 
    {
        // The firstRun guard means later resume requests do not create a second canvas or worker
        // thread.
        if(firstRun)
        {
            firstRun = false;
            defTbl = new Hashtable();

            Platform.init();

            canvas = new ScreenCanvas();
        
            // The thread starts before isActive is set; run() polls isActive every 100 ms, so it
            // touches the canvas only after setScreen has run.
            thread = new Thread(this);
            thread.start();
            
            ScreenCanvas.setScreen(canvas);
            isActive = true;
        }
    }

    protected void pauseApp() 
    {
        Game.paused();
    }

    protected void destroyApp(boolean unconditional) 
    {
        closeGame();
        isActive = false;
    }
    
    public void run() 
    {
        //Wait for screens initialization
        while( !isActive)
            try {Thread.sleep(100);} catch (InterruptedException e) {}
        
        // The screen size is read once, before Game.init, so initialization sees the real
        // dimensions.
        ScreenCanvas.width = canvas.getWidth();
        ScreenCanvas.height = canvas.getHeight();

        init();

        long oldTime = System.currentTimeMillis();

        while( isActive) 
        {
            try 
            {
                Game.process();
            } 
            catch(Exception e) {Game.exception("run(): ", e);}
        
            Thread.yield();
            canvas.redraw();
            // delta is the 40 ms frame budget minus the time spent since oldTime. If processing
            // and redraw took 15 ms, delta is 25 and the thread sleeps 25 ms. If a frame took over
            // 3040 ms, delta is below -3000 and the game is paused, as after a long stall.
            long delta = 40 -(System.currentTimeMillis() - oldTime);

            if(delta > 0)
                try 
                {
                    Thread.sleep(delta);
                } 
                catch (InterruptedException e) {}
            else if (delta < -3000)
                pauseApp();

            // oldTime is taken after the sleep, so the next delta measures only the next frame's
            // work.
            oldTime = System.currentTimeMillis();
        }

        // Teardown runs once isActive turns false: detach the screen, deinit the game, drop the
        // thread reference, then signal destruction.
        ScreenCanvas.setScreen(null);
        destroyApp(false);

        thread = null;

        Utils.gc(0);

        notifyDestroyed();
    }

    public static void setCurrent(Displayable d)
    {
        // A null argument means "go back to the game canvas".
        if(d == null) d = canvas;
        
        // The game is stopped only when a screen other than the canvas is shown.
        if(d != canvas) Game.stop();
        
        ScreenCanvas.setScreen(d);
    }


    public static void sleep(long n) {
        try {
            Thread.sleep(n);
        } catch (InterruptedException e) {}
    }
    
    public boolean equals(Object e)
    {
        try
        {
            // Non-null arguments are judged by Profiler.getTrialLogicResult; if that throws, the
            // check falls back to Object identity.
            return (e == null) ? false : (Profiler.getTrialLogicResult(e));
        }
        catch(Exception ex)
        {
            return super.equals(e);
        }
    }
}
