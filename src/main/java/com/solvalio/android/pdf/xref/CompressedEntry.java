package com.solvalio.android.pdf.xref;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFReference;
import com.solvalio.android.pdf.security.SecurityHandler;

/**
 * An object stored in an object stream.
 */
public class CompressedEntry extends XRefEntry {
	private final ObjectStream stream;

	public CompressedEntry(ObjectStream stream, PDFReference ref) {
		this.stream = stream;
	}

	/** Objects in an object stream are not encrypted one by one: the stream is. */
	@Override
	public PDFObject getObject(XRefReader reader, SecurityHandler decryptor, PDFReference ref) throws PDFException {
		// The object stream was decrypted as a whole, so decrypting each object again would garble
		// its strings.
		return super.getObject(reader, null, ref);
	}

	@Override
	public PDFObject load(XRefReader reader, PDFReference ref) throws PDFException {
		return stream.getObject(ref.getObjectNumber());
	}
}
