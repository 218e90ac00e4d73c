package com.solvalio.android.pdfViewer.images;

/**
 * Tables map an 8-bit sample to an output byte, as ImageScaler indexes them.
 */
public class LookupTables {

	/**
	 * Maps each 8-bit sample to itself.
	 */
	public static final int[] DEFAULT = new int[256];

	static {
		for (int i = 0; i < 256; i++)
			DEFAULT[i] = i;
	}
}
