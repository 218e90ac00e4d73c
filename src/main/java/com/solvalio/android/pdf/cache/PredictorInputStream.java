/*
 * Undoes PDF predictor filtering on the wrapped data one row at a time. The constructor reads the
 * predictor parameters from the dictionary, checks them and sizes the row buffers. Each fillBuffer
 * call decodes one row, taking the PNG path with a filter-type byte per row when the predictor is
 * 10 or more and the TIFF path otherwise, then copies the row out. rowBuf and prevRow swap on
 * every row so the last decoded row stays available for Up, Average and Paeth; both start with
 * bytesPerPixel bytes that are never written, so left neighbours before the row start read as
 * zero.
 */
package com.solvalio.android.pdf.cache;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.util.PdfNumbers;

import java.io.IOException;
import java.io.InputStream;

public class PredictorInputStream extends DecodingInputStream {
	private int predictor = 1;
	private int colors = 1;
	private int bitsPerComponent = 8;
	private int samplesPerRow;
	private int bytesPerPixel;
	private int rowLength;

	private byte[] rowBuf;
	private byte[] prevRow;

	/**
	 * Constructs a PredictorInputStream filter around <code>in</code>.
	 */
	public PredictorInputStream(InputStream in, PDFDictionary dict) throws PDFException {
		super(in);

		int columns = 1;

		if (dict.get("Predictor") != null) {
			predictor = PdfNumbers.getInt(dict.get("Predictor"));
		}
		if (dict.get("Columns") != null) {
			columns = PdfNumbers.getInt(dict.get("Columns"));
		}
		if (dict.get("Colors") != null) {
			colors = PdfNumbers.getInt(dict.get("Colors"));
		}
		if (dict.get("BitsPerComponent") != null) {
			bitsPerComponent = PdfNumbers.getInt(dict.get("BitsPerComponent"));
		}

		if (colors < 1 || columns < 1 || bitsPerComponent < 1) {
			throw new IllegalArgumentException("Invalid predictor parameters");
		}
		// Sizes are checked in long arithmetic so the int fields below cannot overflow; for
		// example Colors 3, Columns 5 and BitsPerComponent 8 give 15 samples, a 15-byte row and 3
		// bytes per pixel, while Columns 10 at 1 bit gives a 2-byte row.
		long samples = (long) colors * columns;
		long rowBytes = (samples * bitsPerComponent + 7) >> 3;
		long pixelBytes = ((long) colors * bitsPerComponent + 7) >> 3;
		if (samples > Integer.MAX_VALUE || rowBytes + pixelBytes > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("Invalid predictor parameters");
		}

		samplesPerRow = colors * columns;

		bytesPerPixel = (colors * bitsPerComponent + 7) >> 3;

		rowLength = (samplesPerRow * bitsPerComponent + 7) >> 3;

		rowBuf = new byte[rowLength + bytesPerPixel];
		prevRow = new byte[rowLength + bytesPerPixel];
		buffer = new byte[rowLength];
	}

	/**
	 * Adds whichever of left, up or upper-left lies closest to left + up - upLeft, with ties going
	 * to left, then up; for left 10, up 20 and upLeft 15, p is 15 and upLeft wins with distance 0.
	 */
	private void unfilterPaeth() {
		for (int i = bytesPerPixel; i < rowLength + bytesPerPixel; i++) {
			int left = rowBuf[i - bytesPerPixel] & 0xff;
			int up = prevRow[i] & 0xff;
			int upLeft = prevRow[i - bytesPerPixel] & 0xff;

			int p = left + up - upLeft;
			int pa = Math.abs(p - left);
			int pb = Math.abs(p - up);
			int pc = Math.abs(p - upLeft);

			if (pa <= pb && pa <= pc) {
				rowBuf[i] += left;
			} else {
				if (pb <= pc) {
					rowBuf[i] += up;
				} else {
					rowBuf[i] += upLeft;
				}
			}
		}
	}

	/**
	 * The swap must come before the read, so that the row just decoded becomes prevRow; a read
	 * shorter than a full row ends decoding.
	 */
	private boolean readRow() throws IOException {
		byte[] tmp = prevRow;
		prevRow = rowBuf;
		rowBuf = tmp;

		int bytesRead = source.read(rowBuf, bytesPerPixel, rowLength);
		return bytesRead >= rowLength;
	}

