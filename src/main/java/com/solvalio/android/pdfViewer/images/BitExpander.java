/*
 * Configures a DecodeHandler for 1, 2 or 4 bit samples, with the sign of the mode choosing plain
 * or inverted output.
 */
package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.pdfViewer.images.decoders.RowHandler;

/**
 * Scales 1, 2 or 4 bit samples to 0..255, or to 255..0 for the inverted modes.
 */
public class BitExpander extends DecodeHandler {

	public static final int ONE_BIT = 1;
	public static final int TWO_BIT = 2;
	public static final int FOUR_BIT = 4;
	public static final int ONE_BIT_INVERTED = -1;
	public static final int TWO_BIT_INVERTED = -2;
	public static final int FOUR_BIT_INVERTED = -4;

	public BitExpander(int mode, RowHandler next) {
		// Mode 4 gives maxValue 15 and the pair {0, 1}. Mode -2 gives maxValue 3 and the pair {1,
		// 0}, so sample 0 becomes 255.
		super(mode > 0 ? new double[] {0, 1} : new double[] {1, 0}, (1 << Math.abs(mode)) - 1, next);
	}
}
