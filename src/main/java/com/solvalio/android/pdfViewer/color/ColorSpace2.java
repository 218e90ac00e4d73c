package com.solvalio.android.pdfViewer.color;

/**
 * A PDF colour space: converts component values to ARGB colours and makes the per-row converter.
 */
public interface ColorSpace2 {

    /**
     * CIE XYZ (D65) to linear sRGB, column by column: r = m0 X + m3 Y + m6 Z, g = m1 X + m4 Y + m7 Z,
     * b = m2 X + m5 Y + m8 Z.
     */
    float[] XYZ_TO_RGB = {3.2406f, -0.9689f, 0.0557f, -1.5372f, 1.8758f, -0.2040f, -0.4986f, 0.0415f, 1.0570f};

    /**
     * The colour of one set of components: 0..1 for the device spaces, the index for Indexed, L, a
     * and b for Lab.
     */
    int componentsToRgb(float[] comps);

    /**
     * The colour of one set of 8-bit samples.
     */
    int samplesToRgb(int[] comps);

    /**
     * Returns the per-row converter; DeviceColorSpace returns itself.
     */
    ColorSpace createConverter();

    /**
     * Converts width pixels whose samples lie one after another from src[index].
     */
    void convertPixels(int[] srcComponents, int index, int width, int[] rgbPix);

    void convertRows(int[][] srcComponents, int[] rgbPix);

    int componentCount();

    /**
     * Both of these defaults go through createConverter, so an implementation only has to supply
     * that one method.
     */
    default ColorSpace toRowColorSpace() {
        return createConverter();
    }

    default ColorSpace getColorSpace() {
        return createConverter();
    }
}
