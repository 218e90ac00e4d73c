package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.util.PdfNumbers;

/**
 * Base of the image sources read from image streams.
 */
public abstract class BaseImage {

    /**
     * The numbers of a /Decode array as a new array, or null if there is none.
     */
    protected static double[] parseDecode(PDFObject decode) throws PDFException {
        if (decode == null)
            return null;
        PDFArray array = (PDFArray) decode;
        double[] values = new double[array.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = PdfNumbers.toDouble(array.get(i));
        return values;
    }
}
