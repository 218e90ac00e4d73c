package com.solvalio.android.pdfViewer.fonts.encoding;

import java.util.Arrays;

/**
 * An encoding with no code defined, the base on which a font's /Differences are set.
 */
public class DifferencesEncoding extends FontEncoding {

	public DifferencesEncoding() {
		super(new char[256], "DifferencesEncoding");
		// Every code starts as U+FFFD until the font's /Differences set it.
		Arrays.fill(getGlyphs(), '\ufffd');
	}
}
