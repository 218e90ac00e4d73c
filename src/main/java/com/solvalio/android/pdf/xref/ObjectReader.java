/*
 * Parses PDF syntax from a PDFLexer into PDF objects. nextToken turns bytes into single tokens.
 * readObject builds references, arrays, dictionaries and streams from those tokens by recursion,
 * setting the lexer's position back whenever it has looked ahead too far. readIndirectObject
 * checks an "N G obj" header before reading the object. Nested containers are given their parent
 * as owner. The methods keep no state of their own, so each result depends only on the lexer's
 * position and the XRefReader passed in for references.
 */
package com.solvalio.android.pdf.xref;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFBoolean;
import com.solvalio.android.pdf.objects.PDFContainer;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFKeyword;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFNull;
import com.solvalio.android.pdf.objects.PDFNumber;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFReal;
import com.solvalio.android.pdf.objects.PDFReference;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdf.parser.PDFLexer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * The PDF object parser.
 */
public class ObjectReader {
	/** The token at the end of the data. */
	private static final PDFKeyword END = new PDFKeyword("end of data");
	/**
	 * The keyword searched for byte by byte when a stream's /Length cannot be used.
	 */
	private static final byte[] ENDSTREAM = "endstream".getBytes();

	/** The next token: a number, string, name, boolean, null, or a keyword (also [ ] << >>). */
	public static PDFObject nextToken(PDFLexer lex) throws PDFException {
		try {
			// -1 means the data ended; it comes back as the shared END token, which readObject
			// compares by identity.
			int b = skipSpace(lex);
			switch (b) {
			case -1:
				return END;
			case '/':
				return new PDFName(readWord(lex, new StringBuilder(), true));
			case '(':
				return new PDFString(readLiteral(lex), PDFString.FORMAT_LITERAL);
			case '<':
				// After '<', a second '<' opens a dictionary; any other byte is the first digit of
				// a hex string.
				b = lex.read();
				return b == '<' ? new PDFKeyword("<<") : new PDFString(readHex(lex, b), PDFString.FORMAT_HEX);
			case '>':
				// A single '>' is taken as the start of '>>' and the next byte is consumed as its
				// second half; readHex consumes a hex string's own closing '>'.
				lex.read();
				return new PDFKeyword(">>");
			case '[':
			case ']':
			case '{':
			case '}':
				return new PDFKeyword(String.valueOf((char) b));
			}

			// Any other byte starts a word that runs until a byte that Tokenizer.CHAR_TYPES does
			// not mark as regular. A word starting like a number becomes a PDFNumber such as 12,
			// or a PDFReal such as -3.5 if it holds a dot. Otherwise it is checked against true,
			// false and null, and if none fits it becomes a keyword such as obj or R.
			String word = readWord(lex, new StringBuilder().append((char) b), false);
			if ((b >= '0' && b <= '9') || b == '+' || b == '-' || b == '.') {
				try {
					// A word such as 1.2.3 or a lone '-' fails to parse and falls through to the
					// keyword checks.
					return word.indexOf('.') < 0 ? new PDFNumber(Long.parseLong(word)) : new PDFReal(Double.parseDouble(word));
				}
				catch (NumberFormatException e) {
					// not a number: a keyword
				}
			}
			if (word.equals("true") || word.equals("false"))
				return new PDFBoolean(word.equals("true"));
			if (word.equals("null"))
				return new PDFNull();
			return new PDFKeyword(word);
		}
		catch (IOException e) {
			throw new PDFException(e.getMessage(), e);
		}
	}

