package com.solvalio.android.pdfViewer.color;

/**
 * Converts the component values of one colour space to ARGB colours, a colour or a row at a time.
 */
public interface ColorSpace {

    /**
     * The colour of one set of components.
     */
    int componentsToRgb(float[] comps);

    /**
     * Converts a row given as one array of 8-bit samples per component.
     */
    void convertRows(int[][] srcComponents, int[] rgbPix);

    /**
     * These defaults are aliases for convertRows and componentsToRgb, so implementations override
     * those two methods and not these.
     */
    default void convert(int[][] rows, int[] argb) {
        convertRows(rows, argb);
    }

    default int toColor(float[] comps) {
        return componentsToRgb(comps);
    }

    /**
     * The bits per component of the image whose samples, spread to 0..255, come next.
     */
    default void setBitsPerComponent(int bitsPerComponent) {
    }
}