	private void unfilterSub() {
		for (int i = bytesPerPixel; i < rowLength + bytesPerPixel; i++) {
			rowBuf[i] += (rowBuf[i - bytesPerPixel] & 0xff);
		}
	}

	private void unfilterAverage() {
		for (int i = bytesPerPixel; i < rowLength + bytesPerPixel; i++) {
			rowBuf[i] += ((rowBuf[i - bytesPerPixel] & 0xff) + (prevRow[i] & 0xff)) >> 1;
		}
	}

	private boolean readPngRow() throws IOException {
		// PNG filter type byte, shifted into the predictor value range
		int filterType = source.read() + 10;

		if (!readRow())
			return false;

		// Any other filter type, including 10 for a type byte of 0, leaves the row as read.
		switch (filterType) {
		case 11:
			unfilterSub();
			break;
		case 12:
			unfilterUp();
			break;
		case 13:
			unfilterAverage();
			break;
		case 14:
			unfilterPaeth();
			break;
		}

		return true;
	}

	private boolean unfilterTiff() throws IOException {
		if (!readRow())
			return false;

		// Only predictor 2 changes the bytes; other TIFF values pass the row through.
		if (predictor == 2) {
			if (bitsPerComponent == 1) {
				// Seeds x with the byte before the row, which is zero, so the first pixel has no
				// predecessor bits.
				long x = rowBuf[bytesPerPixel - 1] & 0xFF;
				for (int j = bytesPerPixel; j < rowLength + bytesPerPixel; j++) {
					x = (x << 8) | (rowBuf[j] & 0xFF);
					// each bit, first to last, is added (xor) to the decoded bit one pixel before it
					for (int k = 7; k >= 0; k--)
						x ^= ((x >> (k + colors)) & 1) << k;
					rowBuf[j] = (byte) x;
				}
			} else if (bitsPerComponent == 8) {
				for (int i = bytesPerPixel; i < rowLength + bytesPerPixel; i++) {
					// At 8 bits, colors equals bytesPerPixel, so i - colors reaches back into the
					// leading zero bytes for the first pixel.
					rowBuf[i] += rowBuf[i - colors];
				}
			} else {
				// Other depths unpack samples most significant bit first, add each to the last
				// decoded sample of the same colour modulo 2^bitsPerComponent, and repack them; at
				// 4 bits with one colour, 0x12 gives 1 and then 1 + 2 = 3, so 0x13.
				int[] history = new int[colors];

				long mask = (1 << bitsPerComponent) - 1;
				int inPos = bytesPerPixel;
				long outBits = 0;
				int inBitCount = 0;
				int outBitCount = 0;
				int outPos = inPos;
				long inBits = 0;
				for (int j = 0; j < samplesPerRow; j++) {
					while (inBitCount < bitsPerComponent) {
						inBits = (rowBuf[inPos] & 0xFF) | (inBits << 8);
						inBitCount += 8;
						inPos++;
					}

					int slot = j % colors;
					history[slot] = (int) ((history[slot] + (inBits >> (inBitCount - bitsPerComponent))) & mask);

					outBits = history[slot] | (outBits << bitsPerComponent);
					inBitCount -= bitsPerComponent;
					outBitCount += bitsPerComponent;

					while (outBitCount >= 8) {
						rowBuf[outPos] = (byte) (outBits >> (outBitCount - 8));
						outPos++;
						outBitCount -= 8;
					}
				}

				// Writes the final partial byte left-aligned, with zero low bits.
				if (outBitCount > 0) {
					rowBuf[outPos] = (byte) (outBits << (8 - outBitCount));
				}
			}
		}

		return true;
	}

	private void unfilterUp() {
		for (int i = bytesPerPixel; i < rowLength + bytesPerPixel; i++) {
			rowBuf[i] += (prevRow[i] & 0xff);
		}
	}

	private boolean decodeRow() throws IOException {
		if (predictor >= 10) {
			return readPngRow();
		}

		return unfilterTiff();
	}

	@Override
	protected int fillBuffer(byte[] out) throws IOException {
		/*
		 * Copy the decoded row, skipping the leading bytesPerPixel bytes
		 */
		if (decodeRow()) {
			System.arraycopy(rowBuf, bytesPerPixel, out, 0, rowLength);
			return rowLength;
		}
		return 0;
	}
}
