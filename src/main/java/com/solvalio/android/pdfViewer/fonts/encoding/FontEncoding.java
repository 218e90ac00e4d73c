/*
 * Maps single-byte character codes to Unicode glyph characters through a char table, and maps
 * glyphs back to codes through a reverse map built on demand. Named encodings live in a static
 * cache that getEncoding fills with the built-in encodings on its first call. register writes into
 * that cache without creating it, so getEncoding has to run before any outside call to register.
 * decode and decodeBytes index the table with the low 8 bits of each input; encode and getCode
 * look chars up in the reverse map. setGlyph edits the table and drops the reverse map so the next
 * lookup rebuilds it.
 */
package com.solvalio.android.pdfViewer.fonts.encoding;

import java.util.Hashtable;
import java.util.Vector;

public class FontEncoding implements Cloneable {

	private char[] glyphs;
	/**
	 * Glyph char (boxed as Integer) to the lowest code that maps to it; null until getReverseMap
	 * builds it.
	 */
	private Hashtable reverseMap;
	private String name;

	/**
	 * Null until the first getEncoding call, which creates it and fills it with the built-ins.
	 */
	static private Hashtable encodingCache;
	/**
	 * Shared by every instance built from a differences list, so generated names are "custom0",
	 * "custom1" and so on in construction order.
	 */
	static private int nextCustomId = 0;

	/**
	 * Entry i of differences is the glyph name for code i, so the table is exactly as long as the
	 * vector. A name that GlyphNameMap resolves sets the char; an unresolved name leaves the
	 * default '\0'; a null entry becomes U+FFFD.
	 */
	public FontEncoding(Vector differences) {
		name = "custom" + nextCustomId++;

		glyphs = new char[differences.size()];
		for (int i = glyphs.length; i-- > 0;) {
			if (differences.elementAt(i) != null) {
				Integer num = GlyphNameMap.lookup((String)differences.elementAt(i));
				if (num != null)
					glyphs[i] = (char)num.intValue();
			} else {
				glyphs[i] = '\ufffd';
			}
		}
	}

	protected FontEncoding(char[] glyphs, String name) {
		this.glyphs = glyphs;
		this.name = name;
	}

	/**
	 * Registers the given encoding under its name.
	 * 
	 * @param enc
	 */
	public static void register(FontEncoding enc) {
		encodingCache.put(enc.name, enc);
	}

	/**
	 * Returns the named text encoding.
	 * 
	 * @param name
	 *            the name of the encoding
	 */
	public static FontEncoding getEncoding(String name) {
		if (encodingCache == null)
			registerBuiltIns();
		return ((FontEncoding)encodingCache.get(name));
	}

	/**
	 * Some built-ins come from getInstance and others are constructed here; each is stored under
	 * the name it reports.
	 */
	private static void registerBuiltIns() {
		encodingCache = new Hashtable();
		FontEncoding.register(StandardEncoding.getInstance());
		FontEncoding.register(MacRomanEncoding.getInstance());
		FontEncoding.register(WinAnsiEncoding.getInstance());
		FontEncoding.register(new SymbolEncoding());
		FontEncoding.register(ZapfDingbatsEncoding.getInstance());
		FontEncoding.register(ExpertEncoding.getInstance());
		FontEncoding.register(new PdfDocEncoding());
		FontEncoding.register(new MacExpertEncoding());
		FontEncoding.register(new IdentityEncoding());
		FontEncoding.register(new DifferencesEncoding());

	}

	public char getGlyph(int i) {
		return glyphs[i];
	}

	/**
	 * Gives the lowest code whose glyph equals the argument, or -1 when no code maps to it.
	 */
	public int getCode(char glyph) {
		Integer num = (Integer)getReverseMap().get(new Integer(glyph));
		if (num == null)
			return (-1);
		else
			return num.intValue();
	}

	/**
	 * Indices outside 0–255 are ignored without any change. Clearing reverseMap makes encode and
	 * getCode see the new glyph.
	 */
	public void setGlyph(int index, char newGlyph, String name) {
		if (index > 255 || index < 0)
			return;
		glyphs[index] = newGlyph;
		reverseMap = null;
	}

	public void setName(String newName) {
		this.name = newName;
	}

	/**
	 * Each char becomes the code found in the reverse map, cast to a byte, so codes above 127
	 * become negative bytes (200 becomes -56). In strict mode the first unmapped char makes the
	 * whole call return null; otherwise it is encoded as a space.
	 */
	public byte[] encode(String text, boolean strict) {
		byte[] data = new byte[text.length()];
		int i;
		Hashtable rev = getReverseMap();

		for (i = 0; i < data.length; i++) {

			Integer num = (Integer)rev.get(new Integer(text.charAt(i)));
			if (num != null) {
				data[i] = (byte)num.intValue();
			} else {
				if (strict)
					return (null);
				else
					data[i] = ' ';
			}
		}
		return (data);
	}

	public char[] getGlyphs() {
		return glyphs;
	}

	/**
	 * The & 0xff turns signed bytes back into 0–255, so byte -56 reads table entry 200.
	 */
	public char[] decode(byte[] data) {
		int i;

		char[] code = new char[data.length];

		for (i = 0; i < data.length; i++) {
			code[i] = glyphs[data[i] & 0xff];
		}

		return code;
	}

	/**
	 * Codes outside the table become U+FFFD.
	 */
	public char[] mapCodes(char[] codes) {
		char[] mapped = new char[codes.length];
		int i;

		for (i = 0; i < codes.length; i++) {
			if (!(codes[i] < 0 || codes[i] >= glyphs.length)) {
				if (glyphs[codes[i]] != '\ufffd')
					mapped[i] = glyphs[codes[i]];
			} else
				mapped[i] = '\ufffd';
		}

		return mapped;
	}

	/**
	 * Only the low 8 bits of each char are used, so 0x141 reads the same entry as 0x41.
	 */
	public char[] decodeBytes(char[] data) {
		int i;

		char[] code = new char[data.length];

		for (i = 0; i < data.length; i++) {
			code[i] = glyphs[data[i] & 0xff];
		}

		return code;
	}

	@Override
	public Object clone() {
		try {
			// super.clone copies the fields, so the name is shared and the arrays need the
			// handling below.
			FontEncoding newObj = (FontEncoding)super.clone();

			if (glyphs != null) {
				// The glyph array is copied so setGlyph on the clone does not change the original;
				// the clone builds its own reverseMap.
				newObj.glyphs = new char[glyphs.length];
				System.arraycopy(glyphs, 0, newObj.glyphs, 0, glyphs.length);
				newObj.reverseMap = null;
			}

			return newObj;
		} catch (CloneNotSupportedException ex) {
			// shouldn't happen, we're cloneable
			throw new InternalError();
		}

	}

	protected Hashtable getReverseMap() {
		// The map is built on first use and dropped by setGlyph, so lookups follow the current
		// glyphs.
		if (reverseMap == null) {
			reverseMap = new Hashtable();
			for (int i = 0; i < glyphs.length; i++) {
				// Only the first occurrence of a glyph is stored, so a glyph present at both 32
				// and 160 encodes as 32.
				if (reverseMap.get(new Integer(glyphs[i])) == null)
					reverseMap.put(new Integer(glyphs[i]), new Integer(i));

			}
		}
		return reverseMap;
	}

	/**
	 * Returns the name of this FontEncoding.
	 */
	public String getName() {
		return name;
	}

}
