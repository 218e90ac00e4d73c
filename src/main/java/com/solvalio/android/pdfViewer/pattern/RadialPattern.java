/*
 * Paints a radial shading between two circles into a path's device-space bounds, one pixel at a
 * time. The constructor reads the six Coords numbers (start centre and radius, end centre and
 * radius), an optional Domain that defaults to 0..1, an optional Extend that defaults to false for
 * both ends, and the Function, and it inverts the transform it is given. paintPath maps each pixel
 * back into shading space through that inverse and builds the coefficients of the quadratic for
 * the interpolated circle that passes through the point. solveColor picks the circle parameter,
 * maps it into the domain, evaluates the function and converts the result to a colour int. fill
 * clips to the path; stroke does not.
 */
package com.solvalio.android.pdfViewer.pattern;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfViewer.color.ColorSpace;
import com.solvalio.android.pdfViewer.color.ColorSpace2;
import com.solvalio.android.pdfViewer.interpolation.ShadingFunction;
import com.solvalio.android.pdfViewer.resources.RenderContext;
import com.solvalio.viewer.util.ViewerUtils;

public class RadialPattern extends PatternBase implements Pattern2 {
	private ColorSpace2 colorSpaceSource;
	private PointF startCenter;
	private PointF endCenter;
	private float startRadius;
	private float endRadius;

	/**
	 * The function's input range: circle parameter 0 maps to domain[0] and 1 maps to domain[1].
	 */
	private float[] domain;
	/**
	 * extend[0] colours points that lie before the start circle, extend[1] points that lie past
	 * the end circle.
	 */
	private boolean[] extend;
	private PatternFunction function;
	/**
	 * Fixed from the transform passed to the constructor; paintPath uses it to map every pixel,
	 * whichever matrix fill or stroke receive.
	 */
	private Matrix inverseMatrix;

	public RadialPattern(PDFDictionary shadingDictionary, RenderContext context, ColorSpace2 colorSource, Matrix xform) throws PDFException {
		domain = new float[2];
		domain[0] = 0f;
		domain[1] = 1f;
		extend = new boolean[2];
		colorSpaceSource = colorSource;

		PDFArray coordinates = (PDFArray)shadingDictionary.get("Coords");
		startCenter = new PointF(PdfNumbers.toFloat(coordinates.get(0)), PdfNumbers.toFloat(coordinates.get(1)));
		startRadius = PdfNumbers.toFloat(coordinates.get(2));

		endCenter = new PointF(PdfNumbers.toFloat(coordinates.get(3)), PdfNumbers.toFloat(coordinates.get(4)));
		endRadius = PdfNumbers.toFloat(coordinates.get(5));

		inverseMatrix = new Matrix();
		xform.invert(inverseMatrix);

		PDFArray domainR = (PDFArray)shadingDictionary.get("Domain");
		if (domainR != null) {
			domain[0] = PdfNumbers.toFloat(domainR.get(0));
			domain[1] = PdfNumbers.toFloat(domainR.get(1));
		}

		PDFArray extendR = (PDFArray)shadingDictionary.get("Extend");
		if (extendR != null) {
			extend[0] = PdfNumbers.toBoolean(extendR.get(0), false);
			extend[1] = PdfNumbers.toBoolean(extendR.get(1), false);
		}

		function = PatternFunction.create(shadingDictionary.get("Function"), context);	
	}

	/**
	 * Carries the colour array between pixels so evaluate can reuse it.
	 */
	class ColorHolder {
		float[] color;
	}

	private int solveColor(double a, double b, double c, double start, double end, ShadingFunction func, ColorSpace cs, float[] funcPointBuffer, ColorHolder holder) throws PDFException {
		// Solves a*s^2 + b*s + c = 0 for the circle parameter s; a negative discriminant means no
		// circle covers the point. When a is zero the equation is linear and its one root is -c/b.
		double discrim = Math.pow(b, 2) - (4 * a * c);
		if (discrim >= 0.0) {
			double s1 = a == 0 ? -c / b : (-b + Math.sqrt(discrim)) / (2 * a);
			double s2 = a == 0 ? s1 : (-b - Math.sqrt(discrim)) / (2 * a);

			// When both roots are in range the larger one wins, because later circles cover
			// earlier ones.
			if (s1 >= 0 && s1 <= 1 && s2 >= 0 && s2 <= 1) {
				funcPointBuffer[0] = (float)(start + (Math.max(s1, s2) * (end - start)));
				holder.color = func.evaluate(funcPointBuffer, holder.color);
				return cs.toColor(holder.color);
			} else if (s1 >= 0 && s1 <= 1) {
				funcPointBuffer[0] = (float)(start + (s1 * (end - start)));
				holder.color = func.evaluate(funcPointBuffer, holder.color);
				return cs.toColor(holder.color);
			} else if (s2 >= 0 && s2 <= 1) {
				funcPointBuffer[0] = (float)(start + (s2 * (end - start)));
				holder.color = func.evaluate(funcPointBuffer, holder.color);
				return cs.toColor(holder.color);
			} else { // extend
				// Both roots below 0 means the point lies before the start circle; otherwise the
				// larger root is past 1 and the end colour applies.
				if (Math.max(s1, s2) < 0) {
					if (extend[0]) {
						funcPointBuffer[0] = domain[0];
						
						holder.color = func.evaluate(funcPointBuffer, holder.color);
						return cs.toColor(holder.color);
					} else {
						// A zero ARGB int leaves the pixel transparent.
						return 0;
					}
				} else {
					if (extend[1]) {
						funcPointBuffer[0] = domain[1];
					
						holder.color = func.evaluate(funcPointBuffer, holder.color);
						return cs.toColor(holder.color);
					}
				}
			}
		}
		// no real solution or not extended: leave the pixel empty
		return 0;
	}

