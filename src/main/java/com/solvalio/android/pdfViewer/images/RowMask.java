package com.solvalio.android.pdfViewer.images;

/**
 * Sets the alpha of a row's pixels from the image mask.
 */
public interface RowMask {

	void apply(int rowNum, int[][] rows, int[] argbPixels);
}
