package com.brinono.cgate.cbus.app;

/**
 * A dynamic icon for a label: a bitmap of width by height pixels, one bit per pixel, packed into
 * bytes. The bytes are kept both as values and as the hex text they were read from.
 */
public class DynamicLabel
{
    /** The largest icon the label command accepts: 240 pixels wide, 60 high. */
    private static final int MAX_BYTES = (240 * 0x3c + 7) / 8;

    /** The icon width in pixels. */
    public int width;

    /** The icon height in pixels. */
    public int height;

    /** The packed pixel bytes; only the first (width * height + 7) / 8 are used. */
    public int[] bytes = new int[MAX_BYTES];

    /** The packed pixel bytes as hex text, two characters a byte. */
    public String hexData = "";
}
