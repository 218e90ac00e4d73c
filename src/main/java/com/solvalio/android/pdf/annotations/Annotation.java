package com.solvalio.android.pdf.annotations;

import android.graphics.RectF;

/**
 * An annotation of a page.
 */
public interface Annotation {
    /** The annotation's /Rect, in page space. */
    RectF getRectangle();
}
