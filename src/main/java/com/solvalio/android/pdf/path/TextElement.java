package com.solvalio.android.pdf.path;

/**
 * An element that holds text: a text line (Arc) or one of its runs (TextRun).
 */
public interface TextElement extends PathVisitor {
}
