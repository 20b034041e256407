/*
 * A menu action with a label, a type such as OK or CANCEL, and a priority; the long label is never
 * set.
 */
package com.jalrorel.game.musaicbox;

/**
 * A labelled action of a Displayable; Screen shows it as a button ordered by priority.
 */
public class Command
{
    public static final int CANCEL = 3;
    public static final int OK = 4;

    protected String strShortLabel;
    protected String strLongLabel;
    protected int iType;
    protected int iPriority;

    public Command(String label, int type, int priority)
    {
        strShortLabel = label;
        iType = type;
        iPriority = priority;
    }
}
