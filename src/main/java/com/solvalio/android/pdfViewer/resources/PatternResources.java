package com.solvalio.android.pdfViewer.resources;

import com.solvalio.android.pdf.objects.PDFDictionary;

/**
 * A /Resources dictionary with the resources it is nested in.
 */
public class PatternResources {
    private final PatternResources parent;
    private final PDFDictionary resources;

    public PatternResources(PatternResources parent, PDFDictionary resources) {
        this.parent = parent;
        this.resources = resources;
    }
}
