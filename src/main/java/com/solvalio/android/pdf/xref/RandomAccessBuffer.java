/*
 * Wraps one RandomAccessFile for reads and writes at given positions.
 */
package com.solvalio.android.pdf.xref;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Positioned reads and writes on a file.
 */
public class RandomAccessBuffer {
	private final RandomAccessFile file;

	public RandomAccessBuffer(File f, String mode) throws IOException {
		file = new RandomAccessFile(f, mode);
	}

	/**
	 * Seeking and writing happen under the buffer's lock, as in the other positioned methods, so
	 * another thread cannot move the file pointer between the seek and the access.
	 */
	public synchronized void append(byte[] b) throws IOException {
		file.seek(file.length());
		file.write(b);
	}

	public void close() throws IOException {
		file.close();
	}

	public long length() throws IOException {
		return file.length();
	}

	public synchronized int read(long position) throws IOException {
		file.seek(position);
		return file.read();
	}

	public synchronized int read(long position, byte[] buf, int off, int len) throws IOException {
		file.seek(position);
		return file.read(buf, off, len);
	}

	public synchronized void setBytes(byte[] b, long start) throws IOException {
		file.seek(start);
		file.write(b);
	}

	public synchronized void writeContents(OutputStream out, long position, long length) throws IOException {
		byte[] buf = new byte[8192];
		file.seek(position);
		// Copies at most length bytes in chunks of up to 8192 and stops early if the file ends
		// first.
		for (int n; length > 0 && (n = file.read(buf, 0, (int) Math.min(buf.length, length))) > 0; length -= n)
			out.write(buf, 0, n);
	}
}
