/*
 * Holds animation frames loaded per package and draws them: loadPackage fills frameData with
 * packed layer ints and spriteSheets with that package's images, and drawFrame and the bounds
 * methods decode those ints to place sprites. An animation index carries the package in its bits
 * above 10 and the clip in its low 10 bits. Package 0 must be loaded first, since it creates the
 * tables and higher indexes copy them to grow. The bounds methods share one scratch array, so a
 * result must be read before the next call.
 */
package com.jalrorel.game.musaicbox;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

public final class AnimationData
{
    /**
     * Indexed [package][clip][frame][layer]; each int is one packed sprite layer.
     */
    public static int frameData[][][][];
    /**
     * Per package, the images read from its .pak file; the sprite field of a layer indexes into
     * this.
     */
    public static ImageDecoder spriteSheets[][];
    /**
     * Number of package slots in the tables; slots never loaded stay null.
     */
    public static int packageCount;
    private static byte frameIds[][][];
    /**
     * Shared result of computeBounds as (x, y, width, height), overwritten by every call.
     */
    private static int scratchBounds[] = new int[4];

    /**
     * Counts the entries that frameIndex selects for this clip.
     */
    public static int getAnimFrameCount(int animIndex)
    {
        // Example: animIndex 2053 is package 2 (2053 >> 10) and clip 5 (2053 & 0x3ff).
        return frameData[animIndex >> 10][animIndex & 0x3ff].length;
    }

    public static int getBoundsWidth(int animIndex, int frameIndex)
    {
        // Only the width entry is taken, right after the call and before another call can
        // overwrite the shared array.
        return computeBounds(animIndex, frameIndex)[2];
    }

    // Each layer is packed as: sprite (9 bits) | x (10 bits) | y (10 bits) | transform (3 bits).
    public static void drawFrame(Canvas canvas, int x, int y, int animIndex, int frameIndex)
    {
        int pkg = animIndex >> 10;
        ImageDecoder atlas[] = spriteSheets[pkg];
        int tiles[] = frameData[pkg][animIndex & 0x3ff][frameIndex];
        for (int k = 0; k < tiles.length; k++)
        {
            int packed = tiles[k];
            int sprite = (packed >> 23) & 0x1ff;
            int tx = (packed >> 13) & 0x3ff;
            // Raw offsets above 512 count as negative: 1020 becomes -3 and 513 becomes -510, while
            // 512 and below stay as they are.
            if (tx > 512)
            {
                tx =  -(1023 - tx);
            }
            int ty = (packed >> 3) & 0x3ff;
            if (ty > 512)
            {
                ty =  -(1023 - ty);
            }
            // Transform 0 draws the image plainly; codes 1 to 7 are passed to drawRegion as the
            // mode, over the whole image.
            int mode = 0;
            switch (packed & 7)
            {
            case 1:
                mode = 1;
                break;

            case 2:
                mode = 2;
                break;

            case 3:
                mode = 3;
                break;

            case 4:
                mode = 4;
                break;

            case 5:
                mode = 5;
                break;

            case 6:
                mode = 6;
                break;

            case 7:
                mode = 7;
                break;
            }
            if (mode != 0)
            {
                canvas.drawRegion(atlas[sprite], 0, 0, atlas[sprite].getWidth(), atlas[sprite].getHeight(), mode, x + tx, y + ty, 20);
            }
            else
            {
                canvas.drawImage(atlas[sprite], x + tx, y + ty, 20);
            }
        }

    }

