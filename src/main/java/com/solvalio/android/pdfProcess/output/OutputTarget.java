package com.solvalio.android.pdfProcess.output;

/**
 * Where an annotation's image is written to.
 */
public interface OutputTarget {
}
