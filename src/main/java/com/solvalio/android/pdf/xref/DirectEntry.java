/*
 * Holds an object already in memory and returns it from both getObject and load, so the file is
 * never read and the decryptor is never used.
 */
package com.solvalio.android.pdf.xref;

import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFReference;
import com.solvalio.android.pdf.security.SecurityHandler;

/**
 * An object added or set in memory.
 */
public class DirectEntry extends XRefEntry {
	private final PDFObject object;

	public DirectEntry(PDFObject object) {
		this.object = object;
	}

	@Override
	public PDFObject getObject(XRefReader reader, SecurityHandler decryptor, PDFReference ref) {
		return object;
	}

	@Override
	public PDFObject load(XRefReader reader, PDFReference ref) {
		return object;
	}
}