	/**
	 * Reads one object: a reference (N G R), an array, a dictionary or stream, or a single token.
	 * A closing ] or >> comes back as its keyword.
	 */
	public static PDFObject readObject(PDFLexer lex, XRefReader reader) throws PDFException {
		PDFObject token = nextToken(lex);

		if (token == END)
			throw new PDFException("Unexpected end of data");

		// An integer may start a reference: "5 0 R" becomes a PDFReference, while anything else
		// sets the position back so only the integer is consumed.
		if (token instanceof PDFNumber && !(token instanceof PDFReal)) {
			long mark = lex.getPosition();
			PDFObject gen = nextToken(lex);
			if (gen instanceof PDFNumber && nextToken(lex).isKeyword("R"))
				return new PDFReference(reader, token.intValue(), gen.intValue());
			lex.setPosition(mark);
		}
		else if (token.isKeyword("[")) {
			PDFArray array = new PDFArray();
			// Elements are read until the recursive call returns the ] keyword; if the data ends
			// first, that call throws.
			for (PDFObject value; !(value = readObject(lex, reader)).isKeyword("]");)
				array.add(own(value, array));
			return array;
		}
		else if (token.isKeyword("<<")) {
			PDFDictionary dict = new PDFDictionary();
			// Each key is read as an object and stored under its toString, with the next object as
			// its value.
			for (PDFObject key; !(key = readObject(lex, reader)).isKeyword(">>");)
				dict.put(key.toString(), own(readObject(lex, reader), dict));

			// A dictionary followed by the stream keyword becomes a PDFStream; otherwise the token
			// after >> is put back.
			long mark = lex.getPosition();
			if (nextToken(lex).isKeyword("stream"))
				return readStream(lex, reader, dict);
			lex.setPosition(mark);
			return dict;
		}
		return token;
	}

	/** Reads "N G obj" and the object after it. */
	public static PDFObject readIndirectObject(PDFLexer lex, XRefReader reader) throws PDFException {
		PDFObject number = nextToken(lex);
		PDFObject gen = nextToken(lex);
		PDFObject obj = nextToken(lex);

		// The header numbers are only checked to be numbers, not compared with an expected object
		// number.
		if (!(number instanceof PDFNumber) || !(gen instanceof PDFNumber) || !obj.isKeyword("obj"))
			throw new PDFException("Invalid object header: " + number + " " + gen + " " + obj);

		return readObject(lex, reader);
	}

	/**
	 * Arrays, dictionaries and streams nested in a container record that container as their owner.
	 */
	private static PDFObject own(PDFObject value, PDFContainer owner) {
		if (value instanceof PDFContainer)
			((PDFContainer) value).setOwner(owner);
		return value;
	}

	/** Reads the data after "stream": /Length bytes if "endstream" follows them, else up to "endstream". */
	private static PDFStream readStream(PDFLexer lex, XRefReader reader, PDFDictionary dict) throws PDFException {
		try {
			// The end of line after "stream" is skipped, whether CR LF, CR or LF; any other byte
			// is put back and the data starts at it.
			int b = lex.read();
			if (b == '\r' && peek(lex) == '\n')
				lex.read();
			else if (b != '\r' && b != '\n' && b != -1)
				lex.setPosition(lex.getPosition() - 1);
			long start = lex.getPosition();

			byte[] data = null;
			PDFObject length;
			try {
				// If reading /Length throws, the length counts as missing and the endstream search
				// is used.
				length = dict.get("Length");
			}
			catch (PDFException e) {
				// an unreadable /Length: look for endstream
				length = null;
			}

			// The declared length is used only if that many bytes exist and endstream follows
			// them; with /Length 10 and 8 bytes left, the data is dropped and the scan below runs.
			if (length instanceof PDFNumber && length.intValue() >= 0) {
				data = new byte[length.intValue()];
				int n = 0;
				while (n < data.length && (b = lex.read()) != -1)
					data[n++] = (byte) b;
				if (n < data.length || !nextToken(lex).isKeyword("endstream"))
					data = null;
			}

			if (data == null) {
				lex.setPosition(start);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int matched = 0;
				// matched counts how many leading bytes of endstream end the output so far; a
				// mismatching 'e' restarts the count at 1, any other mismatch at 0. The loop stops
				// when all 9 bytes match or the data ends.
				while (matched < ENDSTREAM.length && (b = lex.read()) != -1) {
					out.write(b);
					matched = b == ENDSTREAM[matched] ? matched + 1 : b == ENDSTREAM[0] ? 1 : 0;
				}
				data = out.toByteArray();
				// The matched bytes and one end of line before them (LF, CR or CR LF) are cut off
				// the data.
				int n = data.length - matched;
				if (n > 0 && data[n - 1] == '\n')
					n--;
				if (n > 0 && data[n - 1] == '\r')
					n--;
				data = Arrays.copyOf(data, n);
			}

			PDFStream stream = new PDFStream();
			// Every entry moves to the new PDFStream, which becomes the owner of each container
			// value in place of the dictionary.
			for (Enumeration e = dict.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				stream.put(key, own(dict.getRaw(key), stream));
			}
			stream.setRawData(data);
			return stream;
		}
		catch (IOException e) {
			throw new PDFException(e.getMessage(), e);
		}
	}

