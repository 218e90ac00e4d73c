/*
 * Tests how PDF image streams are decoded and drawn, under Robolectric with native graphics. The
 * helpers build image streams in memory, Flate-compressed or not. Each stream then either goes
 * through RawImage and PaletteImage into an ARGB bitmap, or is read row by row through RowDecoder.
 * Pixel colours are compared within a small tolerance, and decoded samples are compared exactly.
 * The array and numbers helpers are public so that the pattern tests can reuse them.
 */
package com.solvalio.android.pdfViewer.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFNumber;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdfViewer.colorspace.ColorSpaces;
import com.solvalio.android.pdfViewer.images.decode.RowDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

    /**
     * Builds a PDFArray that holds the given objects in argument order.
     */
    public static PDFArray array(PDFObject... items) {
        PDFArray a = new PDFArray();
        for (PDFObject o : items)
            a.add(o);
        return a;
    }

    /**
     * Builds a PDFArray of PDFNumbers, one for each value, in argument order.
     */
    public static PDFArray numbers(double... values) {
        PDFArray a = new PDFArray();
        for (double v : values)
            a.add(new PDFNumber(v));
        return a;
    }

    /** An image stream, Flate-compressed when flate is set. */
    static PDFStream image(PDFObject colorSpace, int w, int h, int bpc, boolean flate, int... samples) throws Exception {
        PDFStream s = new PDFStream();
        s.put("Width", new PDFNumber(w));
        s.put("Height", new PDFNumber(h));
        s.put("BitsPerComponent", new PDFNumber(bpc));
        s.put("ColorSpace", colorSpace);
        // The cast keeps only the low eight bits, so callers pass samples in 0..255 and a 255 is
        // stored as the byte 0xFF.
        byte[] data = new byte[samples.length];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) samples[i];
        if (flate) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The try block closes the deflater before out is read, which finishes the compressed
            // stream. Reading out inside the block could give truncated data.
            try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
                z.write(data);
            }
            data = out.toByteArray();
            // The Filter entry is set only on compressed data, so uncompressed streams are read as
            // plain samples.
            s.put("Filter", new PDFName("FlateDecode"));
        }
        s.setRawData(data);
        return s;
    }

    /** Draws the image as the renderer would and gives its pixels. */
    static int[] draw(PDFStream stream) throws Exception {
        // RawImage takes the stream and null. Its decoder, mask and Decode array are then passed
        // straight to PaletteImage.drawImage.
        RawImage raw = new RawImage(stream, null);
        Bitmap bitmap = Bitmap.createBitmap(raw.getWidth(), raw.getHeight(), Bitmap.Config.ARGB_8888);
        // The colour space is resolved from the stream's own ColorSpace entry, so a change to the
        // image helper carries through here.
        PaletteImage.drawImage(raw.getDecoder(), raw.getMask(), ColorSpaces.get(stream.get("ColorSpace")), raw.getDecode(),
                new Canvas(bitmap), null);
        int[] pixels = new int[raw.getWidth() * raw.getHeight()];
        // The stride equals the width, so the pixels come back packed row after row in reading
        // order.
        bitmap.getPixels(pixels, 0, raw.getWidth(), 0, 0, raw.getWidth(), raw.getHeight());
        return pixels;
    }

    /**
     * Collects every decoded row into one array with room for three samples per pixel. Grey images
     * fill only the front of the array and leave the rest zero.
     */
    static int[] rows(PDFStream stream) throws Exception {
        RowDecoder decoder = RowDecoder.create(stream);
        int[] samples = new int[decoder.getWidth() * decoder.getHeight() * 3];
        int pos = 0;
        // readRow returns the index of the row it read, or a negative value when there are none
        // left. The next row then starts at (length / height) * (row + 1). For a 1x2 RGB image
        // that is 6 / 2 * 1 = 3, so row 1 lands after the three samples of row 0.
        for (int row; (row = decoder.readRow(samples, pos)) >= 0; pos = samples.length / decoder.getHeight() * (row + 1)) {
        }
        return samples;
    }

    /**
     * Grey samples come out as equal RGB channels, so 128 is expected as (128, 128, 128).
     */
    @Test
    public void rawImageDrawsRgbAndGrayFlateStreams() throws Exception {
        assertColors(draw(image(new PDFName("DeviceRGB"), 2, 1, 8, true, 255, 0, 0, 10, 20, 30)),
                Color.rgb(255, 0, 0), Color.rgb(10, 20, 30));
        assertColors(draw(image(new PDFName("DeviceGray"), 1, 3, 8, true, 0, 128, 255)),
                Color.rgb(0, 0, 0), Color.rgb(128, 128, 128), Color.rgb(255, 255, 255));
    }

    /**
     * In the RGB case, 0b01101100 splits into 01, 10, 11, 00, giving 1, 2, 3, 0. The next byte,
     * 0b11100000, gives 3 and 2. Sixteen-bit samples are read big-endian from byte pairs: bytes 1,
     * 2 give 0x0102 and bytes 0x80, 0 give 0x8000.
     */
    @Test
    public void bit2AndBit16DecodersReadGreyAndRgbRows() throws Exception {
        // 2-bit grey: 5 samples a row, the last in a second byte
        int[] grey = rows(image(new PDFName("DeviceGray"), 5, 1, 2, false, 0b00011011, 0b11000000));
        // rows allocates three samples per pixel, fifteen here, so only the first five entries
        // hold the grey row.
        assertArrayEquals(new int[] {0, 1, 2, 3, 3}, java.util.Arrays.copyOf(grey, 5));
        // 2-bit RGB: two pixels of three samples each
        assertArrayEquals(new int[] {1, 2, 3, 0, 3, 2}, rows(image(new PDFName("DeviceRGB"), 2, 1, 2, false, 0b01101100, 0b11100000)));
        // 16-bit RGB: two rows of one pixel
        assertArrayEquals(new int[] {0x0102, 0xFFFF, 0, 0x8000, 1, 2},
                rows(image(new PDFName("DeviceRGB"), 1, 2, 16, false, 1, 2, 255, 255, 0, 0, 0x80, 0, 0, 1, 0, 2)));
    }

    /**
     * The Range maps a and b as -128 + sample, and L as sample * 100 / 255. So 255, 128, 128 is L
     * 100, a 0, b 0. And 136, 208, 195 is about L 53.3, a 80, b 67.
     */
    @Test
    public void labImageDrawsItsColours() throws Exception {
        PDFDictionary lab = new PDFDictionary();
        lab.put("WhitePoint", numbers(0.9505, 1, 1.089));
        lab.put("Range", numbers(-128, 127, -128, 127));
        // L 100 a 0 b 0 is white; L 53.2 a 80.1 b 67.2 is sRGB red
        assertColors(draw(image(array(new PDFName("Lab"), lab), 2, 1, 8, false, 255, 128, 128, 136, 208, 195)),
                Color.rgb(255, 255, 255), Color.rgb(255, 0, 0));
    }

    /** Compares within the rounding of the 16-bit bitmap Canvas.drawBitmap(int[]...) uses for opaque rows. */
    static void assertColors(int[] actual, int... expected) {
        // A length mismatch fails first, so a wrong-sized bitmap is never compared pixel by pixel.
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++) {
            // Each channel may be off by up to 8. Alpha is not compared.
            assertEquals(Color.red(expected[i]), Color.red(actual[i]), 8);
            assertEquals(Color.green(expected[i]), Color.green(actual[i]), 8);
            assertEquals(Color.blue(expected[i]), Color.blue(actual[i]), 8);
        }
    }

    @Test
    public void everyDecodePairCounts() throws Exception {
        // only the third pair inverts: the blue samples
        PDFStream s = image(new PDFName("DeviceRGB"), 1, 1, 8, false, 10, 20, 30);
        // The pair 1, 0 maps a sample s to 255 - s, so blue 30 is expected as 225 while red and
        // green stay as they are.
        s.put("Decode", numbers(0, 1, 0, 1, 1, 0));
        assertColors(draw(s), Color.rgb(10, 20, 225));
    }

    @Test
    public void decodeOneZeroInvertsEightBitSamples() throws Exception {
        PDFStream s = image(new PDFName("DeviceGray"), 2, 1, 8, false, 0, 200);
        // With Decode [1 0], sample 0 is drawn as 255 and sample 200 as 55.
        s.put("Decode", numbers(1, 0));
        assertColors(draw(s), Color.rgb(255, 255, 255), Color.rgb(55, 55, 55));
    }

    @Test
    public void paletteImageMapsIndexedSamplesThroughThePalette() throws Exception {
        // hival 1 with a six-byte lookup string gives two RGB entries: index 0 is red and index 1
        // is blue.
        PDFArray indexed = array(new PDFName("Indexed"), new PDFName("DeviceRGB"), new PDFNumber(1),
                new PDFString(new byte[] {(byte) 255, 0, 0, 0, 0, (byte) 255}, PDFString.FORMAT_HEX));
        assertColors(draw(image(indexed, 3, 1, 8, false, 1, 0, 1)), Color.BLUE, Color.RED, Color.BLUE);
        // At one bit per sample, 0b101 reads as indices 1, 0, 1, the same as the 8-bit row above.
        assertColors(draw(image(indexed, 3, 1, 1, false, 0b10100000)), Color.BLUE, Color.RED, Color.BLUE);
        // A third lookup entry, green, is appended at index 2.
        PDFArray indexed3 = array(new PDFName("Indexed"), new PDFName("DeviceRGB"), new PDFNumber(2),
                new PDFString(new byte[] {(byte) 255, 0, 0, 0, 0, (byte) 255, 0, (byte) 255, 0}, PDFString.FORMAT_HEX));
        // At four bits, 0x21 reads as 2 and 1, and 0x00 supplies the third index, 0.
        assertColors(draw(image(indexed3, 3, 1, 4, false, 0x21, 0x00)), Color.GREEN, Color.BLUE, Color.RED);
        // At two bits, 0b10 01 00 reads as 2, 1, 0.
        assertColors(draw(image(indexed3, 3, 1, 2, false, 0b10010000)), Color.GREEN, Color.BLUE, Color.RED);
    }

    /**
     * The mask's decoder is drawn with green as the fill. The test expects sample 0 to come out as
     * opaque green and sample 255 as fully transparent.
     */
    @Test
    public void alphaImageDrawsTheSoftMaskAsAlpha() throws Exception {
        PDFStream mask = image(new PDFName("DeviceGray"), 2, 1, 8, false, 0, 255);
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        AlphaImage.drawImage(new RawImage(mask, null).getDecoder(), null, Color.GREEN, new Canvas(bitmap));
        assertEquals(Color.GREEN, bitmap.getPixel(0, 0));
        assertEquals(0, Color.alpha(bitmap.getPixel(1, 0)));
    }

    /**
     * Only the bitmap's size is checked here, not its pixels.
     */
    @Test
    public void jbig2ImageGivesABitmapOfTheStatedSize() throws Exception {
        PDFStream s = new PDFStream();
        s.put("Width", new PDFNumber(20));
        s.put("Height", new PDFNumber(3));
        s.put("BitsPerComponent", new PDFNumber(1));
        s.put("Filter", new PDFName("JBIG2Decode"));
        // the page information segment: number, type 48, no referred segments, page 1, 19 data bytes
        s.setRawData(new byte[] {0, 0, 0, 0, 48, 0, 1, 0, 0, 0, 19, 0, 0, 0, 20, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // The dimensions are expected to match the Width and Height entries of the stream
        // dictionary.
        Bitmap bitmap = new Jbig2Image(s).getImageData().getBitmap();
        assertEquals(20, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());
    }
}
