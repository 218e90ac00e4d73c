/*
 * Loads an object by parsing the file at its recorded byte offset.
 */
package com.solvalio.android.pdf.xref;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFReference;

/**
 * An object stored at a byte offset of the file.
 */
public class OffsetEntry extends XRefEntry {
	private final long offset;

	public OffsetEntry(long offset) {
		this.offset = offset;
	}

	@Override
	public PDFObject load(XRefReader reader, PDFReference ref) throws PDFException {
		SourceCursor lex = new SourceCursor(reader.getContent(), offset);

		// The first token at the offset must equal the requested object number; the cursor then
		// goes back so readIndirectObject reads the full header.
		if (ObjectReader.nextToken(lex).intValue() != ref.getObjectNumber())
			throw new PDFException("Object " + ref + " not found at offset " + offset);

		lex.setPosition(offset);
		return ObjectReader.readIndirectObject(lex, reader);
	}
}
