/*
 * Reads single objects out of an object stream by object number, loading the stream the first time
 * one is needed. The first getObject call resolves the stream through the XRefReader and keeps its
 * decoded bytes and /First. It also reads /N pairs of object number and relative offset into a
 * table, and later calls reuse all of these.
 */
package com.solvalio.android.pdf.xref;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFReference;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.source.PDFContent;

import java.util.Hashtable;

/**
 * An object stream (/Type /ObjStm), read when the first of its objects is needed.
 */
public class ObjectStream {
	private final Integer streamNumber;
	private final XRefReader reader;
	private PDFContent data;
	private int first;
	private Hashtable<Integer, Integer> offsets;

	public ObjectStream(Integer streamNumber, XRefReader reader) {
		this.streamNumber = streamNumber;
		this.reader = reader;
	}

	/**
	 * The whole method holds the lock, so concurrent first calls still load the stream and build
	 * the table once.
	 */
	public synchronized PDFObject getObject(int objectNumber) throws PDFException {
		if (offsets == null) {
			PDFObject obj = reader.getObject(new PDFReference(reader, streamNumber, 0));
			if (!(obj instanceof PDFStream))
				throw new PDFException("Missing object stream " + streamNumber);

			PDFStream stream = (PDFStream) obj;
			data = new ByteArrayContent(stream.getDecodedData());
			first = stream.get("First").intValue();

			offsets = new Hashtable<Integer, Integer>();
			SourceCursor lex = new SourceCursor(data, 0);
			for (int i = stream.get("N").intValue(); i > 0; i--) {
				int number = ObjectReader.nextToken(lex).intValue();
				offsets.put(number, ObjectReader.nextToken(lex).intValue());
			}
		}

		Integer offset = offsets.get(objectNumber);
		// An object missing from the table gives null; a listed one is parsed at /First plus its
		// offset, so /First 40 and offset 12 start at byte 52.
		return offset == null ? null : ObjectReader.readObject(new SourceCursor(data, first + offset), reader);
	}
}
