package com.jalrorel.game.musaicbox;

import java.io.IOException;

/**
 * this class for images .<br>
 * <br>
 */
public class GameImage {

    /** Placeholder image that is used when there was an error loading an image */
    private static GameImage NO_IMAGE = GameImage.load("no_image");
    /** The bitmap that holds this image's data */
    protected ImageDecoder image = null;

    /**
     * Returns {@link #NO_IMAGE}
     */
    public static GameImage getPlaceholder() {
        // NO_IMAGE is assigned by the static initializer's own load call, so if "no_image" fails
        // to load, this returns null.
        return NO_IMAGE;
    }

    /**
     * Create a {@link GameImage} with a width of w and height of h filled with the pixel color data found in
     * rgb.
     */
    public static GameImage fromPixels(int w, int h, int[] rgb) {
        GameImage image = new GameImage();
        image.image = ImageDecoder.fromRgb(rgb, w, h, true);
        return image;
    }

    /**
     * Loads the image found at /yourcraft/images/name.png<br>
     * <br>
     * If the image could not be loaded, the method returns the placeholder image.<br>
     * <br>
     */
    public static GameImage load(String name) {
        // The name is given without an extension, and ".png" is appended. Only IOException falls
        // back to the placeholder; other exceptions propagate.
        String resPath = "/yourcraft/images/" + name;

        GameImage result;

        // Try to open the file
        try {
            result = new GameImage();
            result.image = ImageDecoder.fromResource(resPath + ".png");
        } catch (IOException e) {
            FeedbackDialog.logger.log("GImage: \"" + resPath + "\" not found");
            result = getPlaceholder();
        }

        return result;
    }

    public void draw(Canvas g, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    /**
     * Get ARGB pixel data from the image
     */
    public final int[] getPixels(int x, int y, int w, int h) {
        // -1 for w or h means the full image width or height.
        if (w == -1) {
            w = this.getWidth();
        }

        if (h == -1) {
            h = this.getHeight();
        }

        // Create pixel array of size w * h
        int[] rgb = new int[w * h];
        // Collect pixel data
        image.getRGB(rgb, 0, w, x, y, w, h);

        return rgb;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
