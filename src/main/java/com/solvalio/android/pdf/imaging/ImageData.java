package com.solvalio.android.pdf.imaging;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A one-component image as a grey bitmap.
 */
public class ImageData {

    private final Bitmap bitmap;

    private ImageData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * @param data rows of packed samples, high bits first, each row padded to a byte
     * @param lut the grey level 0..255 of each sample value
     */
    public static ImageData create(byte[] data, int width, int height, int[] lut, int bitsPerComponent) {
        int[] pixels = new int[width * height];
        // Each row starts on a byte boundary. For example, width 10 at 1 bit gives 10 bits,
        // rounded up to 16.
        int rowBits = (width * bitsPerComponent + 7) / 8 * 8;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The sample's first bit counted from the start of data, taking the row padding
                // into account.
                int bit = y * rowBits + x * bitsPerComponent, sample = 0;
                for (int b = 0; b < bitsPerComponent; b++, bit++)
                    sample = (sample << 1) | ((data[bit >> 3] >> (7 - (bit & 7))) & 1);
                // lut needs an entry for every sample value: 2^bitsPerComponent of them, e.g. 16
                // for 4 bits.
                int grey = lut[sample];
                pixels[y * width + x] = Color.rgb(grey, grey, grey);
            }
        }
        return new ImageData(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