	private void paintPath(Path path, Canvas canvas, Matrix xform, Paint paint, boolean useLocalMatrix) {
		RectF bounds = new RectF();
		path.computeBounds(bounds, false);

		// The path bounds are taken into device space and then truncated to ints for the pixel
		// grid.
		xform.mapRect(bounds);

		Rect deviceSpaceBBox = new Rect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);

		if (deviceSpaceBBox.width() == 0 || deviceSpaceBBox.height() == 0) {
			return;
		}
		
		// This save is balanced by the restore at each early return and at the end.
		canvas.save();
		if (useLocalMatrix) {
			canvas.clipPath(path);
		}
		// Concatenating the inverse of xform keeps the bitmap, placed at device coordinates, from
		// being transformed by xform a second time.
		Matrix tempMatrix = new Matrix();
		xform.invert(tempMatrix);		
		canvas.concat(tempMatrix);
		if( canvas.quickReject(bounds, Canvas.EdgeType.AA)){
			canvas.restore();
			return;
		}

		// only the part of the path inside the current clip can be painted
		Rect clipBounds = canvas.getClipBounds();
		// intersect shrinks the box to the clip, so the pixel buffer only covers the visible part.
		if (!deviceSpaceBBox.intersect(clipBounds) || deviceSpaceBBox.width() <= 0 || deviceSpaceBBox.height() <= 0) {
			canvas.restore();
			return;
		}
		
		int[] pixels = new int[deviceSpaceBBox.width() * deviceSpaceBBox.height()];

		try {
			double domStart = domain[0];
			double domEnd = domain[1];
			
			// These give the quadratic coefficient a = |C1−C0|² − (r1−r0)², which is the same for
			// every pixel.
			double deltaX2 = Math.pow(endCenter.x - startCenter.x, 2);
			double deltaY2 = Math.pow(endCenter.y - startCenter.y, 2);
			double radius2 = Math.pow(startRadius, 2);
			double radDelta2 = Math.pow(endRadius - startRadius, 2);
			
			
			
			// The part of b that does not depend on the point: 2·r0·(r1−r0).
			double bStatic = 2f * startRadius * (endRadius - startRadius);
			double cXStatic = Math.pow(startCenter.x, 2);
			double cYStatic = Math.pow(startCenter.y, 2);
			float[] funcHolder = new float[1];
			ColorHolder ch = new ColorHolder();
			ShadingFunction fun = this.function.getFunction();
			ColorSpace cs = colorSpaceSource.getColorSpace();
			
			float[] point = new float[2];
			
			for (int y = 0; y < deviceSpaceBBox.height(); y++) {
				int lineOffset = y * deviceSpaceBBox.width();
				for (int x = 0; x < deviceSpaceBBox.width(); x++) {
					point[0] = x + deviceSpaceBBox.left;
					point[1] = y + deviceSpaceBBox.top;
					
					// Moves the pixel from device space into shading space, where the circles are
					// defined.
					inverseMatrix.mapPoints(point);
				
					// cX + cY is |p−C0|², so c − radius2 is |p−C0|² − r0².
					double cX = (Math.pow(point[0], 2) - 2 * point[0] * startCenter.x) + cXStatic;
					double bX = 2 * (endCenter.x - startCenter.x) * (startCenter.x - point[0]);
					double cY = (Math.pow(point[1], 2) - 2 * point[1] * startCenter.y) + cYStatic;
					double bY = 2 * (endCenter.y - startCenter.y) * (startCenter.y - point[1]);
					// With both centres at (0,0), r0 = 0 and r1 = 10: a = −100, b = 0, and c = 25
					// for point (5,0). The discriminant is 10000, the roots are −0.5 and 0.5, and
					// 0.5 gives t = 0.5 on domain 0..1.
					double b = bX + bY;
					double c = cX + cY;
					
					// When a is zero (centre distance equals radius difference), solveColor takes the
					// linear root.
					pixels[lineOffset + x] = solveColor(deltaX2 + deltaY2 - radDelta2, b - bStatic, c - radius2, domStart, domEnd, fun, cs, funcHolder, ch);
				}
				
			}
			canvas.save();
		
			// The int array is drawn as ARGB rows with stride width; hasAlpha true keeps zero
			// pixels transparent.
			canvas.drawBitmap(pixels, 0, deviceSpaceBBox.width(), deviceSpaceBBox.left, deviceSpaceBBox.top, deviceSpaceBBox.width(), deviceSpaceBBox.height(), true, paint);
			canvas.restore();
		} catch (PDFException e) {
			// A function failure stops the painting before anything is drawn; the outer restore
			// below still runs.
			ViewerUtils.handleException(e);
		}
		canvas.restore();
	}

	@Override
	public void fill(Path path, Canvas canvas, Matrix xform, Paint paint) {
		// Clipping to the path keeps the rectangular bitmap inside the filled shape.
		paintPath(path, canvas, xform, paint, true);
	}

	@Override
	public void stroke(Path path, Canvas canvas, Matrix xform, Paint paint) {
		// Without the clip, the whole device-space bounding box of the path is painted.
		paintPath(path, canvas, xform, paint, false);
	}
}
