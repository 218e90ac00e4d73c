package com.solvalio.android.pdfViewer.images.decoders;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.pdfViewer.color.ColorSpace;

/**
 * Takes the decoded rows of an image, rows[component][x].
 */
public interface RowHandler {

    /**
     * The converter handed to processRow, or null.
     */
    ColorSpace getRowColorSpace();

    /**
     * Called for each row that ImageDecoder.draw hands over, with rows[component][x].
     */
    void processRow(int rowNum, int[][] rows, Canvas canvas, Paint paint, ColorSpace colorSpace);
}
