package com.solvalio.android.pdf.util;

import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFArray;

public class RectUtils {

    /** The rectangle [x1 y1 x2 y2] with left <= right and top <= bottom. */
    public static RectF toRectF(PDFArray rect) throws PDFException {
        // Needs four elements.
        float x1 = PdfNumbers.toFloat(rect.get(0)), y1 = PdfNumbers.toFloat(rect.get(1));
        float x2 = PdfNumbers.toFloat(rect.get(2)), y2 = PdfNumbers.toFloat(rect.get(3));
        // Corners may be listed in any order: [10 20 0 5] gives left 0, top 5, right 10, bottom
        // 20.
        return new RectF(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
    }
}
