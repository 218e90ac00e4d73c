package com.solvalio.android.pdfViewer.images;

/**
 * The mask of an image, handing out the alpha of each row.
 */
public interface ImageMask {

	/**
	 * Returns a new RowMask for an image of the given size.
	 */
	RowMask createRowMask(int width, int height);
}
