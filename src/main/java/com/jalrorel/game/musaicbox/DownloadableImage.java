package com.jalrorel.game.musaicbox;

import java.util.Calendar;

/**
 * Image whose pixels arrive by download. State 0 draws nothing and reports 0x0, state 1 animates
 * at the given size, and state 2 draws the downloaded image.
 */
public final class DownloadableImage extends GameImage implements DownloadListener {

    /** Progress animation */
    protected static Animation animFrames = Animation.create(7, 0);
    /** Time of latest frame request, used for animating */
    protected long lastFrameTime = 0L;
    /** Image name */
    protected String name;
    /** URL for downloading this image */
    protected String url;
    /** Image width to be used while image is loading/unavailable */
    protected int width;
    /** Image height to be used while image is loading/unavailable */
    protected int height;
    private int state;

    /**
     * Constructs an image that shows a progress animation until its data arrives.
     * 
     * @param name the image name.
     * @param url the image URL.
     * @param width image width to be used while image is loading.
     * @param height image height to be used while image is loading.
     */
    private DownloadableImage(String name, String url, int width, int height) {
        this.name = name;
        this.url = url;
        this.width = width;
        this.height = height;
        // A null or empty name leaves state 0, so nothing is drawn until a download succeeds.
        state = 0;
        if (this.name != null && this.name.length() > 0) {
            state = 1;
        }
    }

    /**
     * Creates an image and registers it with the {@link ImageRegistry}.
     * @param name image name
     * @param url image URL
     * @param width image width to be used while image is loading/not available
     * @param height image height to be used while image is loading/not available
     */
    public static DownloadableImage create(String name, String url, int width, int height) {
        DownloadableImage image = new DownloadableImage(name, url, width, height);
        ImageRegistry.register(image);
        return image;
    }

    /**
     * Draws the progress animation; one frame per 100 ms, cycle of 1200 ms
     */
    private void drawAnimated(Canvas g, int x, int y, int anchor) {

        long time = Calendar.getInstance().getTime().getTime();
        // lastFrameTime starts at 0, so the first call jumps to time % 1200. After 1350 ms the
        // cycle restarts and frame 1 is shown.
        long frameTime = time - lastFrameTime;
        if (frameTime >= 1200L) {
            lastFrameTime = time;
            frameTime %= 1200L;
        }

        // The frame index runs from 0 to 11, so the animation needs twelve frames.
        animFrames.drawFrame(g, x, y, (int) (frameTime / 100L));
    }

    @Override
    public final void draw(Canvas g, int x, int y, int anchor) {
        switch (state) {
            case 1:
                drawAnimated(g, x, y, anchor);
                break;

            case 2:
                super.draw(g, x, y, anchor);
                break;
        }
    }

    @Override
    public final void onDownloaded(byte[] data, String reason) {

        // Checks if the download progress was successful
        if (null != data && reason.startsWith("Ok")) {
            FeedbackDialog.logger.log("Img(" + url + ") dl: " + reason);
            try {
                // The image and the state switch to 2 together under this object's lock.
                synchronized (this) {
                    // Create an image object from byte array
                    image = ImageDecoder.fromBytes(data, 0, data.length);
                    state = 2;
                }
            } catch (Exception e) {
                FeedbackDialog.logger.log("DlImg::onDlCmplt: invalid image received (" + url + ", " + name + " " + e.getMessage());
            }
        } else {
            FeedbackDialog.logger.log("Img(" + url + ") dl: failed/" + reason);
        }
    }

    @Override
    public final int getWidth() {
        int result = 0;
        // State 0 reports a width of 0.
        switch (state) {
            case 1:
                result = width;
                break;

            case 2:
                result = super.getWidth();
                break;
        }

        return result;
    }

    @Override
    public final int getHeight() {
        int result = 0;
        // State 0 reports a height of 0.
        switch (state) {
            case 1:
                result = height;
                break;

            case 2:
                result = super.getHeight();
                break;
        }

        return result;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getUrl() {
        return url;
    }
}
