/*
 * Subclasses decode into buf through fillBuffer, and read, skip and available hand out the bytes
 * between pos and end, calling refill whenever that window is empty. When the wrapped stream is
 * itself a BufferedFilterInputStream, fillSource adopts that stream's buf, pos and end as its
 * source window, so chained filters pass data through shared arrays; other streams are read into a
 * private srcBuf. A read error or end of data is latched in error or eof, after which refill stops
 * loading and reads report it.
 */
package com.solvalio.android.pdf.cache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BufferedFilterInputStream extends FilterInputStream {
	// Source buffer fields.
	protected byte srcBuf[];
	protected int srcEnd = 0;
	protected int srcPos = 0;

	protected byte buf[];
	protected int end = 0;
	protected int pos = 0;
	protected IOException error = null;
	protected boolean eof = false;
	// The number of bytes to reserve at the end of the buffer. Used by
	// subclasses.
	protected int reserve;

	public BufferedFilterInputStream(InputStream in, int sourceBufferSize, int bufferSize, int reserveBytes) {
		super(in);
		this.reserve = reserveBytes;
		// The buffer holds bufferSize bytes, then reserve bytes for subclasses, then one more; for
		// example sizes 4096 and 16 give 4113 bytes.
		buf = new byte[bufferSize + reserveBytes + 1];
		if (in instanceof BufferedFilterInputStream) {
			srcBuf = ((BufferedFilterInputStream) in).buf;
		} else {
			srcBuf = new byte[sourceBufferSize];
		}
	}

	@Override
	public synchronized int available() {
		if (end <= pos) {
			refill();
		}
		return end - pos;
	}

	/**
	 * Returns true at once while unread source bytes remain, and otherwise tries to load more,
	 * giving false on eof, a latched error or an empty load.
	 */
	protected boolean fillSource() {
		if (srcEnd <= srcPos) {
			if (eof || error != null)
				return false;

			try {
				if (in instanceof BufferedFilterInputStream) {
					BufferedFilterInputStream bfin = (BufferedFilterInputStream) in;
					// Writes the consumed position back first; if the upstream stream has latched
					// eof or an error, its refill does nothing and srcPos comes back unchanged.
					bfin.pos = srcPos;
					bfin.refill();
					error = bfin.error;
					srcBuf = bfin.buf;
					srcPos = bfin.pos;
					srcEnd = bfin.end; // may be 0
				} else {
					srcPos = 0;
					srcEnd = in.read(srcBuf, srcPos, srcBuf.length);
				}
			} catch (IOException e) {
				error = e;
				return false;
			}
			return srcEnd > srcPos;
		}

		return true;
	}

	// Skips the rest of this stream's data until the end or an error.
	public synchronized void drainStream() {
		try {
			while (!eof && error == null) {
				if (skip(Long.MAX_VALUE) < 0) {
					eof = true;
				}
			}
		} catch (IOException e) {
			if (error == null) {
				error = e;
			}
		}

		// Empties the source window so no stale source bytes are read after draining.
		srcEnd = 0;
		srcPos = 0;
	}

	public abstract void fillBuffer();

	protected void refill() {
		if (!eof && error == null) {
			resetBuffer();
			fillBuffer();
		}
	}

	protected void resetBuffer() {
		pos = end = 0;
	}

	@Override
	public synchronized int read() throws IOException {
		if (end <= pos) {
			refill();
			if (end <= pos) {
				if (error != null)
					throw error;
				return -1;
			}
		}
		return buf[pos++] & 0xff;
	}

	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		if (b == null) {
			// A null destination skips len bytes instead of copying them.
			return (int) skip(len);
		}
		if (len > 0) {
			if (end <= pos) {
				refill();
				if (end <= pos) {
					if (error != null)
						throw error;
					return -1;
				}
			}

			int advance = end - pos;

			// Copies only what is already buffered, so a short count does not mean the data has
			// ended.
			if (len > advance) {
				len = advance;
			}

			System.arraycopy(buf, pos, b, off, len);

			pos += len;
		}
		return len;
	}

	/**
	 * Skips bytes by advancing through refilled buffers without calling read.
	 * Returns -1 when the data ends before <code>n</code> bytes were skipped.
	 */
	@Override
	public synchronized long skip(long n) throws IOException {
		long r = n;
		while (r > 0) {
			if (end <= pos) {
				refill();
				if (end <= pos) {
					if (error != null)
						throw error;
					return -1;
				}
			}
			int bytesRemaining = end - pos;
			if (r <= bytesRemaining) {
				pos += (int) r;
				r = 0;
				break;
			}
			pos += bytesRemaining;
			r -= bytesRemaining;
		}
		return n;
	}
}
