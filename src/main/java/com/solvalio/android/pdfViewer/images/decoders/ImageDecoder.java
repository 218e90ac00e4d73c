package com.solvalio.android.pdfViewer.images.decoders;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.pdf.PDFException;

/**
 * Reads an image's samples a row at a time.
 */
public interface ImageDecoder {

    /**
     * Samples per row; getHeight gives the number of rows.
     */
    int getWidth();

    int getHeight();

    int getBitsPerComponent();

    /**
     * Hands every row to the handler, one array of samples per component.
     */
    void draw(RowHandler handler, Canvas canvas, Paint paint) throws PDFException;
}
