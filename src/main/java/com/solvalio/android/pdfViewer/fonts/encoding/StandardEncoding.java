/*
 * Holds one shared 256-entry table from codes to characters and turns text into content-stream
 * bytes with it, letting ASCII characters pass through unchanged.
 */
package com.solvalio.android.pdfViewer.fonts.encoding;

public class StandardEncoding extends FontEncoding {

	/**
	 * Built eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private static final StandardEncoding INSTANCE = new StandardEncoding();

	private StandardEncoding() {
		// The array index is the code. Each concatenated piece covers 32 codes, and U+FFFD marks a
		// code that has no character.
		super(("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"
				+ " !\"#$%&\u2019()*+,-./0123456789:;<=>?"
				+ "@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_"
				+ "\u2018abcdefghijklmnopqrstuvwxyz{|}~\ufffd"
				+ "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"
				+ "\ufffd\u00a1\u00a2\u00a3\u2044\u00a5\u0192\u00a7\u00a4'\u201c\u00ab\u2039\u203a\ufb01\ufb02\ufffd\u2013\u2020\u2021\u00b7\ufffd\u00b6\u2022\u201a\u201e\u201d\u00bb\u2026\u2030\ufffd\u00bf"
				+ "\ufffd`\u00b4\u02c6\u02dc\u00af\u02d8\u02d9\u00a8\ufffd\u02da\u00b8\ufffd\u02dd\u02db\u02c7\u2014\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"
				+ "\ufffd\u00c6\ufffd\u00aa\ufffd\ufffd\ufffd\ufffd\u0141\u00d8\u0152\u00ba\ufffd\ufffd\ufffd\ufffd\ufffd\u00e6\ufffd\ufffd\ufffd\u0131\ufffd\ufffd\u0142\u00f8\u0153\u00df\ufffd\ufffd\ufffd\ufffd").toCharArray(), "StandardEncoding");
	}

	public static FontEncoding getInstance() {
		return INSTANCE;
	}

	/** Content-stream text as bytes: ASCII as it is, any other char by its code here. */
	public static byte[] encode(String text) {
		// The table's encoding fills the bytes first, then each char below 128 overwrites its byte
		// with its own value, so 'A' is written as byte 65 whatever the table maps it to.
		byte[] data = INSTANCE.encode(text, false);
		for (int i = 0; i < data.length; i++)
			if (text.charAt(i) < 128)
				data[i] = (byte) text.charAt(i);
		return data;
	}
}