    /**
     * Reads basePath+index+".dat" for the frame tables, then ".pak" for the sprite images. Index 0
     * recreates the tables with room for one package, and a higher index grows them. Layout: a
     * short count of animations. Per animation, an unsigned byte frame count. Per frame, a signed
     * id byte, an unsigned layer count and that many ints.
     */
    public static void loadPackage(String basePath, int index)
    {
        String dataPath = basePath + index + ".dat";
        try
        {
            DataInputStream stream = new DataInputStream(ResourceLoader.openStream(dataPath));
            // Index 0 discards every package loaded earlier and starts the tables with a single
            // slot.
            if (index == 0)
            {
                packageCount = 1;
                frameData = new int[packageCount][][][];
                frameIds = new byte[packageCount][][];
                spriteSheets = new ImageDecoder[packageCount][];
            }
            // The count is read as a signed short.
            int animCount = stream.readShort();
            int anims[][][] = new int[animCount][][];
            byte ids[][] = new byte[animCount][];
            for (int anim = 0; anim < animCount; anim++)
            {
                int frameCount = stream.readByte() & 0xff;
                anims[anim] = new int[frameCount][];
                ids[anim] = new byte[frameCount];
                for (int frame = 0; frame < frameCount; frame++)
                {
                    ids[anim][frame] = stream.readByte();
                    int layerCount = stream.readByte() & 0xff;
                    anims[anim][frame] = new int[layerCount];
                    for (int layer = 0; layer < layerCount; layer++)
                    {
                        // A failed read of one layer is printed and leaves that int 0; reading
                        // goes on with the next layer.
                        try
                        {
                            anims[anim][frame][layer] = stream.readInt();
                        }
                        catch (Exception e)
                        {
                            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!!!!!!!");
                            System.out.println("packageId: " + index + "; anim: " + anim + "/" + animCount + "; frame: " + frame + "/" + frameCount + "; layer: " + layer + "/" + layerCount);
                            e.printStackTrace();
                        }
                    }

                }

            }

            stream.close();
            stream = new DataInputStream(ResourceLoader.openStream(basePath + index + ".pak"));
            PakFile loadedPak = new PakFile(stream);
            // Arrays.copyOf pads with null, so loading package 3 after package 0 leaves slots 1
            // and 2 null; this copy needs the tables made by index 0.
            if (index >= packageCount)
            {
                packageCount = index + 1;
                frameData = Arrays.copyOf(frameData, packageCount);
                frameIds = Arrays.copyOf(frameIds, packageCount);
                spriteSheets = Arrays.copyOf(spriteSheets, packageCount);
            }
            // The tables are filled only after both files were read, so an IOException on either
            // file sets nothing for this index.
            frameData[index] = anims;
            frameIds[index] = ids;
            spriteSheets[index] = loadedPak.images;
            // The images array now belongs to spriteSheets; the PakFile drops its reference.
            loadedPak.images = null;
            stream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static int getBoundsHeight(int animIndex, int frameIndex)
    {
        return computeBounds(animIndex, frameIndex)[3];
    }

    private static int[] computeBounds(int animIndex, int frameIndex)
    {
        int pkg = animIndex >> 10;
        int clip = animIndex & 0x3ff;
        // The chained assignment zeroes the scratch array and sets baseX to 0; an out-of-range
        // package, clip or frame returns these zeros.
        int baseX = scratchBounds[0] = scratchBounds[1] = scratchBounds[2] = scratchBounds[3] = 0;
        if (pkg < 0 || pkg >= frameData.length)
        {
            return scratchBounds;
        }
        ImageDecoder atlas[] = spriteSheets[pkg];
        if (clip < 0 || clip >= frameData[pkg].length)
        {
            return scratchBounds;
        }
        if (frameIndex < 0 || frameIndex >= frameData[pkg][clip].length)
        {
            return scratchBounds;
        }
        int tiles[] = frameData[pkg][clip][frameIndex];
        int count = tiles.length;
        // Extremes start at plus or minus 9999 so the first layer sets them; a frame with no
        // layers keeps them, giving a width and height of -19998.
        int xmin = baseX + 9999;
        int xmax = baseX + -9999;
        int ymin = baseX + 9999;
        int ymax = baseX + -9999;
        for (int k = 0; k < count; k++)
        {
            int packed = tiles[k];
            int sprite = (packed >> 23) & 0x1ff;
            // Decoded as drawFrame does: raw values above 512 become negative.
            int tx = (packed >> 13) & 0x3ff;
            tx = tx > 512 ? -(1023 - tx) : tx;
            int ty = (packed >> 3) & 0x3ff;
            ty = ty > 512 ? -(1023 - ty) : ty;
            int transform = packed & 7;
            int w = atlas[sprite].getWidth();
            int h = atlas[sprite].getHeight();
            // rotating transforms swap width and height
            if (transform == 5 || transform == 7 || transform == 6 || transform == 4)
            {
                int tmp = w;
                w = h;
                h = tmp;
            }
            // The box grows to cover each layer's rectangle from its offset to offset plus its
            // (possibly swapped) size. Example: layers at (-3, 0) sized 10x4 and at (5, 2) sized
            // 8x8 give x -3, y 0, width 16, height 10.
            if (tx < xmin)
            {
                xmin = tx;
            }
            if (ty < ymin)
            {
                ymin = ty;
            }
            if (tx + w > xmax)
            {
                xmax = tx + w;
            }
            if (ty + h > ymax)
            {
                ymax = ty + h;
            }
        }

        scratchBounds[0] = xmin;
        scratchBounds[1] = ymin;
        scratchBounds[2] = xmax - xmin;
        scratchBounds[3] = ymax - ymin;
        return scratchBounds;
    }
}
