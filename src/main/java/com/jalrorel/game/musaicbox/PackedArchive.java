/*
 * Opens a ZIP archive whose path is the first element of a String array passed in as a plain
 * Object. getComponent hands out parts by token: 13 builds an ArchiveReader over this archive and
 * 2 returns the array's second element. resolveSource stores the reader's header text in
 * sharedSlots[1]; on both of its branches it returns Screen.getInstance().
 */
package com.jalrorel.game.musaicbox;

import java.io.IOException;
import java.util.zip.ZipFile;

public final class PackedArchive extends ZipFile {

    /**
     * The array's runtime type is String[], so storing anything but a String or null into a slot
     * throws ArrayStoreException.
     */
    public static Object[] sharedSlots = new String[3];
    public Object source = null;
    private ArchiveReader reader;

    /**
     * The argument must be a String array with the path at index 0; any other type fails the cast
     * with ClassCastException.
     */
    public PackedArchive(Object o) throws IOException {
        super(((String[]) o)[0]);
        this.source = o;
        reader = (ArchiveReader) getComponent((byte) 13);
    }

    public final Screen resolveSource() {
        Screen result = Screen.getInstance();

        sharedSlots[1] = "" + reader.readHeader();

        if (sharedSlots[1] != null && !((String) getComponent((byte) 2)).startsWith((String) sharedSlots[1])) {
            result = Screen.getInstance();
        }

        return result;
    }

    /**
     * Tokens other than 13 and 2 yield null.
     */
    protected final Object getComponent(byte token) {
        Object result = null;

        switch (token) {
            case 13:
                result = new ArchiveReader(this);
                break;

            case 2:
                result = ((String[]) source)[1];
                break;
        }

        return result;
    }
}
