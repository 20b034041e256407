package com.jalrorel.game.musaicbox;

/**
 * Recolours a PNG palette in place. toString names the transform, since it keys MemCache.
 */
public abstract class ColorTransform
{
    /**
     * Changes the colors RGB triples at paletteOff of buf and returns a new tRNS table for them,
     * or null to keep the alphaCount entries at alphaOff.
     */
    public abstract byte[] rgba(byte[] buf, int paletteOff, int colors, int alphaOff, int alphaCount);
}
