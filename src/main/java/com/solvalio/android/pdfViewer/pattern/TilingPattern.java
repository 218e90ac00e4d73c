/*
 * Fills a path by repeating a pattern cell. The pattern stream's content is recorded once into a
 * Picture the size of BBox and replayed at each XStep/YStep position. The constructor reads BBox,
 * the absolute steps and an optional Matrix, and it layers the stream's Resources over the parent
 * resources. fill finds the tile area by taking the path into pattern space, moves the canvas into
 * pattern space, aligns the first tile to the step grid and draws rows and columns of the cached
 * Picture. stroke fills the outline of the stroke. Canvas state is restored through save counts.
 */
package com.solvalio.android.pdfViewer.pattern;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.solvalio.android.codec.MatrixUtil;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.util.ContentReader;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdf.util.RectUtils;
import com.solvalio.android.pdf.xref.ContentRenderer;
import com.solvalio.android.pdfViewer.resources.PatternResources;
import com.solvalio.android.pdfViewer.resources.RenderContext;

import java.util.Vector;

public class TilingPattern implements Pattern2 {
	/**
	 * A step of 0 means the cell is not repeated along that axis.
	 */
	protected double xStep;
	protected double yStep;
	private PDFStream patternDictionary;
	private PatternResources resources;
	protected Matrix patternMatrix;
	protected Vector elements;

	private RectF bounds;
	/**
	 * Recorded on the first recordCell call and replayed for every tile after that.
	 */
	private Picture cachedPicture;
	private int patternIndex;
	private boolean indexSet;

	public TilingPattern(PDFStream patternDictionary, PatternResources parent) throws PDFException {

		bounds = RectUtils.toRectF((PDFArray)patternDictionary.get("BBox"));
		// Math.abs makes negative steps tile the same way as positive ones.
		xStep = Math.abs(PdfNumbers.toDouble(patternDictionary.get("XStep")));
		yStep = Math.abs(PdfNumbers.toDouble(patternDictionary.get("YStep")));

		this.patternDictionary = patternDictionary;
		patternMatrix = new Matrix();
		float[] values;

		// create the matrix
		if (patternDictionary.get("Matrix") != null) {
			PDFArray m = (PDFArray)patternDictionary.get("Matrix");
			// The six Matrix entries become the value array that Matrix.setValues takes; without a
			// Matrix entry the pattern matrix stays identity.
			values = MatrixUtil.toValues(PdfNumbers.toFloat(m.get(0)), PdfNumbers.toFloat(m.get(1)), PdfNumbers.toFloat(m.get(2)),
					PdfNumbers.toFloat(m.get(3)), PdfNumbers.toFloat(m.get(4)), PdfNumbers.toFloat(m.get(5)));

			patternMatrix.setValues(values);
		}

		// create the resources
		resources = new PatternResources(parent, (PDFDictionary)patternDictionary.get("Resources"));

	}

	private Picture recordCell() {
		if (cachedPicture == null) {
			cachedPicture = new Picture();
			// The cell is recorded at the truncated BBox size with a fresh RenderContext and an
			// identity matrix. A rendering exception is only logged, and whatever was recorded
			// stays cached.
			Canvas canvas = cachedPicture.beginRecording((int)bounds.width(), (int)bounds.height());

			try {
				new ContentRenderer(resources, new RenderContext(), canvas, new Matrix()).render(new ContentReader(patternDictionary.getDecodedData()));
			} catch (Exception e) {
				Log.e("", Log.getStackTraceString(e));
			}
		}
		return cachedPicture;
	}

	public void setPatternIndex(int patternIndex) {
		this.patternIndex = patternIndex;
		this.indexSet = true;
	}

