package com.solvalio.android.pdf.xref;

import com.solvalio.android.pdf.parser.PDFLexer;

import java.io.IOException;

/**
 * Character classes of the PDF syntax.
 */
public class Tokenizer {
	/** 1 for white-space, 2 for delimiters, 0 for regular characters. */
	public static final int[] CHAR_TYPES = new int[256];

	static {
		// These are the PDF white-space bytes: NUL, tab, LF, FF, CR and space.
		for (char c : "\0\t\n\f\r ".toCharArray())
			CHAR_TYPES[c] = 1;
		for (char c : "()<>[]{}/%".toCharArray())
			CHAR_TYPES[c] = 2;
	}

	/** Skips white-space; returns the first other byte, or -1 at the end. */
	public static int readNonWhitespace(PDFLexer lexer) throws IOException {
		int b;
		do {
			b = lexer.read();
		} while (b != -1 && CHAR_TYPES[b] == 1);
		return b;
	}
}
