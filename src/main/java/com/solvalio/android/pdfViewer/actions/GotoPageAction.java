package com.solvalio.android.pdfViewer.actions;

import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdfProcess.PDFPage;

/** Shows a page of the document. */
public class GotoPageAction extends Action {
    private final PDFPage page;
    /**
     * Not final: it is set after construction and stays null, meaning the default view, until
     * then.
     */
    private PDFArray view;

    public GotoPageAction(PDFPage page) {
        this.page = page;
    }

    public PDFPage getPage() {
        return page;
    }

    /** How the page is shown: the destination after its page, e.g. [/XYZ left top zoom]; null for the default. */
    public PDFArray getView() {
        return view;
    }

    public void setView(PDFArray view) {
        this.view = view;
    }
}