	@Override
	public void fill(Path path, Canvas canvas, Matrix originalMatrix, Paint paint) {
		Rect clipBounds = canvas.getClipBounds();
		RectF rectPath = new RectF();

		path.computeBounds(rectPath, false);

		// Skips all work when the path's truncated bounds miss the clip.
		if(!Rect.intersects(clipBounds, new Rect((int)rectPath.left, (int)rectPath.top, (int)rectPath.right, (int)rectPath.bottom))){
			return;
		}

		int cnt = canvas.save();
		RectF tileBox = new RectF();
		Matrix invPattern = new Matrix();
		Matrix invCurrent = new Matrix();
		patternMatrix.invert(invPattern);
		originalMatrix.invert(invCurrent);

		// The path goes to device space through originalMatrix, then into pattern space through
		// the inverse pattern matrix; tileBox is its bounds there.
		Path transformedPath = new Path(path);
		transformedPath.transform(originalMatrix);
		transformedPath.transform(invPattern);
		transformedPath.computeBounds(tileBox, true);

		// The canvas now draws in pattern space: the current matrix is undone and the pattern
		// matrix applied.
		canvas.concat(invCurrent);
		canvas.concat(patternMatrix);

		// only tiles inside the current clip are visible
		RectF clipArea = new RectF(canvas.getClipBounds());
		if (!tileBox.intersect(clipArea)) {
			canvas.restoreToCount(cnt);
			return;
		}

		// Snaps to the step grid, for example left 25 with xStep 10 gives 20.
		double minX = xStep == 0 ? 0 : Math.floor(tileBox.left / xStep) * xStep;
		double minY = yStep == 0 ? 0 : Math.floor(tileBox.top / yStep) * yStep;

		if (xStep != 0) {
			// Steps back to the earliest tile that still reaches tileBox. With minX 20,
			// bounds.right 30, left 25 and step 10: ceil(25/10) − 1 = 2, so minX becomes 0, whose
			// tile spans up to 30.
			double stepsBack = Math.ceil((minX + bounds.right - tileBox.left) / xStep) - 1;
			if (stepsBack > 0) {
				minX -= stepsBack * xStep;
			}
		}

		if (yStep != 0) {
			double stepsBack = Math.ceil((minY + bounds.bottom - tileBox.top) / yStep) - 1;
			if (stepsBack > 0) {
				minY -= stepsBack * yStep;
			}
		}

		// Moves to the first tile origin; the loops below advance by translating the canvas.
		canvas.translate((float)minX, (float)minY);

		if (xStep > 0 && yStep > 0) {
			// Columns stop once a tile's BBox would start past the right edge. Each column's
			// save/restore returns the rows to minY.
			for (double col = minX; col < tileBox.right - bounds.left; col += xStep) {
				int columnSave = canvas.save();
				for (double row = minY; row < tileBox.bottom - bounds.top; row += yStep) {
					canvas.drawPicture(recordCell());

					canvas.translate(0, (float)yStep);
				}
				canvas.restoreToCount(columnSave);
				canvas.translate((float)xStep, 0);
			}
		} else if (xStep > 0) {
			// Only x repeats: a single row of tiles at minY.
			for (double col = minX; col < tileBox.right; col += xStep) {
				canvas.drawPicture(recordCell());

				canvas.translate((float)xStep, 0);
			}
			canvas.translate((float)xStep, 0);
		} else if (yStep > 0) {
			for (double row = minY; row < tileBox.bottom; row += yStep) {
				canvas.drawPicture(recordCell());
				canvas.translate(0, (float)yStep);
			}
		} else {
			// Neither step is positive: minX and minY are 0, so one cell is drawn at the pattern
			// origin.
			canvas.drawPicture(recordCell());
		}

		canvas.restoreToCount(cnt);
	}

	@Override
	public void stroke(Path path, Canvas canvas, Matrix originalMatrix, Paint paint) {
		// The outline the paint's stroke covers is filled with the tiles.
		Path outline = new Path();
		// getFillPath turns the stroke into the area it covers, using the paint's width, caps and
		// joins.
		paint.getFillPath(path, outline);
		int cnt = canvas.save();
		// The clip trims tiles to that stroke area.
		canvas.clipPath(outline);
		fill(outline, canvas, originalMatrix, paint);
		canvas.restoreToCount(cnt);
	}
}
