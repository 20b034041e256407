/*
 * Wraps an Android canvas in a MIDP-style drawing API: colour, filled rectangles, images, regions,
 * text and a rectangular clip. Positions carry anchor bit flags, and anchorX and anchorY turn them
 * into top-left corners. The canvas save count taken at construction is the base that every clip
 * change restores to before it saves and clips again, so a new clip replaces the old one rather
 * than stacking on it. The clip is also kept in fields for the getters and for the intersection in
 * clipRect.
 */
package com.jalrorel.game.musaicbox;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Drawing on an Android canvas with MIDP anchors, Sprite transforms and a rectangular clip.
 */
public class Graphics
{
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    private final android.graphics.Canvas canvas;
    private final Paint paint = new Paint();
    private final int baseSave;
    private int clipX, clipY, clipW, clipH;

    public Graphics(android.graphics.Canvas canvas)
    {
        this.canvas = canvas;
        // Without this base count, each clipRect on the canvas could only narrow the clip, and
        // setClip could never widen it again.
        baseSave = canvas.save();
        setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    public void setColor(int rgb)
    {
        // Forces full alpha, so a caller's 0x00FF00 draws opaque green and not invisible.
        paint.setColor(0xFF000000 | rgb);
    }

    public void fillRect(int x, int y, int w, int h)
    {
        canvas.drawRect(x, y, x + w, y + h, paint);
    }

    public void drawImage(Image img, int x, int y, int anchor)
    {
        canvas.drawBitmap(img.bitmap, anchorX(x, img.getWidth(), anchor), anchorY(y, img.getHeight(), anchor), null);
    }

    /**
     * The transforms are Sprite's TRANS_ values 0-7; those with bit 4 (the rotations by 90 and
     * 270) swap the region's width and height on screen.
     */
    public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform, int x, int y, int anchor)
    {
        // The source region must lie wholly inside the image, e.g. xSrc 8 with w 4 on a 10-wide
        // image throws.
        if (transform < 0 || transform > 7 || xSrc < 0 || ySrc < 0 || w <= 0 || h <= 0
                || xSrc + w > src.getWidth() || ySrc + h > src.getHeight()) throw new IllegalArgumentException();
        if (transform == 0)
        {
            x = anchorX(x, w, anchor);
            y = anchorY(y, h, anchor);
            canvas.drawBitmap(src.bitmap, new Rect(xSrc, ySrc, xSrc + w, ySrc + h), new Rect(x, y, x + w, y + h), null);
            return;
        }
        // Other transforms copy the region's ARGB pixels into a new image with alpha kept,
        // transform that image, and anchor it by its own size, which is swapped for the 90 and 270
        // rotations.
        int[] rgb = new int[w * h];
        src.getRGB(rgb, 0, w, xSrc, ySrc, w, h);
        drawImage(Animation.localTransform(Image.createRGBImage(rgb, w, h, true), transform), x, y, anchor);
    }

    public void drawSubstring(String s, int offset, int len, int x, int y, int anchor)
    {
        Font f = Font.getDefaultFont();
        Paint.FontMetricsInt fm = f.paint.getFontMetricsInt();
        // The default font's paint takes this Graphics' current colour, so text follows setColor.
        f.paint.setColor(paint.getColor());
        // Moves y from the anchor to the baseline that drawText expects: up by the descent for
        // BOTTOM, unchanged for BASELINE, and otherwise down by the negative ascent, so VCENTER
        // text is placed as if anchored at TOP.
        if ((anchor & BOTTOM) != 0) y -= fm.descent;
        else if ((anchor & BASELINE) == 0) y -= fm.ascent;
        canvas.drawText(s, offset, offset + len, anchorX(x, f.substringWidth(s, offset, len), anchor), y, f.paint);
    }

    public void setClip(int x, int y, int w, int h)
    {
        clipX = x;
        clipY = y;
        clipW = w;
        clipH = h;
        // Restoring to the base count drops the previous clip before the new one is applied.
        canvas.restoreToCount(baseSave);
        canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
    }

    public void clipRect(int x, int y, int w, int h)
    {
        // Intersects with the current clip, and no overlap gives a zero size: clip 0,0,10,10 with
        // 20,0,5,5 gives x1 20, x2 10, width max(0, -10) = 0.
        int x1 = Math.max(x, clipX), y1 = Math.max(y, clipY);
        int x2 = Math.min(x + w, clipX + clipW), y2 = Math.min(y + h, clipY + clipH);
        setClip(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
    }

    public int getClipX()
    {
        return clipX;
    }

    public int getClipY()
    {
        return clipY;
    }

    public int getClipWidth()
    {
        return clipW;
    }

    public int getClipHeight()
    {
        return clipH;
    }

    private static int anchorX(int x, int w, int anchor)
    {
        // HCENTER takes precedence over RIGHT, and the half width rounds down: x 10 with w 5 gives
        // 10 - 2 = 8.
        return (anchor & HCENTER) != 0 ? x - (w >> 1) : (anchor & RIGHT) != 0 ? x - w : x;
    }

    private static int anchorY(int y, int h, int anchor)
    {
        // VCENTER takes precedence over BOTTOM, and BASELINE is not handled here, so an image
        // anchored at BASELINE is placed as if anchored at TOP.
        return (anchor & VCENTER) != 0 ? y - (h >> 1) : (anchor & BOTTOM) != 0 ? y - h : y;
    }
}
