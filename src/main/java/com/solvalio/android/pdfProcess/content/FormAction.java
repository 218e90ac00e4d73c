/*
 * Keeps one growing buffer to which each drawPath call adds a block that sets the line width and a
 * colour, paints the given path operators, and restores the graphics state; getContent returns all
 * blocks appended so far.
 */
package com.solvalio.android.pdfProcess.content;

import android.graphics.Color;

import com.solvalio.android.pdf.annotations.stamp.AnnotationFormats;
import com.solvalio.android.pdf.e.ContentBuffer;
import com.solvalio.android.pdfProcess.PDFPaint;

/**
 * Writes drawing operators into a content stream.
 */
public class FormAction {

    private final ContentBuffer content = new ContentBuffer(256);

    /**
     * Paints the path operators with the paint's width, colour and style, inside q ... Q.
     */
    public void drawPath(byte[] pathOps, PDFPaint paint) {
        // Each 0..255 channel of the colour int becomes a 0..1 fraction, e.g. red 255 gives 1 and
        // 128 gives about 0.502.
        int c = paint.getStrokeColor();
        String rgb = number(Color.red(c) / 255f) + " " + number(Color.green(c) / 255f) + " "
                + number(Color.blue(c) / 255f);
        boolean stroke = paint.getStyle() == PDFPaint.Style.STROKE;
        // RG sets the stroking colour and rg the fill colour, matching the S or f that ends the
        // block; the width is written for both styles.
        content.append(("q " + number(paint.getStrokeWidth()) + " w " + rgb + (stroke ? " RG\n" : " rg\n")).getBytes());
        content.append(pathOps);
        // Q restores the state saved by q, so this block's width and colour do not carry into the
        // next one.
        content.append((stroke ? "S Q\n" : "f Q\n").getBytes());
    }

    public byte[] getContent() {
        return content.toByteArray();
    }

    private static String number(float f) {
        return AnnotationFormats.numberFormat.format(f);
    }
}
