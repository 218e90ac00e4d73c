package com.solvalio.android.pdfViewer.fonts.encoding;

/**
 * Maps each code to the character of the same value.
 */
public class IdentityEncoding extends FontEncoding {

	public IdentityEncoding() {
		super(new char[256], "IdentityEncoding");
		// Code 0xE9 maps to U+00E9, and all 256 codes are defined.
		for (int i = 0; i < 256; i++)
			setGlyph(i, (char) i, null);
	}
}
