/*
 * Gives the parser byte-by-byte access to PDFContent through a 4096-byte block that is reread as
 * the position moves.
 */
package com.solvalio.android.pdf.xref;

import com.solvalio.android.pdf.parser.PDFLexer;
import com.solvalio.android.pdf.source.PDFContent;

import java.io.IOException;

/**
 * A PDFLexer over PDFContent that reads the content a block at a time.
 */
public class SourceCursor implements PDFLexer {
	private final PDFContent content;
	private final byte[] block = new byte[4096];
	private long blockStart;
	private int blockLength;
	private long position;

	public SourceCursor(PDFContent content, long offset) {
		this.content = content;
		position = offset;
	}

	@Override
	public int read() throws IOException {
		// The block is refilled from the current position whenever the position falls outside it,
		// so setPosition can move anywhere; an empty read returns -1 without advancing.
		if (position < blockStart || position >= blockStart + blockLength) {
			blockStart = position;
			blockLength = Math.max(content.read(position, block, 0, block.length), 0);
			if (blockLength == 0)
				return -1;
		}
		// Bytes come back as 0 to 255, so only -1 marks the end of data.
		return block[(int) (position++ - blockStart)] & 0xFF;
	}

	@Override
	public long getPosition() {
		return position;
	}

	@Override
	public void setPosition(long position) {
		this.position = position;
	}
}
