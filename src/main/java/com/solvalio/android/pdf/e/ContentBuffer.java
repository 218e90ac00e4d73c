package com.solvalio.android.pdf.e;

import java.io.ByteArrayOutputStream;

/**
 * A growable byte buffer that content-stream operators are written into.
 */
public class ContentBuffer extends ByteArrayOutputStream {

	public ContentBuffer(int capacity) {
		super(capacity);
	}

	public void append(byte[] bytes) {
		// Writes the whole array. A null array throws NullPointerException.
		write(bytes, 0, bytes.length);
	}

	public void appendByte(byte b) {
		write(b);
	}
}
