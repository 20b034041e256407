/*
 * Builds MIDP-style fonts on an antialiased Android Paint and measures text in pixels with its
 * metrics.
 */
package com.jalrorel.game.musaicbox;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A font over an Android Paint: SIZE_SMALL 8, SIZE_MEDIUM 0 and SIZE_LARGE 16 as in MIDP.
 */
public class Font
{
    public static final int STYLE_BOLD = 1;
    public static final int SIZE_SMALL = 8;
    public static final int SIZE_LARGE = 16;

    private static Font defaultFont;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Font(int style, int size)
    {
        paint.setTypeface((style & STYLE_BOLD) != 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Pixel sizes: SIZE_SMALL gives 14, SIZE_LARGE 24, and any other size value 18.
        paint.setTextSize(size == SIZE_SMALL ? 14 : size == SIZE_LARGE ? 24 : 18);
    }

    public static Font getDefaultFont()
    {
        // Created on first use and then shared; getFont makes a new Font on every call.
        if (defaultFont == null) defaultFont = new Font(0, 0);
        return defaultFont;
    }

    public static Font getFont(int face, int style, int size)
    {
        // The face argument is ignored; only style and size shape the Paint.
        return new Font(style, size);
    }

    public int getHeight()
    {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Ascent is negative, so for ascent -17 and descent 5 the height is 22.
        return fm.descent - fm.ascent;
    }

    public int getBaselinePosition()
    {
        // The distance from the top of the line to the baseline, 17 for an ascent of -17.
        return -paint.getFontMetricsInt().ascent;
    }

    public int stringWidth(String s)
    {
        return substringWidth(s, 0, s.length());
    }

    public int substringWidth(String s, int offset, int len)
    {
        // Rounded up, so a measured width of 31.2 becomes 32 and the text always fits in the width
        // returned.
        return (int)Math.ceil(paint.measureText(s, offset, offset + len));
    }
}
