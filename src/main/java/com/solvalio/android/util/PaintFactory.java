package com.solvalio.android.util;

import android.graphics.Paint;

public class PaintFactory {

    /**
     * A stroking paint of the given width.
     */
    public static Paint createPaint(float strokeWidth) {
        // With style STROKE, shapes drawn with this paint are outlined, not filled.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }
}
