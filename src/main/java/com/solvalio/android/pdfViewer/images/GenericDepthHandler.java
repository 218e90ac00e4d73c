/*
 * Hands 16-bit samples to DecodeHandler with maxValue 65535 and the pair {0, 1}, so 65535 becomes
 * 255.
 */
package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.pdfViewer.images.decoders.RowHandler;

/**
 * Scales 16-bit samples to 0..255.
 */
public class GenericDepthHandler extends DecodeHandler {

	public GenericDepthHandler(RowHandler next) {
		super(new double[] {0, 1}, 65535, next);
	}
}
