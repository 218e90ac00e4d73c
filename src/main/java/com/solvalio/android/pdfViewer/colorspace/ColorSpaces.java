/*
 * Turns a /ColorSpace value into a ColorSpace2: the three device names give shared instances, an
 * /Indexed array builds a palette over its base space, and a /Lab array becomes a
 * LabColorConverter from its WhitePoint and Range. DeviceColorSpace converts 8-bit samples to
 * packed colours one pixel at a time, as a run of interleaved pixels, or as rows held one array
 * per component, and acts as its own row converter. IndexedColorSpace reuses those loops with one
 * component and looks each sample up in its palette; setBitsPerComponent has to be called before
 * its samples are converted so they scale back to indexes.
 */
package com.solvalio.android.pdfViewer.colorspace;

import android.graphics.Color;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfViewer.color.ColorSpace;
import com.solvalio.android.pdfViewer.color.ColorSpace2;
import com.solvalio.android.pdfViewer.color.LabColorConverter;

/**
 * The colour spaces images and shadings name: DeviceGray, DeviceRGB, DeviceCMYK, Indexed and Lab.
 */
public class ColorSpaces {

    /**
     * get returns these same objects for every matching device name; they hold nothing but their
     * component count.
     */
    private static final ColorSpace2 DEVICE_GRAY = new DeviceColorSpace(1);
    private static final ColorSpace2 DEVICE_RGB = new DeviceColorSpace(3);
    private static final ColorSpace2 DEVICE_CMYK = new DeviceColorSpace(4);

    public static ColorSpace2 getDefault() {
        return DEVICE_GRAY;
    }

    /**
     * The colour space of a /ColorSpace value: a device name, or an /Indexed or /Lab array.
     */
    public static ColorSpace2 get(PDFObject cs) throws PDFException {
        // Null, any other name, and an array that is neither /Indexed nor /Lab all end at the
        // exception below.
        if (cs != null && cs.isName("DeviceGray"))
            return DEVICE_GRAY;
        if (cs != null && cs.isName("DeviceRGB"))
            return DEVICE_RGB;
        if (cs != null && cs.isName("DeviceCMYK"))
            return DEVICE_CMYK;
        if (cs instanceof PDFArray) {
            PDFArray array = (PDFArray) cs;
            // The array reads [/Indexed base hival lookup]; the base goes back through get, so it
            // may be any form get accepts.
            if (array.get(0).isName("Indexed")) {
                PDFObject lookup = array.get(3);
                return new IndexedColorSpace(get(array.get(1)), PdfNumbers.toInt(array.get(2)),
                        lookup instanceof PDFStream ? ((PDFStream) lookup).getDecodedData() : ((PDFString) lookup).getBytes());
            }
            if (array.get(0).isName("Lab")) {
                PDFDictionary dict = (PDFDictionary) array.get(1);
                // Range holds amin amax bmin bmax and is split into the a and b bounds; without it
                // both bounds are null, and the black point is always null.
                float[] range = PdfNumbers.toFloatArray(dict.get("Range"));
                return new LabColorConverter(PdfNumbers.toFloatArray(dict.get("WhitePoint")), null,
                        range == null ? null : new float[] {range[0], range[1]},
                        range == null ? null : new float[] {range[2], range[3]});
            }
        }
        throw new PDFException("Unsupported colour space: " + cs);
    }

    /**
     * Gray, RGB (and CMYK without a profile) samples as sRGB.
     */
    static class DeviceColorSpace implements ColorSpace2, ColorSpace {
        /**
         * 1, 3 or 4 for the shared instances, and 1 for an indexed space.
         */
        private final int count;

        DeviceColorSpace(int count) {
            this.count = count;
        }

        @Override
        public int samplesToRgb(int[] comps) {
            // Gray repeats its one sample in all three channels.
            if (count == 1)
                return Color.rgb(comps[0], comps[0], comps[0]);
            if (count == 3)
                return Color.rgb(comps[0], comps[1], comps[2]);
            // Each channel is 255 minus its colorant, scaled by (255 - K) / 255; C 0 M 255 Y 255 K
            // 51 gives white 204, so red 255 * 204 / 255 = 204 and green and blue 0.
            int white = 255 - comps[3];
            return Color.rgb((255 - comps[0]) * white / 255, (255 - comps[1]) * white / 255, (255 - comps[2]) * white / 255);
        }

        @Override
        public int componentsToRgb(float[] comps) {
            // Clamps each float to 0..1 and rounds it to 0..255, e.g. 0.5 gives 128; comps needs
            // at least count entries.
            int[] samples = new int[count];
            for (int c = 0; c < count; c++)
                samples[c] = Math.round(Math.max(0, Math.min(1, comps[c])) * 255);
            return samplesToRgb(samples);
        }

        @Override
        public void convertPixels(int[] srcComponents, int index, int width, int[] rgbPix) {
            int[] comps = new int[componentCount()];
            for (int x = 0; x < width; x++) {
                // Pixel x starts at index + x * componentCount, so RGB pixel 2 from index 0 reads
                // entries 6, 7 and 8.
                System.arraycopy(srcComponents, index + x * comps.length, comps, 0, comps.length);
                rgbPix[x] = samplesToRgb(comps);
            }
        }

        @Override
        public void convertRows(int[][] srcComponents, int[] rgbPix) {
            // rgbPix.length sets how many pixels are converted; srcComponents needs one array per
            // component, each at least that long.
            int[] comps = new int[componentCount()];
            for (int i = 0; i < rgbPix.length; i++) {
                for (int c = 0; c < comps.length; c++)
                    comps[c] = srcComponents[c][i];
                rgbPix[i] = samplesToRgb(comps);
            }
        }

        @Override
        public int componentCount() {
            return count;
        }

        @Override
        public ColorSpace createConverter() {
            // Returns itself, not a copy, so setBitsPerComponent called on the converter changes
            // this object.
            return this;
        }
    }

    /**
     * Samples are indexes into a palette of colours of the base space.
     */
    static class IndexedColorSpace extends DeviceColorSpace {
        private final int[] palette;
        /**
         * At 255, 8-bit samples are used as indexes unchanged.
         */
        private int maxSample = 255;

        IndexedColorSpace(ColorSpace2 base, int hival, byte[] lookup) {
            super(1);
            // hival is the highest index, so the palette has hival + 1 colours.
            palette = new int[hival + 1];
            int[] comps = new int[base.componentCount()];
            for (int i = 0; i <= hival; i++) {
                for (int c = 0; c < comps.length; c++)
                    comps[c] = lookup[i * comps.length + c] & 0xFF;
                palette[i] = base.samplesToRgb(comps);
            }
        }

        @Override
        public void setBitsPerComponent(int bitsPerComponent) {
            // For 4 bits this gives 15, so samples spread to 0..255 map back to indexes 0..15.
            maxSample = (1 << bitsPerComponent) - 1;
        }

        /**
         * Rounds to the nearest index: with maxSample 15, sample 34 gives (34 * 15 + 127) / 255 =
         * 637 / 255 = 2.
         */
        @Override
        public int samplesToRgb(int[] comps) {
            // samples below 8 bits come spread to 0..255
            return palette[(comps[0] * maxSample + 127) / 255];
        }

        @Override
        public int componentsToRgb(float[] comps) {
            // The component is taken as the index itself, truncated, so 3.0 gives palette[3];
            // maxSample plays no part.
            return palette[(int) comps[0]];
        }
    }
}
