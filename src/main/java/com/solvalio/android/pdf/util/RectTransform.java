package com.solvalio.android.pdf.util;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * A rotation of a box: the box's size mapped through the rotation (components may be negative)
 * and the matrix that turns the box and moves it back to the origin.
 */
public class RectTransform {

    public final PointF size;
    public final Matrix matrix;

    public RectTransform(PointF size, Matrix matrix) {
        // Both are held, not copied, and stay mutable; changing them changes every holder.
        this.size = size;
        this.matrix = matrix;
    }
}
