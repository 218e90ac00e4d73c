/*
 * Hands 16-bit samples to DecodeHandler with the pair {1, 0}, so sample 0 becomes 255 and 65535
 * becomes 0.
 */
package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.pdfViewer.images.decoders.RowHandler;

/**
 * Scales 16-bit samples to 255..0.
 */
public class InvertedGenericDepthHandler extends DecodeHandler {

	public InvertedGenericDepthHandler(RowHandler next) {
		super(new double[] {1, 0}, 65535, next);
	}
}
