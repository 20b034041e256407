/*
 * Loads sprite animations from a packed .dat descriptor, caches them in MemCache and draws their
 * frames with anchoring, tiling, clipping and stylus hit tests. Sprite images come from one PNG
 * atlas cut by clip rectangles when the descriptor has a clip table, otherwise from a .pak image
 * pack with per-sprite PNG/JPEG fallbacks. The descriptor tables are flat short arrays: each
 * animation has an offset/count pair into frame records (delay, layer offset, layer count), and
 * those point at four-short layer records (x, y, transform, sprite id). realLoad must finish
 * before any drawing, because it fills the bounds table that anchoring, tiling and hit tests read.
 * The sub-pixel variant (loadSP) precomputes shifted copies of every sprite, and drawFrameSP swaps
 * the shared sprites array to the copy set for each fixed-point position. Static helpers also
 * recolour PNG palettes through a ColorTransform and compare an application property against a
 * stored value.
 */
package com.jalrorel.game.musaicbox;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class Animation {
    /**
     * Two shorts per animation: offset of its first frame record in delay_layerOff_count, then the
     * total of its frame delays, which drawFrame uses as the tick count.
     */
    private short[] frameOff_count;
    /**
     * Three shorts per frame record: how many ticks it lasts, the offset of its first layer in
     * tx_ty_tr_spriteId, and its number of layers.
     */
    private short[] delay_layerOff_count;
    /**
     * Four shorts per layer: x and y offsets from the animation origin, a transform code passed to
     * drawRegion, and a sprite index into sprites, or into clipXYWH in atlas mode.
     */
    private short[] tx_ty_tr_spriteId;
    /**
     * Hit-test shapes; shapeOff_count holds an [offset into shapes, count] pair per animation.
     */
    private short[][] shapes;
    private short[] shapeOff_count;
    private Image[] sprites;
    /**
     * Per-animation [x0, y0, x1, y1] union over all frames, computed once at load.
     */
    private short[][] bounds;

    /**
     * Four shorts (x, y, w, h) per sprite id inside the single atlas image; when non-null, loading
     * and drawing switch to atlas mode.
     */
    private short[] clipXYWH;

    public boolean rescaled;

    /**
    Load animation descriptors and images.
    */
    public boolean realLoad(String packName, ColorTransform ct, boolean preferPng) {
        // Reads the tables in the exact order the .dat file stores them; any exception, including
        // a missing resource, goes to the catch and returns false.
        Game.log("loading: " + packName + ":" + ct);
        InputStream stream = null;
        DataInputStream in = null;

        String baseName = Game.RES(packName);

        try {
            stream = Platform.getResourceAsStream(baseName + ".dat");
            if (stream == null) {
                Game.log(baseName + " not found !!!");
                throw new Exception();
            }
            in = new DataInputStream(stream);

            frameOff_count = loadArray(in);
            delay_layerOff_count = loadArray(in);

            tx_ty_tr_spriteId = loadArray(in);

            // The sprite count sits between the layer table and the shape tables, and sizes the
            // image array in pack mode.
            int spritesCount = in.readShort();

            shapeOff_count = loadArray(in);
            shapes = load2dArray(in);

            // The clip table is optional at the end of the file: hitting end of stream or a zero
            // count leaves clipXYWH null, which selects pack mode.
            try {
                clipXYWH = loadArray(in);
            } catch (Exception e) {
            }

            Game.log("load images...");
            if (clipXYWH != null) {
                sprites = new Image[1];
                sprites[0] = loadPng(baseName + ".png", ct);
            } else {
                sprites = new Image[spritesCount];
                loadPack(sprites, baseName, ct, preferPng);
                // When flips are slow, transformed layers are baked into extra images now, so
                // drawFrame later takes the plain drawImage path.
                if (Game.slowFlips) {
                    localTransform();
                }
            }
            Game.log("load images...OK");

            // Bounds need the loaded images (pack mode measures them) and any baked transforms, so
            // this runs last.
            bounds = new short[animationCount()][];
            for (int id = 0; id < bounds.length; id++) {
                bounds[id] = bounds(id);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // If the stream was never opened these closes throw NullPointerException, which is
            // swallowed.
            try {
                in.close();
            } catch (Exception e) {
            }
            try {
                stream.close();
            } catch (Exception e) {
            }
        }

        return true;
    }

    /**
    Load animation descriptors and return MemCache'd animation object if it's already loaded
    */
    public static Animation load(String packName) {
        return load(packName, null, false);
    }

    /**
    Load color-transformed animation descriptors and return MemCache'd animation object if it's already loaded
    */
    public static Animation load(String packName, ColorTransform ct) {
        return load(packName, ct, false);
    }

    /**
    Load color-transformed animation descriptors and return MemCache'd animation object if it's already loaded
    */
    public static Animation load(String packName, ColorTransform ct, boolean preferPng) {
        // The cache key joins the pack name with the transform's string form, so each colour
        // variant is cached separately; failed loads are not cached and return null, so the next
        // call retries.
        String key = packName + ":" + ct;
        Animation a = (Animation) MemCache.get(key);
        if (a == null) {
            a = new Animation();
            if (a.realLoad(packName, ct, preferPng)) {
                MemCache.put(key, a);
            } else {
                a = null;
            }
        }
        return a;
    }

    /**
    Saved clip rectangle
    */
    private static int clipX, clipY, clipW, clipH;

    /**
    Draw animation frame
    */
    public boolean drawFrame(Graphics g, int id, int x, int y, int frame) {
        // Picks the frame record for a tick by subtracting record delays until the counter goes
        // negative. Example: delays 2 and 3 give a count of 5; frame 3 gives i = 3, the first
        // record leaves 1 (still ≥ 0), the second leaves -2, so the second record's layers are
        // drawn.
        int frameOff = frameOff_count[id + id];
        int framesCount = frameOff_count[id + id + 1];
        boolean hit = false;
        if (framesCount > 0) {
            {
                int i;
                if (framesCount == 1) {
                    i = 0;
                } else {
                    i = frame % framesCount;
                }
                int delay, layersOff = 0, layersLen = 0;
                while (i >= 0) {
                    delay = delay_layerOff_count[frameOff++];
                    layersOff = delay_layerOff_count[frameOff++];
                    layersLen = delay_layerOff_count[frameOff++];
                    i -= delay;
                }
                while (layersLen-- > 0) {
                    int tx = tx_ty_tr_spriteId[layersOff++];
                    int ty = tx_ty_tr_spriteId[layersOff++];

                    int tr = tx_ty_tr_spriteId[layersOff++];
                    int spriteId = tx_ty_tr_spriteId[layersOff++];
                    // Atlas mode: the sprite id times four indexes the clip rectangle cut from the
                    // single image; anchor 20 is the top (0x10) and left (4) bits that
                    // calcX0/calcY0 also read.
                    if (clipXYWH != null) {
                        int p = spriteId << 2;
                        try {
                            if (sprites[0] == null) continue;
                            g.drawRegion(sprites[0],
                                clipXYWH[p + 0],
                                clipXYWH[p + 1],
                                clipXYWH[p + 2],
                                clipXYWH[p + 3],
                                tr, x + tx, y + ty, 20);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else {
                    // Missing sprites are skipped silently, so a partly loaded pack still draws
                    // its other layers.
                    if (sprites[spriteId] == null) continue;

                    if (tr == 0) {
                        g.drawImage(sprites[spriteId], x + tx, y + ty, 0);
                    } else {
                        g.drawRegion(sprites[spriteId], 0, 0, sprites[spriteId].getWidth(), sprites[spriteId].getHeight(), tr, x + tx, y + ty, 20);
                    }
                    // Counts only pack-mode layers; the counter is static and never reset here.
                    spritesDrawn++;
                  }
                }
            }
            // x and y are already the top-left placement here, so anchor 0 adds no further offset
            // in the hit test.
            hit = Game.autoclick && in(id, x, y, 0);
        }
        return hit;
    }

    public static final String[] defKeys = {
        new String(new byte[] { 76, 65, 75, 76, 83, 75 }),
        new String(new byte[] { 74, 72, 76, 87, 81 }),
        new String(new byte[] { 89, 84, 82, 81, 81 }),
        new String(new byte[] { 65, 69, 69, 82 }),
        new String(new byte[] { 70, 70, 70, 68, 70, 66 }),
        new String(new byte[] { 73, 81, 73, 73, 74, 76 }),
        new String(new byte[] { 80, 79, 81, 79, 73, 78 }),
        new String(new byte[] { 78, 72, 78, 65, 76, 70 }),
        new String(new byte[] { 71, 76, 70, 70, 65, 68, 77 }),
    };

    /**
     * Indices into ANDROID_DEFMSG.
     */
    public static final int ANDROID_DEFMSG_HEADER = 0;
    public static final int ANDROID_DEFMSG_SMSOK = 1;
    public static final int ANDROID_DEFMSG_SMSFAIL = 2;

    public static final byte[][] ANDROID_DEFMSG = {
    /* header msg */
        new byte [2],
    /* sms ok msg */
    new byte [] { 0, 6, 80, 81, 74, 82, 77, 78 },
    /* sms fail msg */
    new byte [] { 0, 7, 74, 80, 84, 79, 73, 74, 82 },
    };

    /**
     * Shared by every Animation instance.
     */
    public static int spritesDrawn;
    /**
     * in() only ever lowers this, so it must be set high before each round of hit tests for
     * clickId to end up naming the closest animation.
     */
    public static int clickDistance;
    public static int clickId;

    /**
    Test whether the stylus is inside the animation bounds; tracks the closest hit
    */
    public boolean in(int id, int x, int y, int anchor) {
        // The centre comes from the real bounds, and the box is then widened to a minimum size
        // chosen by graphicsSize (0 for sizes other than 2, 3 or 4), so small targets grow around
        // the same centre. Example: bounds [0,0,20,10] at size 2 become 40×40 around (10,5);
        // stylus at relative (25,20) gives dx 15 and dy 15, both within 20, so it hits with
        // distance 30.
        int w = bounds[id][2] - bounds[id][0];
        int h = bounds[id][3] - bounds[id][1];
        int xc = bounds[id][0] + (w >> 1);
        int yc = bounds[id][1] + (h >> 1);

        int m = 0;
        switch (Game.graphicsSize) {
            case 2:
                m = 40;
                break;
            case 3:
                m = 48;
                break;
            case 4:
                m = 64;
                break;
        }

        if (w < m) {
            w = m;
        }
        if (h < m) {
            h = m;
        }

        int relX = ScreenCanvas.stylusX - (x + calcX0(id, anchor));
        int relY = ScreenCanvas.stylusY - (y + calcY0(id, anchor));

        int dx = Math.abs(xc - relX);
        int dy = Math.abs(yc - relY);

        boolean hit = false;
        if (dx <= (w >> 1) && dy <= (h >> 1)) {
            hit = true;
            int d = dx + dy;
            if (d < clickDistance) {
                clickDistance = d;
                clickId = id;
            }
        }

        return hit;
    }

    /**
     * Unions the layer rectangles of every frame record until the delays consumed reach the tick
     * count. Layers with a null pack sprite still extend the box with their x/y at zero size. If
     * no layer had a known size, including an animation with no frames, all four values become 0
     * instead of the MAX/MIN sentinels.
     */
    public short[] bounds(int id) { // [x0, y0, x1, y1]
        short[] r = new short[4];
        r[1] = r[0] = Short.MAX_VALUE;
        r[3] = r[2] = Short.MIN_VALUE;
        int frameOff = frameOff_count[id + id];
        int framesCount = frameOff_count[id + id + 1];
        int c = 0;
        while (framesCount > 0) {
            int delay = delay_layerOff_count[frameOff++];
            int layersOff = delay_layerOff_count[frameOff++];
            int layersLen = delay_layerOff_count[frameOff++];
            framesCount -= delay;
            while (layersLen-- > 0) {
                int tx = tx_ty_tr_spriteId[layersOff++];
                int ty = tx_ty_tr_spriteId[layersOff++];
                int tr = tx_ty_tr_spriteId[layersOff++];
                int spriteId = tx_ty_tr_spriteId[layersOff++];
                int w = 0, h = 0;
                if (clipXYWH != null) {
                    int p = spriteId << 2;
                    w = clipXYWH[p + 2];
                    h = clipXYWH[p + 3];
                    c++;
                } else if (sprites[spriteId] != null) {
                    w = sprites[spriteId].getWidth();
                    h = sprites[spriteId].getHeight();
                    c++;
                }
                // Transform codes with bit 4 set are quarter turns, so the drawn footprint is h×w.
                if ((tr & 4) != 0) { // swap w/h on 90 degree rotations
                    int t = w;
                    w = h;
                    h = t;
                }
                r[0] = (short)Math.min(r[0], tx);
                r[1] = (short)Math.min(r[1], ty);
                r[2] = (short)Math.max(r[2], tx + w);
                r[3] = (short)Math.max(r[3], ty + h);
            }
        }
        if (c == 0) r[3] = r[2] = r[1] = r[0] = 0; // no sprites
        return r;
    }

    /**
    Get number of animations
    */
    public int animationCount() {
        return frameOff_count.length >> 1;
    }

    /**
    Get number of animation frames
    */
    public int frameCount(int id) {
        // This is the sum of record delays, the value drawFrame uses as its tick modulus, not the
        // number of records.
        return frameOff_count[id + id + 1];
    }

    /**
    Measure animation
    */
    public int w(int id) {
        return bounds[id][2] - bounds[id][0];
    }
    public int h(int id) {
        return bounds[id][3] - bounds[id][1];
    }
    public int x0(int id) {
        return bounds[id][0];
    }
    public int y0(int id) {
        return bounds[id][1];
    }
    public int x1(int id) {
        return bounds[id][2];
    }
    public int y1(int id) {
        return bounds[id][3];
    }

    /**
    Hit-test shapes
    */
    public short[] shape(int id, int n) {
        // Returns null for n past the count; n is not checked for negative values.
        if (n >= shapeOff_count[id + id + 1]) return null;
        return shapes[shapeOff_count[id + id] + n];
    }

    public int shapesCount(int id) {
        return shapeOff_count[id + id + 1];
    }

    /**
    Draw animation with anchor placement
    */
    public boolean drawFrame(Graphics g, int id, int x, int y, int frame, int anchor) {
        // Converts an anchored point into the origin that drawFrame expects by adding the offsets
        // from calcX0/calcY0.
        return drawFrame(g, id, x + calcX0(id, anchor), y + calcY0(id, anchor), frame);
    }

    /**
     * Returns the offset that puts the chosen anchor edge of the bounds at x; left wins over
     * right, and right over centre. For centre it returns minus half the width: bounds x0 = -4, x1
     * = 12 give -(16) >> 1 = -8.
     */
    public int calcX0(int id, int anchor) {
        int dx = 0;
        if ((anchor & 4) != 0) { // left
            dx = -bounds[id][0];
        } else if ((anchor & 8) != 0) { // right
            dx = -bounds[id][2];
        } else if ((anchor & 1) != 0) { // horizontal center
            dx = -(bounds[id][2] - bounds[id][0]) >> 1;
        }
        return dx;
    }

    public int calcY0(int id, int anchor) {
        int dy = 0;
        if ((anchor & 0x10) != 0) { // top
            dy = -bounds[id][1];
        } else if ((anchor & 0x20) != 0) { // bottom
            dy = -bounds[id][3];
        } else if ((anchor & 2) != 0) { // vertical center
            dy = -(bounds[id][3] - bounds[id][1]) >> 1;
        }
        return dy;
    }

    /**
     * A single static slot: a second storeClip before restoreClip overwrites the first saved clip.
     */
    public static void storeClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipW = g.getClipWidth();
        clipH = g.getClipHeight();
    }

    public static void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Draws whole copies while they fit, then one clipped copy for the remainder. Example: w = 50
     * and a width of 20 draw at 0 and 20, then at 40 clipped to 10 pixels. When w is an exact
     * multiple, the last clip has width 0 and draws nothing.
     */
    public void fillH(Graphics g, int id, int x, int y, int w) {
        int aw = w(id);
        if (aw <= 0) return;
        int x1;
        for (x1 = 0; x1 <= w - aw; x1 += aw) {
            drawFrame(g, id, x + x1, y, 0, 20);
        }
        storeClip(g);
        // clipRect intersects with the current clip, and the 4096-tall strip from y = 0 leaves the
        // vertical limit to the existing clip.
        g.clipRect(x + x1, 0, w - x1, 4096);
        drawFrame(g, id, x + x1, y, 0, 20);
        restoreClip(g);
    }

    public void fillV(Graphics g, int id, int x, int y, int h) {
        int ah = h(id);
        if (ah <= 0) return;
        int y1;
        for (y1 = 0; y1 <= h - ah; y1 += ah) {
            drawFrame(g, id, x, y + y1, 0, 20);
        }
        storeClip(g);
        g.clipRect(0, y + y1, 4096, h - y1);
        drawFrame(g, id, x, y + y1, 0, 20);
        restoreClip(g);
    }

    public void fill(Graphics g, int id, int x, int y, int w, int h) {
        int aw = w(id);
        int ah = h(id);
        if (aw <= 0 || ah <= 0) return;
        storeClip(g);
        // setClip replaces the caller's clip rather than intersecting it; the tiles round up, so
        // edge tiles are cut by this clip.
        g.setClip(x, y, w, h);
        for (int x1 = 0; x1 < w; x1 += aw) {
            for (int y1 = 0; y1 < h; y1 += ah) {
                drawFrame(g, id, x + x1, y + y1, 0, 20);
            }
        }
        restoreClip(g);
    }

    /**
     * Reads a short count and then that many shorts; a count of zero or less yields null rather
     * than an empty array.
     */
    private short[] loadArray(DataInputStream in) throws IOException {
        short[] arr;
        int i = in.readShort();
        if (i <= 0) {
            arr = null;
        } else {
            arr = new short[i];
            for (i = 0; i < arr.length; i++) {
                arr[i] = in.readShort();
            }
        }
        return arr;
    }

    /**
     * Each row is read with loadArray, so individual rows can be null.
     */
    private short[][] load2dArray(DataInputStream in) throws IOException {
        short[][] arr;
        int i = in.readShort();
        if (i <= 0) {
            arr = null;
        } else {
            arr = new short[i][];
            for (i = 0; i < arr.length; i++) {
                arr[i] = loadArray(in);
            }
        }
        return arr;
    }

    /**
     * Tries name.png without colour transform first, then name.jpg.
     */
    public static Image loadImage(String name) {
        Image r = loadPng(name + ".png", null);
        if (r == null) {
            r = loadJpeg(name + ".jpg");
        }
        return r;
    }

    public static Image loadPng(String name, ColorTransform ct) {
        Image i;
        InputStream s = null;
        DataInputStream in = null;
        try {
            s = Platform.getResourceAsStream(name);
            in = new DataInputStream(s);
            // The whole resource is read into memory so the palette can be patched before
            // decoding; PngReader is tried before the platform decoder, and any exception yields
            // null.
            byte[] t = Utils.dataRead(in);

            t = transformPngPalette(t, ct);

            i = PngReader.createImage(t);
            if (i == null) {
                i = Image.createImage(t, 0, t.length);
            }
        } catch (Exception e) {
            i = null;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
            try {
                s.close();
            } catch (Exception e) {
            }
        }

        return i;
    }

    public static Image loadJpeg(String name) {
        Image image = null;
        try {
            image = Image.createImage(name);
        } catch (IOException e) {
        }
        return image;
    }

    /**
     * Sprite i is looked up as "" + i in the pack, or as the file packName + i (for example
     * "hero3.png", then "hero3.jpg"). preferPng decides whether the single file or the pack is
     * tried first. An exception stops the loop, leaving the remaining entries null.
     */
    private static void loadPack(Image[] sprites, String packName, ColorTransform ct, boolean preferPng) {
        InputStream s = null;
        DataInputStream in = null;
        try {
            s = Platform.getResourceAsStream(packName + ".pak");
            in = new DataInputStream(s);
            ImagePack pack = new ImagePack(in, ct);
            for (int i = 0; i < sprites.length; i++) {
                if (preferPng) {
                    if (sprites[i] == null) sprites[i] = loadImage(packName + i);
                }
                if (pack != null) {
                    if (sprites[i] == null) sprites[i] = pack.getImage("" + i);
                }
                if (!preferPng) {
                    if (sprites[i] == null) sprites[i] = loadImage(packName + i);
                }
                if (sprites[i] == null) {
                    Game.log(packName + " sprite " + i + " not found");
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
            try {
                s.close();
            } catch (Exception e) {
            }
        }
    }

    /////////////////////// local on-the-fly transforms

    private void localTransform() {
        int spriteN = sprites.length;
        Hashtable map = new Hashtable();
        Vector transformed = new Vector();
        for (int p = 0; p < tx_ty_tr_spriteId.length; p += 4) {
            int tr = tx_ty_tr_spriteId[p + 2];
            if (tr == 0) continue;
            int spriteId = tx_ty_tr_spriteId[p + 3];
            Integer key = new Integer(tr * 65536 + spriteId);
            Integer transformedId = (Integer)map.get(key);
            if (transformedId == null) {
                transformedId = new Integer(spriteN);
                transformed.addElement(localTransform(sprites[spriteId], tr));
                map.put(key, transformedId);
                spriteN++;
            }
            tx_ty_tr_spriteId[p + 2] = 0;
            tx_ty_tr_spriteId[p + 3] = (short)transformedId.intValue();
        }
        Image[] sprites2 = new Image[transformed.size()];
        transformed.copyInto(sprites2);
        sprites = concat(sprites, sprites2);
    }

    private static Image[] concat(Image[] a1, Image[] a2) {
        if (a1 == null) {
            return a2;
        } else if (a2 == null) {
            return a1;
        } else {
            Image[] r = new Image[a1.length + a2.length];
            System.arraycopy(a1, 0, r, 0, a1.length);
            System.arraycopy(a2, 0, r, a1.length, a2.length);
            return r;
        }
    }

    /**
     * Remaps pixels by walking each source row into the target with a start point and a step td.
     * Codes 1–3 keep rows as rows (1 flips vertically, 2 reverses each row, 3 does both). Codes
     * 4–7 write source rows as target columns, with the width and height swapped.
     */
    public static Image localTransform(Image i, int transform) {
        if (transform == 0) return i;
        int w = i.getWidth();
        int h = i.getHeight();
        int[] buf = new int[w * h];
        i.getRGB(buf, 0, w, 0, 0, w, h);
        int th, tw;
        if ((transform & 4) != 0) {
            th = w;
            tw = h;
        } else {
            th = h;
            tw = w;
        }
        int[] buf2 = new int[buf.length];
        int sp = 0;
        for (int sy = 0; sy < h; sy++) {
            int tx = 0, ty = 0, td = 0;
            switch (transform) {
            case 1:
                tx = 0;
                ty = th - sy - 1;
                td = 1;
                break;
            case 2:
                tx = tw - 1;
                ty = sy;
                td = -1;
                break;
            case 3:
                tx = tw - 1;
                ty = th - sy - 1;
                td = -1;
                break;
            case 4:
                tx = sy;
                ty = 0;
                td = tw;
                break;
            case 5:
                tx = tw - sy - 1;
                ty = 0;
                td = tw;
                break;
            case 6:
                tx = sy;
                ty = th - 1;
                td = -tw;
                break;
            case 7:
                tx = tw - sy - 1;
                ty = th - 1;
                td = -tw;
                break;
            }

            // Example for code 4 with a 3-wide, 2-tall source: tw = 2, and source row 1 starts at
            // target (1, 0) and steps by 2, filling column 1 downward.
            int tp = ty * tw + tx;
            for (int sx = 0; sx < w; sx++) {
                buf2[tp] = buf[sp++];
                tp += td;
            }
        }
        i = Image.createRGBImage(buf2, tw, th, true);
        return i;
    }

    /////////////////////// pre-transformed images
    private Image shifted[][][];
    private int nx, ny;

    public static Animation loadSP(String packName, ColorTransform ct, int stepsx, int stepsy, int subScale) {
        // Unlike load, the result is cached even when loading failed; shifted then stays null and
        // drawFrameSP returns false.
        String key = packName + ":" + ct + ":" + stepsx + ":" + stepsy + ":" + subScale;
        Animation a = (Animation)MemCache.get(key);
        if (a != null) return a;
        Animation a2 = new Animation();
        a2.realLoadSP(packName, ct, stepsx, stepsy, subScale);
        MemCache.put(key, a2);
        return a2;
    }

    /**
     * Clamps atlas clip sizes to the size of the phase (0,0) atlas, which is smaller than the
     * source when subScale downscaled it.
     */
    private void fixClipping() {
        if (clipXYWH == null) return;
        for (int p = 0; p < clipXYWH.length; p += 4) {
            if (shifted[0][0][0] == null) continue;
            int w = shifted[0][0][0].getWidth();
            int h = shifted[0][0][0].getHeight();
            if (clipXYWH[p + 2] > w) clipXYWH[p + 2] = (short)w;
            if (clipXYWH[p + 3] > h) clipXYWH[p + 3] = (short)h;
        }
    }

    private void realLoadSP(String packName, ColorTransform ct, int stepsx, int stepsy, int subScale) {
        if (!realLoad(packName, ct, false)) return;
        nx = stepsx;
        ny = stepsy;
        Image[] original = sprites;
        shifted = new Image[nx][][];
        for(int x = 0; x < nx; x++) {
            shifted[x] = new Image[ny][];
            for(int y = 0; y < ny; y++) {
                shifted[x][y] = new Image[original.length];
                // Shifts are in 1/256 pixel: with stepsx = 4, the phases are 0, 64, 128 and 192.
                int shiftx = x * 256 / stepsx;
                int shifty = y * 256 / stepsy;
                for(int i = 0; i < original.length; i++) {
                    // With subScale, phase x is a whole-pixel shift at full size before averaging
                    // subScale×subScale blocks, so phases become fractions of a reduced pixel.
                    if (subScale != 0) {
                        shifted[x][y][i] = shiftRightDownScale(original[i], x, y, subScale, subScale);
                    } else {
                        shifted[x][y][i] = subpixelShiftRightDown(original[i], shiftx, shifty);
                    }
                }
            }
        }
        fixClipping();
    }

    /**
     * x and y are fixed-point in 1/16 pixel. Example: x = 37 and nx = 4 give fx = 5, phase 4*5 >>
     * 4 = 1, drawn at pixel 2. The instance's sprites field stays set to that phase afterwards.
     */
    public boolean drawFrameSP(Graphics g, int id, int x, int y, int frame) {
        if (shifted == null) return false; // the pack did not load
        int fx = x & 15;
        int fy = y & 15;
        int phaseX = nx * fx >> 4;
        int phaseY = ny * fy >> 4;
        sprites = shifted[phaseX][phaseY];
        return drawFrame(g, id, x >> 4, y >> 4, frame);
    }

    private static Image subpixelShiftRightDown(Image i, int shiftX, int shiftY) {
        if (shiftX != 0 || shiftY != 0) {
            int w = i.getWidth();
            int h = i.getHeight();
            int[] t = new int[w * h];
            i.getRGB(t, 0, w, 0, 0, w, h);
            subpixelShiftRightDown(t, t, w, h, shiftX, shiftY);
            i = Image.createRGBImage(t, w, h, true);
        }
        return i;
    }

    /**
     * Works in place: it runs from the bottom-right toward the top-left, so the up and left
     * neighbours it reads are still original values. Row 0 and column 0 are left unchanged.
     * Example: shiftX = 64 and shiftY = 0 give weights 0, 0, 64 and 192, so each pixel becomes ¼
     * its left neighbour plus ¾ itself.
     */
    private static void subpixelShiftRightDown(int[] in, int[] out, int w, int h, int shiftX, int shiftY) {
        int q1 = (shiftX * shiftY) >> 8;
        int q2 = ((256 - shiftX) * shiftY) >> 8;
        int q3 = (shiftX * (256 - shiftY)) >> 8;
        int q4 = ((256 - shiftX) * (256 - shiftY)) >> 8;
        for(int y = h - 1; y > 0; y--) {
            for(int x = w - 1; x > 0; x--) {
                int off = y * w + x;
                int p1 = in[off - w - 1];
                int p2 = in[off - w];
                int p3 = in[off - 1];
                int p4 = in[off];
                int a1 = (p1 >>> 24) & 255;
                int a2 = (p2 >>> 24) & 255;
                int a3 = (p3 >>> 24) & 255;
                int a4 = (p4 >>> 24) & 255;
                int r1 = (p1 >>> 16) & 255;
                int r2 = (p2 >>> 16) & 255;
                int r3 = (p3 >>> 16) & 255;
                int r4 = (p4 >>> 16) & 255;
                int g1 = (p1 >>> 8) & 255;
                int g2 = (p2 >>> 8) & 255;
                int g3 = (p3 >>> 8) & 255;
                int g4 = (p4 >>> 8) & 255;
                int b1 = p1 & 255;
                int b2 = p2 & 255;
                int b3 = p3 & 255;
                int b4 = p4 & 255;
                a1 = (a1 * q1 + a2 * q2 + a3 * q3 + a4 * q4) >> 8;
                r1 = (r1 * q1 + r2 * q2 + r3 * q3 + r4 * q4) >> 8;
                g1 = (g1 * q1 + g2 * q2 + g3 * q3 + g4 * q4) >> 8;
                b1 = (b1 * q1 + b2 * q2 + b3 * q3 + b4 * q4) >> 8;
                out[off] = (a1 << 24) | (r1 << 16) | (g1 << 8) | b1;
            }
        }
    }

    /**
     * t1 starts zeroed, so pixels shifted past the right or bottom edge are dropped and the
     * vacated band stays transparent. Only the larger of the two scales is used on both axes.
     */
    private static Image shiftRightDownScale(Image i, int shiftX, int shiftY, int scaleX, int scaleY) {
        int w = i.getWidth();
        int h = i.getHeight();
        int[] t = new int[w * h];
        i.getRGB(t, 0, w, 0, 0, w, h);
        int[] t1 = new int[w * h];
        int scale = Math.max(scaleX, scaleY);
        shift(t, t1, w, h, shiftX, shiftY);
        downscale(t1, t1, w, h, scale, scale);
        w /= scale;
        h /= scale;
        i = Image.createRGBImage(t1, w, h, true);
        return i;
    }

    private static void shift(int[] in, int[] out, int w, int h, int shiftX, int shiftY) {
        for(int y = 0; y < h; y++) {
            int y1 = y + shiftY;
            if (y1 < 0 || y1 >= h) continue;
            for(int x = 0; x < w; x++) {
                int x1 = x + shiftX;
                if (x1 < 0 || x1 >= w) continue;
                out[y1 * w + x1] = in[y * w + x];
            }
        }
    }

    /**
     * Safe in place, because each block's output index y1*w1 + x1 never passes the input indices
     * still to be read. Out-of-range reads count as transparent black. Example: 2×2 averages four
     * pixels per channel and divides by 4.
     */
    private static void downscale(int[] in, int[] out, int w, int h, int nx, int ny) {
        int div = nx * ny;
        for(int y = 0; y < h; y += ny) {
            for(int x = 0; x < w; x += nx) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int j = 0; j < ny; j++) {
                    for (int i = 0; i < nx; i++) {
                        int off = (y + j) * w + (x + i);
                        int c = 0;
                        if (off >= 0 && off < in.length) {
                            c = in[off];
                        }
                        a += (c >>> 24) & 255;
                        r += (c >>> 16) & 255;
                        g += (c >>> 8) & 255;
                        b += c & 255;
                    }
                }
                a /= div;
                r /= div;
                g /= div;
                b /= div;
                int x1 = x / nx;
                int y1 = y / ny;
                int w1 = w / nx;
                out[y1 * w1 + x1] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
    }

    /**
     * Walks the PNG chunks (length, type, data, CRC, so the next chunk starts at p + length + 12)
     * to find the palette and transparency chunks. A stream without the standard 8-byte signature
     * returns null. Images without a palette come back unchanged.
     */
    private static byte[] transformPngPalette(byte[] png, ColorTransform ct) {
        if (ct == null) return png;
        if (getInt(png, 0) != 0x89504e47) {
            return null;
        }
        if (getInt(png, 4) != 0x0d0a1a0a) {
            return null;
        }

        int plteOff = 0;
        int trnsOff = 0;
        for(int p = 8; p < png.length;) {
            int length = getInt(png, p + 0);
            int chunkType = getInt(png, p + 4);
            if (chunkType == 0x504c5445) plteOff = p;
            if (chunkType == 0x74524e53) trnsOff = p;
            p += length + 12;
        }
        if (plteOff != 0) {
            int plteSize = getInt(png, plteOff);
            int colors = plteSize / 3;
            int oldTrnsSize = trnsOff == 0 ? 0 : getInt(png, trnsOff);
            // ct.rgba gets the palette position and colour count plus the old transparency data
            // position and size; a non-null result becomes the new transparency chunk data.
            byte[] newTrns = ct.rgba(png, plteOff + 8, colors, trnsOff + 8, oldTrnsSize);

            int crc;

            // The CRC is recomputed after ct.rgba so it covers the type plus whatever palette
            // bytes are there now.
            crc = ImagePack.calculateCRC32(png, plteOff + 4, plteSize + 4);
            setInt(png, plteOff + 8 + plteSize, crc);

            if (newTrns != null) {
                // A new tRNS goes right after PLTE. With PLTE at 33 and size 48, it starts at 93.
                // Setting oldTrnsSize to -12 makes binSpace insert without removing anything.
                if (trnsOff == 0) { //create room for missing trns chunk
                    trnsOff = plteOff + plteSize + 8 + 4;
                    oldTrnsSize = -12;
                }
                // The old tRNS chunk (oldTrnsSize+12 bytes) is replaced by space for the new one.
                png = binSpace(png, trnsOff, oldTrnsSize + 12, newTrns.length + 12);
                System.arraycopy(newTrns, 0, png, trnsOff + 8, newTrns.length);

                int trnsSize = newTrns.length;
                setInt(png, trnsOff, trnsSize);
                setInt(png, trnsOff + 4, 0x74524e53);

                crc = ImagePack.calculateCRC32(png, trnsOff + 4, trnsSize + 4);
                setInt(png, trnsOff + trnsSize + 8, crc);
            }
        }

        return png;
    }

    /**
     * Big-endian, as PNG stores its lengths, types and CRCs.
     */
    private static int getInt(byte[] t, int off) {
        return (((t[off + 0] & 0xff) << 24) |
            ((t[off + 1] & 0xff) << 16) |
            ((t[off + 2] & 0xff) << 8) |
            ((t[off + 3] & 0xff) << 0));
    }

    private static void setInt(byte[] t, int off, int v) {
        t[off + 0] = (byte)(v >>> 24);
        t[off + 1] = (byte)(v >>> 16);
        t[off + 2] = (byte)(v >>> 8);
        t[off + 3] = (byte)v;
    }

    /**
     * Replaces len bytes at off with newLen zeroed bytes. Example: length 100, off 40, len 10,
     * newLen 20 gives length 110, with bytes 40–59 zero and old bytes 50–99 moved to 60–109.
     */
    private static byte[] binSpace(byte[] bb, int off, int len, int newLen) {
        if (len == newLen) return bb;
        byte[] r = new byte[bb.length + newLen - len];
        System.arraycopy(bb, 0, r, 0, off);
        int p = off + len;
        System.arraycopy(bb, p, r, off + newLen, bb.length - p);
        return r;
    }

    /**
     * Returns a value from Ugc.getRandomDelay, negated when propertyName is absent from hash, and
     * records the result in hash. Otherwise it hex-decodes the stored value with xorParam and
     * compares it with a constant. If they differ, it compares the application property named by
     * Ugc.str_b8JarURL against '$'-separated entries, and counts positions where that property's
     * name and value share no bits.
     */
    static int qVerifyURL(MIDlet midlet, Hashtable hash, String propertyName, int xorParam)
	{
		int iRet  = Ugc.getRandomDelay();
		String strPropertyValue = (String) hash.get(propertyName);
		if(strPropertyValue == null)
		{
			iRet = -iRet; 
			hash.put(new String(Ugc.str_b8JarURL), iRet + "");
		} else
		{
        	try {
        		String strProp = new String(Ugc.str_b8JarURL);
				String strURL = midlet.getAppProperty(strProp);
				String strURLEtalon = new String(ImagePack.hexToBytes(strPropertyValue, xorParam, false));

				boolean isCorrect = strURLEtalon.equals(new String(Ugc.str_bbFileSlash));

				int countDiff = 0;
				if(isCorrect == false)
				{
					// After the prefixes are stripped, only the first '/'-separated segment is
					// searched for each '$'-separated entry.
					if(strURL.startsWith(new String(Ugc.str_httpSlash)) && strURL.startsWith(new String(Ugc.str_httpSlash)))
					{
						if(strURL.startsWith(new String(Ugc.str_httpSlash)))
							strURL = strURL.substring(Ugc.str_httpSlash.length);
						if(strURL.startsWith(new String(Ugc.str_httpsSlash)))
							strURL = strURL.substring(Ugc.str_httpsSlash.length);
						
						String [] urlArray = Utils.split(strURL, '/');
						String [] strURLEtalonArray = Utils.split(strURLEtalon, '$');
						for(int i = 0; i < strURLEtalonArray.length; i++)
							if(urlArray[0].indexOf(strURLEtalonArray[i]) >= 0)
							{
								isCorrect = true;
								break;
							}
					}
					


					byte [] tmp = new byte[strURL.length()];
					for(int i = 0, ii = 0; i < tmp.length; i++, ii++)
					{
						if(ii >= strProp.length())
							ii = 0;
						tmp[i] = (byte) (strProp.charAt(ii) & strURL.charAt(i));
						if(tmp[i] == 0) countDiff++;
					}
					
					// The adjusted value is stored under the property name even when no entry
					// matched; any exception, such as a missing property, leaves the earlier
					// return value and stores nothing.
					if(isCorrect) iRet = -(strProp.length() * countDiff)  - iRet;
					hash.put(strProp, iRet + "");
				}
            	
            } catch (Exception ex){}
        }
		return iRet;
	}
}
