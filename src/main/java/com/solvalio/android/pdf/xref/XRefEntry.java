package com.solvalio.android.pdf.xref;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFContainer;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFReference;
import com.solvalio.android.pdf.security.SecurityHandler;

/**
 * Where an indirect object is found. The object is read and decrypted once and then kept, so
 * resolving a reference always gives the same instance.
 */
public abstract class XRefEntry {
	private PDFObject object;

	/**
	 * Synchronized so each entry is loaded and decrypted once, even when resolved concurrently.
	 */
	public synchronized PDFObject getObject(XRefReader reader, SecurityHandler decryptor, PDFReference ref)
			throws PDFException {
		// A null from load is not kept, so the next call loads again.
		if (object == null) {
			object = load(reader, ref);
			// Decryption runs before the object is kept, so it happens at most once per entry.
			if (decryptor != null && object != null)
				decryptor.decrypt(object, ref);
			if (object instanceof PDFContainer)
				((PDFContainer) object).setReference(ref);
		}
		return object;
	}

	/** Reads the object as it is stored, without keeping it. */
	public abstract PDFObject load(XRefReader reader, PDFReference ref) throws PDFException;
}
