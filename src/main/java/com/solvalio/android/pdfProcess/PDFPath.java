/*
 * Collects moveto, lineto and closepath operators as text for a content stream, turning each y
 * from a top-down coordinate into PDF's bottom-up one by subtracting it from the height it was
 * built with; getBytes hands the collected operators on, for instance as the byte array
 * FormAction.drawPath paints.
 */
package com.solvalio.android.pdfProcess;

import com.solvalio.android.pdf.annotations.stamp.AnnotationFormats;

/**
 * Builds the path operators of a content stream from y-down coordinates, flipping y with the
 * height given to the constructor.
 */
public class PDFPath {

    private final float height;
    private final StringBuilder ops = new StringBuilder();

    public PDFPath(float height) {
        this.height = height;
    }

    public void moveTo(float x, float y) {
        // With a height of 792, moveTo(10, 20) writes x as 10 and y as 792 - 20 = 772, both
        // through the shared annotation number format.
        ops.append(AnnotationFormats.numberFormat.format(x)).append(' ')
                .append(AnnotationFormats.numberFormat.format(height - y)).append(" m\n");
    }

    public void lineTo(float x, float y) {
        ops.append(AnnotationFormats.numberFormat.format(x)).append(' ')
                .append(AnnotationFormats.numberFormat.format(height - y)).append(" l\n");
    }

    public void closePath() {
        ops.append("h\n");
    }

    public void addLine(float x1, float y1, float x2, float y2) {
        // Starts a new subpath for each line, so consecutive calls give separate segments rather
        // than one joined polyline.
        moveTo(x1, y1);
        lineTo(x2, y2);
    }

    public byte[] getBytes() {
        // Leaves the builder untouched, so each later call still returns every operator appended
        // so far.
        return ops.toString().getBytes();
    }
}
