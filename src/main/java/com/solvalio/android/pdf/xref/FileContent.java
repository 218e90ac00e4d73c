package com.solvalio.android.pdf.xref;

import com.solvalio.android.debug.ErrorLog;
import com.solvalio.android.pdf.source.PDFContent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>
 * <b>FileContent</b> is an implementation of the PDFContent interface for
 * accessing PDF files On Disk.
 * </p>
 * 
 */
public class FileContent implements PDFContent {

	/**
	 * All reads and writes go straight through to this buffer; close() and finalize() set it to
	 * null, so any later call on this object throws a NullPointerException.
	 */
	private RandomAccessBuffer file;

	/**
	 * Creates a new instance of FileContent using an existing input file.
	 * 
	 * @param f
	 *            file input for reading the file.
	 * @throws java.io.IOException
	 *             throw an IOException if file cannot be found or opened.
	 */
	public FileContent(File f) throws IOException {
		// Opens the file read-only; use the two-argument constructor to pass another mode through
		// unchanged.
		file = new RandomAccessBuffer(f, "r");
	}

	public FileContent(File inFile, String inMode) throws IOException {
		file = new RandomAccessBuffer(inFile, inMode);

	}

	@Override
	public void append(byte[] inb) throws IOException {
		file.append(inb);
	}

	@Override
	public void close() {

		// Any Throwable from closing is logged and swallowed, so callers never see a close
		// failure.
		try {
			file.close();
		} catch (Throwable e) {
			ErrorLog.log(e);
		}

		// Clearing the field lets finalize() skip a second close of the same buffer.
		file = null;
	}

	@Override
	protected void finalize() {
		try {
			if (file != null)
				file.close();
		} catch (IOException e) {

		} finally {
			file = null;
		}
	}

	@Override
	public long length() throws IOException {
		return file.length();

	}

	@Override
	public int read(long inPosition) throws IOException {
		return file.read(inPosition);
	}

	@Override
	public int read(long inPosition, byte[] buf, int off, int len) throws IOException {
		return file.read(inPosition, buf, off, len);
	}

	@Override
	public void setBytes(byte[] inb, long inStart) throws IOException {
		file.setBytes(inb, inStart);
	}

	@Override
	public void writeContents(OutputStream inOS) throws IOException {
		// Writes the whole content, from offset 0 through the current length.
		file.writeContents(inOS, 0, file.length());

	}
	 
	@Override
	public void writeContents(OutputStream outS, long pos, long len) throws IOException {
		file.writeContents(outS, pos, len);
	} 

}
