/*
 * Holds a packed 1-bit image whose pixel buffer is allocated once, sized rows times the row
 * stride.
 */
package com.solvalio.android.codec.image;

/**
 * A 1-bit image: rows of (columns + 7) / 8 bytes in pixels.
 */
public class BitmapInfo {
    private final int columns;
    private final int rows;
    public byte[] pixels;

    public BitmapInfo(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        pixels = new byte[rows * getRowBytes()];
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public int getRowBytes() {
        // Rounds up to whole bytes: 10 columns take (10 + 7) / 8 = 2 bytes.
        return (columns + 7) / 8;
    }
}
