package com.solvalio.android.pdfViewer.pattern;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A pattern or shading that paints the inside or the outline of a path.
 */
public interface Pattern2 {

	void fill(Path path, Canvas canvas, Matrix xform, Paint paint);

	void stroke(Path path, Canvas canvas, Matrix xform, Paint paint);
}
