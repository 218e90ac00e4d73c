// Stand-in: the font engine's text measurer (not the real one); the stand-in PdfFont measures
// with an Android Paint and needs nothing from it.
package com.solvalio.android.pdfViewer.resources;

public class TextMeasurer {
}
