package com.solvalio.android.pdfViewer.resources;

/**
 * What one rendering of a page or an appearance shares.
 */
public class RenderContext {

    public RenderContext() {
    }
}
