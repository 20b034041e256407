/*
 * Fixes the font sizes and font resource paths that FontSet asks for; create stores a new instance
 * in the inherited instance field, replacing any earlier one.
 */
package com.jalrorel.game.musaicbox;

public final class PlatformFontSet extends FontSet
{

    public static void create()
    {
        instance = new PlatformFontSet();
    }

    @Override
    public final int getLargeFontSize()
    {
        // Both sizes are plain constants: 25 for large and 22 for small.
        return 25;
    }

    @Override
    public final int getSmallFontSize()
    {
        return 22;
    }

    @Override
    public final String getLogoCounterFontPath()
    {
        return "/yourcraft/fonts/YCLogoCounter/1";
    }

    @Override
    public final String getMainFontPath()
    {
        return "/yourcraft/fonts/YCMain/1";
    }

    @Override
    public final String getHeadlineFontPath()
    {
        return "/yourcraft/fonts/YCHeadlineRed/1";
    }

    @Override
    public final String getDroidSansFontPath()
    {
        return "/yourcraft/fonts/DroidSans/1";
    }
}
