package com.solvalio.android.pdf.annotations.stamp;

import android.graphics.Picture;

/**
 * A markup annotation that is made on the device and draws itself: MarkupAnnotation with what
 * such annotations must give.
 */
public abstract class DrawnMarkupAnnotation extends MarkupAnnotation {

    public DrawnMarkupAnnotation(float pageHeight) {
        super(pageHeight, null);
    }

    public DrawnMarkupAnnotation(String annotationType) {
        // Only the type is known here; the page height passed on is 0.
        super(0, annotationType);
    }

    public abstract Picture getDrawingPicture();

    public abstract String getTypeName();
}
