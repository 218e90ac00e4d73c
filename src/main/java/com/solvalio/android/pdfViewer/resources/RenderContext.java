package com.solvalio.android.pdfViewer.resources;

import com.solvalio.android.pdf.objects.PDFObject;

/**
 * What one rendering of a page or an appearance shares.
 */
public class RenderContext {

    /**
     * Stays null when the no-argument constructor is used.
     */
    private PDFObject layers;

    public RenderContext() {
    }

    /** A context that draws with the document's optional content (layer) properties. */
    public RenderContext(PDFObject layers) {
        this.layers = layers;
    }
}
