/*
 * Tracks the shown Displayable and the screen size. setCurrent hides the old one before showing
 * the new one, and updateSize pushes a size change into a shown Canvas through setSize.
 */
package com.jalrorel.game.musaicbox;

/**
 * The host's one display: its size and the Displayable shown on it. A Screen shows as its dialog,
 * a Canvas in the host's view.
 */
public class Display
{
    public int width;
    public int height;
    private Displayable current;

    public static Display getDisplay(MIDlet midlet)
    {
        // The midlet argument is ignored; every caller gets the one Display that AppCtrl built.
        return AppCtrl.display;
    }

    /**
     * Negative sizes are read from the host's view, or from the window while it is not laid out.
     * A shown Canvas follows the new size.
     */
    public void updateSize(int w, int h)
    {
        if (w < 0 || h < 0)
        {
            w = AppCtrl.viewWidth();
            h = AppCtrl.viewHeight();
        }
        width = w;
        height = h;
        Displayable d = current;
        // A Canvas that already has this size is not resized, so sizeChanged does not fire again
        // for the same size.
        if (d instanceof Canvas && (d.canvasWidth != w || d.canvasHeight != h)) d.setSize(w, h);
    }

    public Displayable getCurrent()
    {
        return current;
    }

    public void setCurrent(Displayable d)
    {
        Displayable old = current;
        // Setting the same Displayable again does nothing, so its show and hide hooks do not run
        // twice.
        if (old == d) return;
        current = d;
        if (old != null)
        {
            if (old instanceof Screen) ((Screen)old).onUnsetCurrent();
            // The old one is hidden before the new one is shown, so its hideNotify runs before the
            // new showNotify.
            old.setActive(false);
        }
        if (d != null)
        {
            if (d instanceof Screen) ((Screen)d).onSetCurrent();
            d.setActive(true);
            // Only marks the new canvas dirty; it is painted at the game thread's next
            // serviceRepaints.
            if (d instanceof Canvas) ((Canvas)d).repaint();
        }
    }
}
