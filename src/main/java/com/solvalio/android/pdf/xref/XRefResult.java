package com.solvalio.android.pdf.xref;

import com.solvalio.android.pdf.objects.PDFDictionary;

import java.util.Hashtable;

/**
 * What XRefLoader finds when it scans a whole file.
 */
public class XRefResult {
	/** PDFReference to XRefEntry. */
	public Hashtable objectIndex = new Hashtable();
	public int lastObjectNumber;
	/** Offset of the last "xref" keyword. */
	public long xrefOffset;
	public PDFDictionary trailer;
	/** The offset after the last "startxref", or -1. */
	public long xrefStreamOffset = -1;
}
