/*
 * Adds items or plain text as views in the screen's vertical layout and returns each one's
 * position.
 */
package com.jalrorel.game.musaicbox;

/**
 * A Screen whose items are stacked in its scroll view.
 */
public class Form extends Screen
{
    public Form()
    {
    }

    public Form(String title)
    {
        setTitle(title);
    }

    public int append(Item item)
    {
        item.container = this;
        layoutScreen.addView(item.getView());
        // The index is the child's position in layoutScreen, so the first item appended to an
        // empty form gets 0.
        return layoutScreen.getChildCount() - 1;
    }

    public int append(String text)
    {
        return append(new StringItem(null, text));
    }
}
