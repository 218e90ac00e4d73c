package com.solvalio.android.pdfViewer.images;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdfViewer.color.ColorSpace;
import com.solvalio.android.pdfViewer.images.decode.RowDecoder;
import com.solvalio.android.pdfViewer.images.decoders.RowHandler;

/**
 * Scales an image's first component to a new size (nearest sample) through a lookup table.
 */
public class ImageScaler implements RowHandler {

	private final int srcWidth, srcHeight, width, height;
	private final int[] lut;
	private final byte[] scaled;

	private ImageScaler(int srcWidth, int srcHeight, int width, int height, int[] lut) {
		this.srcWidth = srcWidth;
		this.srcHeight = srcHeight;
		this.width = width;
		this.height = height;
		this.lut = lut;
		// One byte per target pixel, and only the first component is kept.
		scaled = new byte[width * height];
	}

	/**
	 * @return width * height 8-bit samples, row by row
	 */
	public static byte[] scale(RowDecoder decoder, int width, int height, int[] lut) throws PDFException {
		ImageScaler scaler = new ImageScaler(decoder.getWidth(), decoder.getHeight(), width, height, lut);
		// processRow never uses the canvas or paint.
		decoder.draw(scaler, null, null);
		return scaler.scaled;
	}

	/**
	 * Returning null means samples reach processRow unconverted and draw skips
	 * setBitsPerComponent.
	 */
	@Override
	public ColorSpace getRowColorSpace() {
		return null;
	}

	/**
	 * Target row y takes source row y * srcHeight / height, rounded down. The loop starts at the
	 * ceiling of rowNum * height / srcHeight. For example, scaling 4 rows to 10, source row 1
	 * fills rows 3 and 4. When shrinking, a source row may fill no target row at all. The products
	 * use long so large sizes don't overflow int.
	 */
	@Override
	public void processRow(int rowNum, int[][] rows, Canvas canvas, Paint paint, ColorSpace colorSpace) {
		// the target rows whose nearest source row is this one
		for (int y = (int) (((long) rowNum * height + srcHeight - 1) / srcHeight);
				y < height && (long) y * srcHeight / height == rowNum; y++)
			for (int x = 0; x < width; x++)
				scaled[y * width + x] = (byte) lut[rows[0][(int) ((long) x * srcWidth / width)]];
	}
}
