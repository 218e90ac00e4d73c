/*
 * Keeps PDF content in one in-memory byte array and serves random-access reads, in-place
 * overwrites, appends and stream writes from it. Appending builds a larger array and updates the
 * stored length, which the read methods check positions against.
 */
package com.solvalio.android.pdf.xref;

import com.solvalio.android.pdf.source.PDFContent;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Byte Array extension for the, PDFContent interface.
 * 
 *
 */
public class ByteArrayContent implements PDFContent {

	private byte[] data;
	private int readPos;
	private int length;

	public ByteArrayContent(byte[] inData) {
		data = inData;
		readPos = 0;
		length = inData.length;
	}

	@Override
	public synchronized void append(byte[] inb) {
		// With 4 existing bytes and 3 appended, the new array holds 7 bytes, the appended ones at
		// indexes 4 to 6.
		byte[] newdata = new byte[data.length + inb.length];

		System.arraycopy(data, 0, newdata, 0, data.length);
		System.arraycopy(inb, 0, newdata, data.length, inb.length);

		length = newdata.length;
		data = newdata;

	}

	@Override
	public void close() {

		data = null;

	}

	@Override
	public long length() {

		return length;
	}

	@Override
	public synchronized int read(long inPosition) {
		int ret = -1;

		if (inPosition < length) {
			readPos = (int) inPosition;
			// Masking with 0xFF turns a signed byte such as -1 into 255, so -1 is returned only
			// past the end.
			ret = data[readPos++] & 0xFF;
		}

		return ret;
	}

	@Override
	public synchronized int read(long inPosition, byte[] buf, int off, int len) {
		int ret = -1;

		if (inPosition < length) {
			// Copies only the bytes left before length: length 10, position 8 and len 5 copy and
			// return 2.
			ret = Math.min((int) (length - inPosition), len);

			System.arraycopy(data, (int) inPosition, buf, off, ret);
		}

		return ret;
	}

	@Override
	public synchronized void setBytes(byte[] inb, long inStart) {

		// Writes over existing bytes without growing the array or changing length.
		System.arraycopy(inb, 0, data, (int) inStart, inb.length);
	}

	@Override
	public void writeContents(OutputStream inOS) throws IOException {

		inOS.write(data);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.android.pdf.source.PDFContent#writeContents(java.io.OutputStream, long, long)
	 */
	@Override
	public synchronized void writeContents(OutputStream outS, long pos, long len) throws IOException {
		outS.write(data, (int)pos, (int)len);
	}

}
