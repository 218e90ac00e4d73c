package com.solvalio.android.pdfViewer.resources;

import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdfProcess.PDFPage;

/** A resolved destination: its page, and how the page is shown (the destination after its page). */
public class DestinationTarget {
    private final PDFPage page;
    /**
     * The destination array's entries after its page, such as /XYZ left top zoom.
     */
    private final PDFArray view;

    public DestinationTarget(PDFPage page, PDFArray view) {
        this.page = page;
        this.view = view;
    }

    public PDFPage getPage() {
        return page;
    }

    public PDFArray getView() {
        return view;
    }
}
