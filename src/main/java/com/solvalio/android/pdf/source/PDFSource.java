package com.solvalio.android.pdf.source;

/**
 * Where a document's bytes come from.
 */
public class PDFSource {
    private final PDFContent content;

    public PDFSource(PDFContent content) {
        // Kept as given, without copying; null is held as is.
        this.content = content;
    }

    public PDFContent getContent() {
        return content;
    }
}
