/*
 * Connects the MIDlet-style classes to Android through static fields that the rest of the program
 * reads directly: the Activity, the one Display, the view and the bitmap the game paints into. The
 * constructor has to run first, from Application.onCreate, because every other method reads
 * context, display or view. Painting and showing are split across threads: paint draws the current
 * Canvas into screen on the caller's thread, and the view's onDraw later copies that bitmap to the
 * window. Both sides, and touch delivery, lock the listeners Vector, so a touch or a draw never
 * overlaps a paint. Assets are looked up by name with any leading slash removed.
 */
package com.jalrorel.game.musaicbox;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Glue between the MIDlet and its Android host: the running Activity, the display, the assets,
 * and the view that shows what the current Canvas paints and passes it touches and keys.
 */
public class AppCtrl
{
    /**
     * Told when the host activity resumes (onStart) or pauses (onStop), through notifyStatus.
     */
    public interface ApplicationStatusListener
    {
        public void onStart();

        public void onStop();
    }

    public static Activity context;
    public static Display display;
    /**
     * Read once when the class loads; Connector uses it to decide whether to set HTTP direction
     * flags.
     */
    public static int apiLevel = Build.VERSION.SDK_INT;
    public static AppCtrl appcontrol;

    /**
     * Besides holding listeners, this object is the lock shared by paint, onDraw and onTouchEvent,
     * which guard screen and the Canvas input with it.
     */
    private static final Vector listeners = new Vector();
    /** What the game drew last; painted from the game thread, shown by the view. */
    static Bitmap screen;
    static View view;

    /**
     * Overwrites the statics each time, so a recreated activity replaces the old context, display
     * and view.
     */
    AppCtrl(Activity activity)
    {
        context = activity;
        appcontrol = this;
        display = new Display();
        view = new ScreenView(activity);
    }

    /** Ends the host activity. */
    public void destroy()
    {
        // finish must run on the UI thread, and destroy may be called from the game thread.
        context.runOnUiThread(new Runnable()
        {
            public void run()
            {
                context.finish();
            }
        });
    }

    public static void addApplicationStatusListener(ApplicationStatusListener l)
    {
        listeners.addElement(l);
    }

    public static void removeApplicationStatusListener(ApplicationStatusListener l)
    {
        listeners.removeElement(l);
    }

    static void notifyStatus(boolean start)
    {
        // Iterates over a snapshot, so a listener that adds or removes listeners during its
        // callback does not disturb this loop.
        Object[] all = new Object[listeners.size()];
        listeners.copyInto(all);
        for (int i = 0; i < all.length; i++)
        {
            if (start) ((ApplicationStatusListener)all[i]).onStart();
            else ((ApplicationStatusListener)all[i]).onStop();
        }
    }

    private static String assetName(String name)
    {
        // A MIDP path such as "/lang" becomes the asset name "lang".
        return name.startsWith("/") ? name.substring(1) : name;
    }

    /** The asset, or null when it is missing. */
    public static InputStream getResourceAsStream(String name)
    {
        try
        {
            // Any IOException, including a missing asset, is returned as null, so callers must
            // check for null.
            return context.getAssets().open(assetName(name));
        }
        catch (IOException e)
        {
            return null;
        }
    }

    public static AssetFileDescriptor getResourceAsAssetFileDescriptor(String name)
    {
        try
        {
            return context.getAssets().openFd(assetName(name));
        }
        catch (IOException e)
        {
            return null;
        }
    }

    static int viewWidth()
    {
        // Before layout the view reports width 0, so the full display width from the resources is
        // used in its place.
        return view.getWidth() > 0 ? view.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
    }

    static int viewHeight()
    {
        return view.getHeight() > 0 ? view.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Paints the canvas into the screen bitmap on the calling thread; the view shows it later.
     */
    static void paint(Canvas c)
    {
        synchronized (listeners)
        {
            int w = c.getWidth(), h = c.getHeight();
            // A canvas of zero or negative size is not painted, and the bitmap is left as it is.
            if (w <= 0 || h <= 0) return;
            // The bitmap is created again only when the canvas size changes; otherwise each frame
            // draws over the previous one.
            if (screen == null || screen.getWidth() != w || screen.getHeight() != h)
                screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            c.paint(new Graphics(new android.graphics.Canvas(screen)));
        }
        // Outside the lock; postInvalidate can be called from a non-UI thread and makes onDraw run
        // later on the UI thread.
        view.postInvalidate();
    }

    /**
     * Digits come as '0'..'9', the DPAD as its own codes and Back as 1048560.
     */
    static int keyCode(int androidKey)
    {
        // Digit keys become their ASCII characters, so KEYCODE_5 gives '5'; any other key that is
        // not Back passes through unchanged.
        if (androidKey >= KeyEvent.KEYCODE_0 && androidKey <= KeyEvent.KEYCODE_9) return '0' + androidKey - KeyEvent.KEYCODE_0;
        if (androidKey == KeyEvent.KEYCODE_BACK) return 1048560;
        return androidKey;
    }

    private static class ScreenView extends View
    {
        ScreenView(Activity activity)
        {
            super(activity);
            // Without focus the view would not receive key events.
            setFocusable(true);
        }

        protected void onDraw(android.graphics.Canvas canvas)
        {
            synchronized (listeners)
            {
                if (screen != null) canvas.drawBitmap(screen, 0, 0, null);
            }
        }

        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            // The view's real size reaches Display, which also resizes a shown Canvas.
            display.updateSize(w, h);
        }

        public boolean onTouchEvent(MotionEvent e)
        {
            // Returning false leaves the event unconsumed when a Screen rather than a Canvas is
            // shown.
            if (!(display.getCurrent() instanceof Canvas)) return false;
            Canvas c = (Canvas)display.getCurrent();
            int x = (int)e.getX(), y = (int)e.getY();
            // Under paint's lock, so a touch lands between two paints: one that comes while the
            // game draws would be cleared unseen by Game.resetStylus2.
            synchronized (listeners)
            {
                switch (e.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        c.pointerPressed(x, y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        c.pointerDragged(x, y);
                        break;
                    case MotionEvent.ACTION_UP:
                    // A cancelled gesture ends like a release, so the canvas never stays in a
                    // pressed state.
                    case MotionEvent.ACTION_CANCEL:
                        c.pointerReleased(x, y);
                        break;
                }
            }
            return true;
        }
    }
}
