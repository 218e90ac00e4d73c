package com.solvalio.android.pdf.annotations.stamp;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdfProcess.PDFPage;

/**
 * A markup annotation (a note, a shape, a text mark-up, a stamp, ...).
 */
public class MarkupAnnotation extends LinkAnnotation {
    public MarkupAnnotation(PDFDictionary dictionary, PDFPage page) throws PDFException {
        super(dictionary, page);
    }
}
