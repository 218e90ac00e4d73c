package com.solvalio.android.pdf.annotations;

/**
 * A free-text annotation with a callout line.
 */
public interface Callout {
}