	private static int skipSpace(PDFLexer lex) throws IOException {
		// A comment running from % to the end of the line counts as whitespace, and several in a
		// row are all skipped.
		int b = Tokenizer.readNonWhitespace(lex);
		while (b == '%') {
			while ((b = lex.read()) != -1 && b != '\r' && b != '\n')
				;
			b = Tokenizer.readNonWhitespace(lex);
		}
		return b;
	}

	private static int peek(PDFLexer lex) throws IOException {
		int b = lex.read();
		// The position steps back only when a byte was read, so at the end of data it stays where
		// it is.
		if (b != -1)
			lex.setPosition(lex.getPosition() - 1);
		return b;
	}

	/** Reads regular characters into sb; in a name, #xx stands for a byte. */
	private static String readWord(PDFLexer lex, StringBuilder sb, boolean name) throws IOException {
		// The loop peeks, so the first non-regular byte is left for the next token. In a name, #
		// and two hex digits give one character, so /A#42 reads as AB.
		for (int b; (b = peek(lex)) != -1 && Tokenizer.CHAR_TYPES[b] == 0;) {
			lex.read();
			if (name && b == '#')
				b = Character.digit(lex.read(), 16) << 4 | Character.digit(lex.read(), 16);
			sb.append((char) b);
		}
		return sb.toString();
	}

	private static byte[] readLiteral(PDFLexer lex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// depth counts unescaped parentheses, so balanced pairs stay in the string; it ends at the
		// ) that brings depth to 0.
		int depth = 1;
		for (int b; (b = lex.read()) != -1;) {
			if (b == '(')
				depth++;
			else if (b == ')' && --depth == 0)
				break;
			else if (b == '\r') {
				// an end of line in a string is read as \n
				if (peek(lex) == '\n')
					lex.read();
				b = '\n';
			}
			else if (b == '\\') {
				b = lex.read();
				switch (b) {
				case 'n': b = '\n'; break;
				case 'r': b = '\r'; break;
				case 't': b = '\t'; break;
				case 'b': b = '\b'; break;
				case 'f': b = '\f'; break;
				// A backslash before an end of line drops both and joins the lines; a backslash at
				// the end of data writes nothing.
				case '\r':
					if (peek(lex) == '\n')
						lex.read();
					continue;
				case '\n':
				case -1:
					continue;
				default:
					// One to three octal digits give one byte, so \101 gives 65 and \0a gives 0
					// then a; other escaped bytes such as \( stand for themselves.
					if (b >= '0' && b <= '7') {
						int value = b - '0';
						for (int i = 0; i < 2 && (b = peek(lex)) >= '0' && b <= '7'; i++)
							value = value * 8 + lex.read() - '0';
						b = value;
					}
				}
			}
			out.write(b);
		}
		return out.toByteArray();
	}

	private static byte[] readHex(PDFLexer lex, int b) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int high = -1;
		// Bytes that are not hex digits, such as spaces, are skipped; reading stops at '>'
		// (consumed) or at the end of data.
		for (; b != -1 && b != '>'; b = lex.read()) {
			int digit = Character.digit(b, 16);
			if (digit < 0)
				continue;
			if (high < 0)
				high = digit;
			else {
				out.write(high << 4 | digit);
				high = -1;
			}
		}
		// An odd final digit counts as if followed by 0, so <ABC> gives the bytes AB and C0.
		if (high >= 0)
			out.write(high << 4);
		return out.toByteArray();
	}
}
