/*
 * Builds an index from PDF object numbers to where each object can be loaded, and resolves objects
 * through it. The constructor reads the version header, locates `startxref` near the end of the
 * file, and follows classic xref tables or xref streams through their /Prev chains. When that
 * fails, it rebuilds the index by scanning the whole file, and it sets up a SecurityHandler when
 * the trailer has an Encrypt dictionary and a file ID. Objects from other readers can be copied in
 * by rewriting their references to new numbers allocated after `lastObjectNumber`. Objects added
 * or replaced through `setObject` and `addObject` are held in memory as DirectEntry values.
 */
package com.solvalio.android.pdf.xref;

import com.solvalio.android.debug.ErrorLog;
import com.solvalio.android.pdf.IPassword;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFContainer;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFNull;
import com.solvalio.android.pdf.objects.PDFNumber;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFReference;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdf.objects.PDFWrapper;
import com.solvalio.android.pdf.parser.PDFLexer;
import com.solvalio.android.pdf.security.SecurityHandler;
import com.solvalio.android.pdf.source.PDFContent;
import com.solvalio.android.pdf.source.PDFSource;
import com.solvalio.android.resources.Messages;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class XRefReader {
	protected PDFSource source;
	protected PDFContent content;
	/**
	 * Maps each PDFReference to an XRefEntry: OffsetEntry for objects stored at a file offset,
	 * CompressedEntry for objects inside an object stream, DirectEntry for objects held in memory.
	 * The first entry stored for a reference is kept by every reader method here, so the newest
	 * xref section, read first, wins.
	 */
	protected Hashtable objectIndex;
	/**
	 * Highest object number known so far; addObject takes the next number after it, so it must
	 * cover every indexed object before objects are added.
	 */
	protected int lastObjectNumber;
	protected PDFDictionary trailer;
	
	/**
	 * Offset of the xref section reached from startxref (or found by the rebuild scan);
	 * readTrailer uses it to avoid re-reading that section through a /Prev.
	 */
	protected long xrefOffset;
	
	protected static final int XREF_NONE = 0;
	protected static final int XREF_TABLE = 1;
	protected static final int XREF_HYBRID = 2;
	
	private int majorVersion;
	private int minorVersion;
	
	protected int xrefType;
	/**
	 * Object stream number to ObjectStream, created lazily, so that every compressed entry naming
	 * the same stream shares one ObjectStream.
	 */
	protected Hashtable objectStreams;
	/**
	 * References of the xref streams read on the stream path; created only in readXRef before
	 * readXRefStreamEntries, which appends to it while following /Prev.
	 */
	protected Vector xrefStreams;
	
	private boolean dirty;
	
	/** Offsets of the xref tables reached through /Prev, so that a loop ends. */
	private Hashtable readTableOffsets = new Hashtable();
	
	protected SecurityHandler decryptor;
	
	/**
	 * Trailer entries that resolveTrailerRefs requires to be present in the index when they are
	 * indirect references.
	 */
	private static final String[] TRAILER_KEYS = new String[] {"Prev", "Root", "Encrypt"};
	
	protected XRefReader() {
		objectIndex = new Hashtable();
		lastObjectNumber = 0;
		majorVersion = 1;
		minorVersion = 5;
		xrefType = XREF_NONE;
		dirty = false;
	}

	/**
	 * Order matters: readXRef sets `trailer`, which initFileId and getFileId read, and the
	 * security handler needs both the Encrypt dictionary and the first file ID string. When either
	 * is missing, decryptor stays null and getObject passes null on to the entries.
	 */
	public XRefReader(PDFSource source, IPassword password) throws PDFException, IOException {
		this();

		this.source = source;
		content = source.getContent();

		// An empty source is rejected before findVersion and findStartXRef try to read from it.
		if (content.length() == 0)
			throw new PDFException(Messages.getString("zerolengthdocument"));

		findVersion();
		
		// read xref table/stream from document
		// xre tables contain the list of objects and position for each object in the file
		readXRef();

		initFileId();

		PDFString idKey = getFileId();

		PDFObject encryptObj = trailer.lookup("Encrypt");

		if (encryptObj != null && idKey != null && encryptObj instanceof PDFDictionary) {
			PDFDictionary encrypt = (PDFDictionary) encryptObj;

			// The Encrypt dictionary is marked as not encrypted before it is passed to
			// SecurityHandler.
			encrypt.setEncrypted(false);
			decryptor = new SecurityHandler(encrypt, password, idKey.getBytes());
		}
		
	}

	
	
	/**
	 * Reads `length` bytes as an unsigned big-endian number, e.g. bytes 0x01 0x2C with length 2
	 * give (1 << 8) + 44 = 300; a length of 0 gives 0.
	 */
	private int readBigEndianInt(byte[] data, int offset, int length) {
		int result = 0;

		for (int i = 0; i < length; i++) {
			result = (result << 8) + (data[i + offset] & 0xFF);
		}

		return result;
	}

	/**
	 * Adds to `prev` every key of `last` that `prev` lacks, so the trailer read first (the newest)
	 * keeps its values and older trailers only fill gaps; container values are re-owned by `prev`.
	 * With no previous trailer, `last` itself becomes the trailer.
	 */
	private PDFDictionary mergeTrailers(PDFDictionary prev, PDFDictionary last) {
		if (prev == null)
			return last;
		
		// copy entries from old trailer to new trailer
		for (Enumeration e = last.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			
			if (prev.getRaw(key) != null)
				continue;

			PDFObject value = last.getRaw(key);
			
			if (value instanceof PDFContainer)
				((PDFContainer) value).setOwner(prev);

			prev.put(key, value);
		}

		return prev;
	}

	private void readXRefStreamEntries(PDFStream xrefObj) throws PDFException {
		readXRefStreamEntries(xrefObj, new Hashtable());
	}

	/**
	 * Decodes an xref stream into objectIndex, then follows its /Prev to the next older xref
	 * stream; `visitedOffsets` records each /Prev offset so a chain that loops back ends instead
	 * of recursing forever.
	 */
	private void readXRefStreamEntries(PDFStream xrefObj, Hashtable visitedOffsets) throws PDFException {
		PDFArray wObj = (PDFArray) xrefObj.get("W");

		if (wObj == null || wObj.size() < 3)
			throw new PDFException("Invalid cross-reference stream");

		// Each entry is the sum of the /W widths, e.g. W [1 2 1] gives w = 4, and the bytes 01 00
		// 0F 00 decode as type 1, offset 15, generation 0. Negative widths, a zero total and a
		// total beyond int range are rejected.
		int[] fieldWidths = new int[wObj.size()];
		int w = 0;

		for (int i = 0; i < fieldWidths.length; i++) {
			fieldWidths[i] = wObj.get(i).intValue();
			if (fieldWidths[i] < 0 || w + (long) fieldWidths[i] > Integer.MAX_VALUE)
				throw new PDFException("Invalid cross-reference stream");
			w += fieldWidths[i];
		}

		if (w <= 0)
			throw new PDFException("Invalid cross-reference stream");

		PDFArray indexObj = (PDFArray) xrefObj.get("Index");

		// Without /Index, a single subsection covering objects 0 to Size-1 is assumed; without a
		// numeric /Size there is nothing to read.
		if (indexObj == null) {
			PDFObject sizeObj = xrefObj.get("Size");

			if (sizeObj == null || !(sizeObj instanceof PDFNumber))
				return;

			indexObj = new PDFArray();
			indexObj.add(new PDFNumber(0));
			indexObj.add(sizeObj);
		}

		byte[] data = xrefObj.getDecodedData();

		int ptr = 0;

		// /Index holds pairs of first object number and count; a trailing unpaired value is
		// ignored.
		for (int i = 0; i + 1 < indexObj.size(); i += 2) {
			int objectNumber = indexObj.get(i).intValue();
			int count = indexObj.get(i + 1).intValue();

			lastObjectNumber = Math.max(lastObjectNumber, objectNumber + count - 1);

			for (int j = 0; j < count; j++) {
				// Entries are read only while a whole entry of w bytes fits in the decoded data,
				// so truncated data ends the subsection early.
				if (data == null || (long) ptr + w > data.length)
					break;

				// A zero-width type field means every entry is type 1, an uncompressed object at a
				// byte offset.
				int type = 1;
				
				if (fieldWidths[0] != 0)
					type = readBigEndianInt(data, ptr, fieldWidths[0]);
				
				// start of the second field of the entry
				int field = ptr + fieldWidths[0];

				if (type == 1) {
					long offset = readBigEndianInt(data, field, fieldWidths[1]);
					int generation = readBigEndianInt(data, field + fieldWidths[1], fieldWidths[2]);

					PDFReference ref = new PDFReference(this, objectNumber, generation);					
										
					// Only the first entry seen for a reference is stored, so entries from newer
					// streams read earlier are not overwritten.
					if ( !objectIndex.containsKey(ref) )
						objectIndex.put(ref, new OffsetEntry(offset));
				}
				
				else if (type == 2) {
					// Compressed objects always have generation 0; the second field is the number
					// of the object stream that holds them.
					PDFReference ref = new PDFReference(this, objectNumber, 0);

					if ( !objectIndex.containsKey(ref) ) {
						Integer objectStream = new Integer(readBigEndianInt(data, field, fieldWidths[1]));

						if ( objectStreams == null)
							objectStreams = new Hashtable();
						
						ObjectStream strm = (ObjectStream) objectStreams.get(objectStream);
						
						if  (strm == null) {
							strm = new ObjectStream(objectStream, this);
							objectStreams.put(objectStream, strm);
						}

						objectIndex.put(ref, new CompressedEntry(strm, ref));
					}
				}

				// Free entries (type 0) and unknown types store nothing but still advance both the
				// object number and the data pointer.
				objectNumber++;
				ptr += w;
			}
		}
		
		PDFObject prevTrailerObj = xrefObj.get("Prev");
		if (prevTrailerObj != null && prevTrailerObj instanceof PDFNumber) {
			int prevTrailerOffset = ((PDFNumber) prevTrailerObj).intValue();
			Integer offsetKey = new Integer(prevTrailerOffset);

			if (prevTrailerOffset < 0 || visitedOffsets.containsKey(offsetKey))
				return;

			visitedOffsets.put(offsetKey, offsetKey);

			// The older stream must start with "num gen obj" at the /Prev offset; anything else
			// ends the chain quietly.
			PDFLexer lex = new SourceCursor(content, prevTrailerOffset);

			PDFObject prevNumberObj = ObjectReader.nextToken(lex);
			if (prevNumberObj instanceof PDFNumber) {
				int prevNumber = prevNumberObj.intValue();

				PDFObject genNo = ObjectReader.nextToken(lex);
				if (genNo instanceof PDFNumber) {
					int gen = genNo.intValue();

					if (ObjectReader.nextToken(lex).isKeyword("obj")) {
						PDFObject prevXRefObj = ObjectReader.readObject(lex, this);

						if (prevXRefObj != null && prevXRefObj instanceof PDFStream) {
							PDFObject typeObj = ((PDFDictionary) prevXRefObj).get("Type");

							if (typeObj != null && typeObj.isName("xref")) {
								xrefStreams.add(new PDFReference(this, prevNumber, gen));
								readXRefStreamEntries((PDFStream) prevXRefObj, visitedOffsets);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the trailer dictionary that follows a classic xref table, merges it into `trailer`,
	 * and follows /Prev to an older table; readXRefTable and readTrailer recurse through the whole
	 * chain.
	 */
	private void readTrailer(PDFLexer in) throws PDFException {
		PDFObject trailerObj = ObjectReader.readObject(in, this);

		if (trailerObj instanceof PDFDictionary) {
			PDFDictionary trailer = (PDFDictionary) trailerObj;

			this.trailer = mergeTrailers(this.trailer, trailer);

			PDFObject prevTrailerObj = trailer.getRaw("Prev");
			if (prevTrailerObj == null || !(prevTrailerObj instanceof PDFNumber))
				return;

			int prevTrailerOffset = ((PDFNumber) prevTrailerObj).intValue();
			Integer offsetKey = new Integer(prevTrailerOffset);

			// Skips a /Prev that points back at the first section or at a table already read,
			// which ends loops in the chain.
			if (prevTrailerOffset == xrefOffset || readTableOffsets.containsKey(offsetKey))
				return;

			readTableOffsets.put(offsetKey, offsetKey);

			PDFLexer lex = new SourceCursor(content, prevTrailerOffset);

			if (ObjectReader.nextToken(lex).isKeyword("xref"))
				readXRefTable(lex);
		}
		else
			throw new PDFException("Invalid token at cross-reference table: " + trailerObj);
	}

	/**
	 * Chooses the trailer after a rebuild scan. Without a trailer dictionary, the xref stream
	 * found by the scan must serve as trailer, or the document is rejected. With a trailer, either
	 * it is an xref stream itself or its /XRefStm may point to one; an /XRefStm that does not lead
	 * to an xref stream is removed.
	 */
	private void loadTrailer(XRefResult scan) throws PDFException {
		if (scan.trailer == null) {
			PDFObject trailer = null;
			PDFObject type = null;

			if (scan.xrefStreamOffset != -1) {
				trailer = ObjectReader.readIndirectObject(new SourceCursor(content, scan.xrefStreamOffset), this);

				if (trailer != null && trailer instanceof PDFStream)
					type = ((PDFDictionary) trailer).get("Type");
			}

			if (type == null || !type.isName("xref"))
				throw new PDFException("Unable to find PDF trailer.");

			this.trailer = (PDFStream) trailer;

			readXRefStreamSafely((PDFStream) trailer);
			xrefType = XREF_TABLE;
			xrefOffset = scan.xrefStreamOffset;
		}
		else {
			trailer = scan.trailer;

			PDFObject type = trailer.get("Type");

			if (type != null && type.isName("xref") && trailer instanceof PDFStream) {
				xrefType = XREF_HYBRID;
				readXRefStreamSafely((PDFStream) trailer);
			}
			else {
				PDFObject trailerXRefStrm = trailer.get("XRefStm");

				if (trailerXRefStrm != null && trailerXRefStrm instanceof PDFNumber) {
					try {
						PDFObject trailerXRefStrmObj =
								ObjectReader.readIndirectObject(new SourceCursor(content, trailerXRefStrm.intValue()), this);

						PDFObject typeObj = null;

						if (trailerXRefStrmObj != null && trailerXRefStrmObj instanceof PDFStream)
							typeObj = ((PDFDictionary) trailerXRefStrmObj).get("Type");

						if (typeObj != null && typeObj.isName("xref")) {
							xrefType = XREF_HYBRID;
							readXRefStreamSafely((PDFStream) trailerXRefStrmObj);
						}
						else
							trailer.remove("XRefStm");
					}
					catch (PDFException p) {
						ErrorLog.log(p);
					}
				}
			}
		}

	}

	/**
	 * Looks in the first 256 bytes for "%PDF-" and takes the digits at +5 and +7, e.g. "%PDF-1.7"
	 * gives major 1 and minor 7; the loop bound keeps i + 7 inside the buffer. Without a header,
	 * the constructor defaults of 1.5 remain.
	 */
	private void findVersion() throws IOException, PDFException {
		byte[] buf = new byte[256];
		content.read(0, buf, 0, buf.length);

		for (int i = 0; i < buf.length - 7; i++) {
			if (buf[i] == '%' && buf[i + 1] == 'P' && buf[i + 2] == 'D' && buf[i + 3] == 'F' &&
				buf[i + 4] == '-') {
				majorVersion = (buf[i + 5] & 0xFF) - '0';
				minorVersion = (buf[i + 7] & 0xFF) - '0';
				break;
			}
		}
	}

	private void readXRefStreamSafely(PDFStream xrefObj) {
		readXRefStreamSafely(xrefObj, new Hashtable());
	}

	/**
	 * Like readXRefStreamEntries, but used after a rebuild scan: only compressed (type 2) entries
	 * are recorded, and any PDFException is logged rather than thrown, so a damaged xref stream
	 * leaves the scanned index usable.
	 */
	private void readXRefStreamSafely(PDFStream xrefObj, Hashtable visitedOffsets) {
		try {
			PDFArray wObj = (PDFArray) xrefObj.get("W");

			if (wObj == null || wObj.size() < 3)
				throw new PDFException("Invalid cross-reference stream");

			int[] fieldWidths = new int[wObj.size()];
			int w = 0;

			for (int i = 0; i < fieldWidths.length; i++) {
				fieldWidths[i] = wObj.get(i).intValue();
				if (fieldWidths[i] < 0 || w + (long) fieldWidths[i] > Integer.MAX_VALUE)
					throw new PDFException("Invalid cross-reference stream");
				w += fieldWidths[i];
			}

			if (w <= 0)
				throw new PDFException("Invalid cross-reference stream");

			PDFArray indexObj = (PDFArray) xrefObj.get("Index");

			if (indexObj == null) {
				PDFObject sizeObj = xrefObj.get("Size");

				if (sizeObj == null || !(sizeObj instanceof PDFNumber))
					return;

				indexObj = new PDFArray();
				indexObj.add(new PDFNumber(0));
				indexObj.add(sizeObj);
			}

			byte[] data = xrefObj.getDecodedData();

			int ptr = 0;

			for (int i = 0; i + 1 < indexObj.size(); i += 2) {
				int objectNumber = indexObj.get(i).intValue();
				int count = indexObj.get(i + 1).intValue();

				for (int j = 0; j < count; j++) {
					if (data == null || (long) ptr + w > data.length)
						break;

					int type = readBigEndianInt(data, ptr, fieldWidths[0]);
					// start of the second field of the entry
					int field = ptr + fieldWidths[0];

					if (type == 2) {
						Integer objectStream = new Integer(readBigEndianInt(data, field, fieldWidths[1]));

						if (objectStreams == null)
							objectStreams = new Hashtable();
						
						ObjectStream strm = (ObjectStream) objectStreams.get(objectStream);
						
						if (strm == null) {
							strm = new ObjectStream(objectStream, this);
							objectStreams.put(objectStream, strm);
						}

						PDFReference ref = new PDFReference(this, objectStream, 0);
						
						if (objectIndex.containsKey(ref)) {
							ref = new PDFReference(this, objectNumber, 0);
							// an entry of a newer stream, read before this one, wins
							if (!(objectIndex.get(ref) instanceof CompressedEntry))
								objectIndex.put(ref, new CompressedEntry(strm, ref));
						}
						
						lastObjectNumber =
								objectNumber > lastObjectNumber ? objectNumber : lastObjectNumber;
					}

					objectNumber++;
					ptr += w;
				}
			}

			PDFObject prevTrailerObj = xrefObj.get("Prev");
			if (prevTrailerObj == null || !(prevTrailerObj instanceof PDFNumber))
				return;

			int prevTrailerOffset = ((PDFNumber) prevTrailerObj).intValue();
			Integer offsetKey = new Integer(prevTrailerOffset);

			// Negative or already visited /Prev offsets end the chain, as in
			// readXRefStreamEntries.
			if (prevTrailerOffset < 0 || visitedOffsets.containsKey(offsetKey))
				return;

			visitedOffsets.put(offsetKey, offsetKey);

			PDFObject prevXRefObj =
					ObjectReader
							.readIndirectObject(new SourceCursor(content, prevTrailerOffset), this);

			if ( prevXRefObj != null && prevXRefObj instanceof PDFStream) {
				PDFObject typeObj = ((PDFDictionary) prevXRefObj).get("Type");

				if (typeObj != null && typeObj.isName("xref")) {
					readXRefStreamSafely((PDFStream) prevXRefObj, visitedOffsets);
				}
			}

		}
		catch (PDFException e) {
			ErrorLog.log(e);
		}
	}

	/**
	 * Rewrites every reference in `dict` that belongs to another reader into a reference of this
	 * reader, adding each resolved object here with addObject and recursing into it. `visitedRefs`
	 * maps old to new references and is filled before recursing, so shared objects are added once
	 * and reference cycles end.
	 */
	private void resolveDictionaryRefs(PDFDictionary dict, Hashtable visitedRefs) throws PDFException {
		for (Enumeration e = dict.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			PDFObject value = dict.getRaw(key);

			if (value instanceof PDFReference) {
				PDFReference oldRef = (PDFReference) value;

				if ( oldRef.getReader() == this) {// reference already belongs to this reader
					// nothing to do, object is already in this document
					continue;
				}
				
				PDFReference newRef = (PDFReference) visitedRefs.get(oldRef);

				if (newRef == null) {
					value = oldRef.resolve();

					// A reference that resolves to nothing is dropped from the dictionary.
					if (value == null)
						dict.remove(key);
					else {
						if (value instanceof PDFWrapper)
							value = ((PDFWrapper) value).unwrap();

						newRef = addObject(value);
						visitedRefs.put(oldRef, newRef);

						dict.put(key, newRef);
						resolveObject(value, visitedRefs);
					}
				}
				else
					dict.put(key, newRef);
			}
			else if (value instanceof PDFContainer) {
				// Wrapped direct values are replaced by their unwrapped object before their own
				// references are rewritten.
				if (value instanceof PDFWrapper) {
					value = ((PDFWrapper) value).unwrap();
					dict.put(key, value);
				}

				resolveObject(value, visitedRefs);
			}
		}
	}

	/**
	 * Array counterpart of resolveDictionaryRefs; an unresolvable reference becomes PDFNull
	 * instead of being removed, so the positions of the other elements stay the same.
	 */
	private void resolveArrayRefs(PDFArray array, Hashtable visitedRefs) throws PDFException {
		for (int i = 0; i < array.size(); i++) {
			PDFObject value = array.getRaw(i);

			if (value instanceof PDFReference) {
				PDFReference oldRef = (PDFReference) value;

				if (oldRef.getReader() == this) {// reference already belongs to this reader
					// nothing to do, object is already in this document
					continue;
				}

				PDFReference newRef = (PDFReference) visitedRefs.get(oldRef);

				if (newRef == null) {
					value = oldRef.resolve();

					if (value == null)
						array.set(i, new PDFNull());
					else {
						if (value instanceof PDFWrapper)
							value = ((PDFWrapper) value).unwrap();

						newRef = addObject(value);
						visitedRefs.put(oldRef, newRef);

						array.set(i, newRef);
						resolveObject(value, visitedRefs);
					}
				}
				else
					array.set(i, newRef);
			}
			else if (value instanceof PDFContainer) {
				if (value instanceof PDFWrapper) {
					value = ((PDFWrapper) value).unwrap();
					array.set(i, value);
				}

				resolveObject(value, visitedRefs);
			}
		}
	}

	// like resolveDictionaryRefs, but copied objects are keyed by the referenced object
	private void copyDictionaryObjects(PDFDictionary dict, Hashtable visitedObjects) throws PDFException {
		// Because the map is keyed by the resolved object, two different references to the same
		// object share one new reference; the entry is stored before recursing, which stops
		// cycles. The reference is resolved on every visit, even when its object was already
		// copied.
		for (Enumeration e = dict.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			PDFObject value = dict.getRaw(key);

			if (value instanceof PDFReference) {
				PDFReference oldRef = (PDFReference) value;

				if (oldRef.getReader() == this)
					continue;

				value = oldRef.resolve();

				if (value == null)
					dict.remove(key);
				else {
					PDFReference newRef = (PDFReference) visitedObjects.get(value);

					if (newRef == null) {
						newRef = addObject(value);
						visitedObjects.put(value, newRef);
						resolveObjects(value, visitedObjects);
					}

					dict.put(key, newRef);
				}
			}
			else if (value instanceof PDFContainer)
				resolveObjects(value, visitedObjects);
		}
	}

	// like resolveArrayRefs, but copied objects are keyed by the referenced object
	private void copyArrayObjects(PDFArray array, Hashtable visitedObjects) throws PDFException {
		// Unresolvable references become PDFNull so array indices keep their meaning.
		for (int i = 0; i < array.size(); i++) {
			PDFObject value = array.getRaw(i);

			if (value instanceof PDFReference) {
				PDFReference oldRef = (PDFReference) value;

				if (oldRef.getReader() == this)
					continue;

				value = oldRef.resolve();

				if (value == null)
					array.set(i, new PDFNull());
				else {
					PDFReference newRef = (PDFReference) visitedObjects.get(value);

					if (newRef == null) {
						newRef = addObject(value);
						visitedObjects.put(value, newRef);
						resolveObjects(value, visitedObjects);
					}

					array.set(i, newRef);
				}
			}
			else if (value instanceof PDFContainer)
				resolveObjects(value, visitedObjects);
		}
	}
	
	private void resolveObject(PDFObject value, Hashtable visitedRefs) throws PDFException {
		if (value instanceof PDFDictionary)
			resolveDictionaryRefs((PDFDictionary) value, visitedRefs);
		else if (value instanceof PDFArray)
			resolveArrayRefs((PDFArray) value, visitedRefs);
	}
	
	/**
	 * Reads subsections of "first count" followed by count lines of "offset generation n|f" until
	 * a token that is not a number, which must be the keyword "trailer". For example "0 3" covers
	 * objects 0 to 2 and raises lastObjectNumber to at least 2.
	 */
	private void readXRefTable(PDFLexer in) throws PDFException {
		PDFObject obj;
		while ((obj = ObjectReader.nextToken(in)) instanceof PDFNumber) {
			int initial = obj.intValue();

			obj = ObjectReader.nextToken(in);

			if (obj instanceof PDFNumber) {
				int length = obj.intValue();

				lastObjectNumber = Math.max(lastObjectNumber, initial + length - 1);

				for (int i = 0; i < length; i++) {
					PDFObject objOffset = ObjectReader.nextToken(in);
					PDFObject objGen = ObjectReader.nextToken(in);
					PDFObject objDesc = ObjectReader.nextToken(in);

					if (objOffset instanceof PDFNumber && objGen instanceof PDFNumber) {
						// Only in-use ("n") entries with a positive offset are indexed; object 0,
						// free entries and zero offsets are skipped.
						if (objDesc.isKeyword("n") && (initial + i) != 0 && objOffset.intValue() > 0) {
							PDFReference ref = new PDFReference(this, initial + i, objGen.intValue());
							// the first entry read for an object takes precedence
							if ( !objectIndex.containsKey(ref) )
								objectIndex.put(new PDFReference(this, initial + i, objGen.intValue()),
												new OffsetEntry(objOffset.intValue()));
						}
					}
					else
						throw new PDFException("Invalid token at cross-reference table: " +
												objOffset + " and " + objGen);
				}
			}
		}

		// After the table the trailer is read here, which also merges it and follows its /Prev.
		if (obj.isKeyword("trailer"))
			readTrailer(in);
		else
			throw new PDFException("Invalid token at cross-reference table: " + obj);
	}

	/**
	 * Switches both file ID strings to hex format; a failed lookup of /ID is ignored, since the ID
	 * is optional.
	 */
	private void initFileId() {
		try {
			PDFObject idObj = trailer.get("ID");

			if (idObj != null && idObj instanceof PDFArray) {
				PDFArray idArray = (PDFArray) idObj;

				if (idArray.size() >= 2) {
					PDFObject objId = idArray.get(0);

					if (objId != null && objId instanceof PDFString)
						((PDFString) objId).setFormat(PDFString.FORMAT_HEX);

					objId = idArray.get(1);

					if (objId != null && objId instanceof PDFString)
						((PDFString) objId).setFormat(PDFString.FORMAT_HEX);
				}
				
				// check first if id is wrong type
				if (idArray.size() > 0 && idArray.get(0) != null && !(idArray.get(0) instanceof PDFString)) {
				}
			}
		}
		catch (PDFException e) {

		}
	}

	/**
	 * Rebuilds the index by scanning the whole file from offset 0, replacing objectIndex,
	 * lastObjectNumber and xrefOffset with what the scan found before loadTrailer picks the
	 * trailer. IO errors become PDFException.
	 */
	private void rebuildXRef() throws PDFException {
		try {
			XRefLoader xrefLoader = new XRefLoader();
			PDFLexer lex = new SourceCursor(content, 0);

			XRefResult scan = xrefLoader.readXrefTable(this, lex);

			objectIndex = scan.objectIndex;
			lastObjectNumber = scan.lastObjectNumber;
			xrefOffset = scan.xrefOffset;

			loadTrailer(scan);
		}
		catch (IOException e) {
			throw new PDFException("Error indexing document: " + e.getMessage());
		}
	}

	/**
	 * Checks that the indirect /Prev, /Root and /Encrypt values of the trailer are in the index
	 * and loads their entries. A missing entry throws, which makes readXRef fall back to
	 * rebuildXRef. /XRefStm is then removed from the trailer.
	 */
	private void resolveTrailerRefs() throws PDFException {
		if (trailer == null)
			throw new PDFException("Missing PDF Trailer");

		for (int i = 0; i < TRAILER_KEYS.length; i++) {
			PDFObject obj = trailer.getRaw(TRAILER_KEYS[i]);

			if (obj instanceof PDFReference) {
				XRefEntry entry = (XRefEntry) objectIndex.get(obj);

				if (entry == null) {
					throw new PDFException("Missing object in trailer: " +
											TRAILER_KEYS[i] + " - " + obj);
				}

				entry.load(this, (PDFReference) obj);
			}
		}
		
		trailer.remove("XRefStm");
	}
	
	/**
	 * Searches the last 2048 bytes (or the whole file if shorter) backwards for "startxref",
	 * matching the keyword from its last byte to its first. It returns the absolute offset of its
	 * 's', or -1 when it is not there.
	 */
	private long findStartXRef() throws IOException, PDFException {
		byte[] text = "startxref".getBytes();

		int idx = text.length - 1;

		// For a 1000-byte file, start would be -1048, so the whole file is read from offset 0
		// instead.
		long start = content.length() - 2048;
		int len = 2048;

		if (start < 0) {
			start = 0;
			len = (int) content.length();
		}
		
		byte[] buf = new byte[len];

		content.read(start, buf, 0, buf.length);

		len--;

		byte b = buf[len];

		// searching from last to first byte
		while (true) {
			if (b == text[idx]) {
				idx--;

				// found "startxref"
				if (idx < 0)
					return start + len;
			}
			else if (b == text[text.length - 1])
				idx = text.length - 2;
			else
				idx = text.length - 1;
			
			len--;

			if(len < 0)
				return -1;
			
			b = buf[len];
		}
	}

	public PDFContainer getOwner() {
		return null;
	}

	/**
	 * Adds `obj` under a new number, records oldRef to newRef in `visitedRefs` so later references
	 * to oldRef reuse it, then rewrites the references inside the object.
	 */
	public PDFReference putReference(PDFReference oldRef, PDFObject obj, Hashtable visitedRefs) throws PDFException {
		if (obj instanceof PDFWrapper)
			obj = ((PDFWrapper) obj).unwrap();

		PDFReference newRef = addObject(obj);

		if (oldRef != null)
			visitedRefs.put(oldRef, newRef);

		if (obj instanceof PDFContainer)
			resolveObject(obj, visitedRefs);

		return newRef;
	}

	/**
	 * Adds `value` under a new number and copies in the objects it references. Seeding the map
	 * with the value itself makes references back to it reuse the new reference instead of adding
	 * it a second time.
	 */
	public PDFReference createResolvedReference(PDFObject value) throws PDFException {
		PDFReference ref = addObject(value);

		Hashtable visitedRefs = new Hashtable();
		visitedRefs.put(value, ref);
		
		if (value instanceof PDFContainer) {
			resolveObjects(value, visitedRefs);
		}

		return ref;
	}

	/**
	 * Returns null for references not in the index; loading and decryption are left to the entry.
	 */
	public PDFObject getObject(PDFReference ref) throws PDFException {
		XRefEntry entry = (XRefEntry) objectIndex.get(ref);

		if (entry != null) {
			return entry.getObject(this, decryptor, ref);
		}

		return null;
	}

	public void setMinorVersion(int v) {
		this.minorVersion = v;
	}

	public void setOwner(PDFContainer c) {
	}

	/**
	 * Replaces any entry for `ref` with the in-memory object and marks the reader as modified.
	 */
	public void setObject(PDFReference ref, PDFObject obj) {
		dirty = true;

		objectIndex.put(ref, new DirectEntry(obj));
	}
	
	public void resolveObjects(PDFObject obj, Hashtable visitedRefs) throws PDFException {
		if (obj instanceof PDFDictionary)
			copyDictionaryObjects((PDFDictionary) obj, visitedRefs);
		else if (obj instanceof PDFArray)
			copyArrayObjects((PDFArray) obj, visitedRefs);
	}

	public void setDirty(boolean state) {
		dirty = state;
	}

	/**
	 * Allocates the next object number with generation 0, e.g. lastObjectNumber 41 gives the
	 * reference 42 0. Unlike setObject, it does not set the dirty flag.
	 */
	public PDFReference addObject(PDFObject obj) {
		lastObjectNumber++;
		
		PDFReference ref = new PDFReference(this, lastObjectNumber, 0);
		
		objectIndex.put(ref, new DirectEntry(obj));
		
		if (obj instanceof PDFContainer)
			((PDFContainer) obj).setReference(ref);

		return ref;
	}

	public void setMajorVersion(int v) {
		this.majorVersion = v;
	}

	public PDFContent getContent() {
		return content;
	}

	public PDFDictionary getTrailer() {
		return trailer;
	}

	/**
	 * Locates the newest xref section through startxref and reads either a classic table or an
	 * xref stream. A missing startxref, a failing table or an unrecognised section leads to
	 * rebuildXRef.
	 */
	protected void readXRef() throws IOException, PDFException {
		long start = findStartXRef();

		if ( start == -1L) {
			rebuildXRef();
			return;
		}

		// start of trailer:
		{
			// Skips the 9 bytes of "startxref" to read the offset number after it.
			PDFObject value = ObjectReader.nextToken(new SourceCursor(content, start + 9));

			if (!(value instanceof PDFNumber))
				throw new PDFException("Invalid XRef position");

			xrefOffset = value.intValue();
		}

		PDFLexer in = new SourceCursor(content, xrefOffset);
		PDFObject type = ObjectReader.nextToken(in);

		if (type.isKeyword("xref")) {
			try {
				readXRefTable(in);

				resolveTrailerRefs();
			}
			catch (Throwable p) {
				ErrorLog.log(p);

				rebuildXRef();
				return;
			}
		}
		else if (type instanceof PDFNumber) {
			int num = type.intValue();
			PDFObject gen = ObjectReader.nextToken(in);
			if (gen instanceof PDFNumber) {
				int generation = gen.intValue();
				if (ObjectReader.nextToken(in).isKeyword("obj")) {
					type = ObjectReader.readObject(in, this);
					if (type != null && type instanceof PDFStream) {
						PDFStream obj = (PDFStream) type;

						type = obj.get("Type");
						if (type != null && type.isName("xref")) {
							// Starts from the xref stream's own object number;
							// readXRefStreamEntries then raises it to the highest number its
							// entries cover.
							lastObjectNumber = num;

							trailer = obj;

							xrefStreams = new Vector();
							xrefStreams.add(new PDFReference(this, num, generation));

							readXRefStreamEntries(obj);

							xrefType = XREF_TABLE;
							return;
						}
					}
				}
			}
		}

		// Reached when the section at xrefOffset is neither a table nor an xref stream, and also
		// after a table read successfully, where the trailer is already set.
		if (trailer == null)
			rebuildXRef();

		if (trailer == null)
			throw new PDFException("Unable to find PDF trailer.");
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Returns the first element of the trailer's /ID array when it is a string, or null when /ID
	 * is absent, malformed or cannot be read.
	 */
	public PDFString getFileId() {
		try {
			PDFObject idObj = trailer.get("ID");

			if (idObj != null && idObj instanceof PDFArray) {
				PDFArray idArray = (PDFArray) idObj;

				if (idArray.size() > 0 && idArray.get(0) != null
						&& idArray.get(0) instanceof PDFString) {
					return (PDFString) idArray.get(0);
				}
			}
		}
		catch (PDFException e) {

		}

		return null;
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public SecurityHandler getDecryptor() {
		return decryptor;
	}
}
