package com.solvalio.android.pdf.f;

/**
 * A run of bytes of the file: an entry pair of a signature's /ByteRange.
 */
public class ByteRange {
	private final int offset;
	private final int length;

	public ByteRange(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	/** The position just past the range. */
	public int getEnd() {
		// An int sum: offset 0 and length 1200 give 1200, the first byte after the range. It
		// overflows past Integer.MAX_VALUE.
		return offset + length;
	}
}
