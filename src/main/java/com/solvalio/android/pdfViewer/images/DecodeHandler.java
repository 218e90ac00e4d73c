/*
 * Rescales each component's samples in place to 0..255, then hands the same row arrays to the next
 * handler.
 */
package com.solvalio.android.pdfViewer.images;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.pdfViewer.color.ColorSpace;
import com.solvalio.android.pdfViewer.images.decoders.RowHandler;

/**
 * Maps each component's samples 0..maxValue through its /Decode pair to 0..255 and hands the row on.
 */
public class DecodeHandler implements RowHandler {

	private final double[] decode;
	private final int maxValue;
	private final RowHandler next;

	public DecodeHandler(double[] decode, int maxValue, RowHandler next) {
		this.decode = decode;
		this.maxValue = maxValue;
		this.next = next;
	}

	@Override
	public ColorSpace getRowColorSpace() {
		return next.getRowColorSpace();
	}

	@Override
	public void processRow(int rowNum, int[][] rows, Canvas canvas, Paint paint, ColorSpace colorSpace) {
		for (int c = 0; c < rows.length; c++) {
			// a single pair serves every component
			int d = Math.min(2 * c, decode.length - 2);
			// min is the output for sample 0 and scale is the step per sample unit. With the pair
			// {1, 0} and maxValue 15, min is 255 and scale is -17, so sample 3 gives 204. Each
			// result is rounded and clamped to 0..255.
			double min = decode[d] * 255, scale = (decode[d + 1] - decode[d]) * 255 / maxValue;
			for (int i = 0; i < rows[c].length; i++)
				rows[c][i] = Math.max(0, Math.min(255, (int) Math.round(min + rows[c][i] * scale)));
		}
		next.processRow(rowNum, rows, canvas, paint, colorSpace);
	}
}
