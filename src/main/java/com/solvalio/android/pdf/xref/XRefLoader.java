package com.solvalio.android.pdf.xref;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFContainer;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFReference;
import com.solvalio.android.pdf.parser.PDFLexer;

import java.io.IOException;

/**
 * A tokenizer and parser for xref tables. This implementation avoids object
 * allocations as much as possible.
 * 
 * 
 */
public class XRefLoader {

	/**
	 * Token that signals the end of the file. This token is returned on EOF.
	 */
	private class EofToken {
	}

	/**
	 * Token to signal an integer. This implementation tokenizer must not
	 * generate negative or real numbers.
	 */
	private class IntToken {
		private long offset;
		private int value;
	}

	/**
	 * When encountering an int, the parser needs to double check if the
	 * following values look like an xref offset. In this case, the parser stores
	 * the xref entry here for successive retrieval.
	 */
	private class XrefEntry {
		private long offset;
		private int objNum;
		private int gen;
	}	

	/**
	 * Use for some keywords returned by the tokenizer. The parser will use this
	 * token to know if another keyword is coming or has already been processed.
	 */
	private class KeywordToken {
		private long offset;
		private byte[] keyword;
	}

	/**
	 * These token objects are reused for every token. A returned token stays valid only until the
	 * next call to nextToken or readXrefEntry, which is also why readXrefTable is synchronized.
	 */
	private EofToken eofToken = new EofToken();
	private IntToken intToken = new IntToken();
	private KeywordToken keywordToken = new KeywordToken();
	private XrefEntry xrefEntry = new XrefEntry();	
	/**
	 * Keywords are compared by reference (==) below, so keywordToken.keyword must always be set to
	 * one of these constants.
	 */
	private static final byte[] objKeyword = "obj".getBytes(); //$NON-NLS-1$
	private static final byte[] xrefKeyword = "xref".getBytes(); //$NON-NLS-1$
	private static final byte[] trailerKeyword = "trailer".getBytes(); //$NON-NLS-1$
	private static final byte[] startxrefKeyword = "startxref".getBytes(); //$NON-NLS-1$
	
	/**
	 * Copy the specified attribute from the new trailer to the main trailer.
	 * @param trailer The trailer which must be updated
	 * @param currentTrailer The current trailer
	 * @param attribute The attribute to copy
	 * @throws PDFException Thrown on parsing errors.
	 */
	private void copyEntry(PDFDictionary trailer, PDFDictionary currentTrailer, String attribute) throws PDFException {
		PDFObject attValue = currentTrailer.getRaw(attribute);
		
		if (attValue != null){
			// Container values are re-parented so that they belong to the main trailer rather than
			// the trailer they were read from.
			if (attValue instanceof PDFContainer)
				((PDFContainer)attValue).setParent(trailer);
			trailer.put(attribute, attValue);
		}
	}	
	 
	/**
	 * Skip the current token, moving forward until one white space is found.
	 * Use this after an error to correctly sync the lexer.
	 * @param lexer The pdf lexer
	 * @throws IOException
	 */
	private void skipToken(PDFLexer lexer) throws IOException {
		int b;

		// Consumes bytes up to and including the first byte whose CHAR_TYPES entry is 1, or up to
		// EOF. The -1 test comes first so that EOF is never used as an index.
		do {
			b = lexer.read();
		} while (b != -1 && Tokenizer.CHAR_TYPES[b] != 1);
	}

	
	/**
	 * Merge the new trailer to the main trailer. If the main trailer has not
	 * yet been set, this method sets the newTrailer to be the main trailer.
	 * 
	 * @param result The xref result
	 * @param newTrailer The new trailer.
	 * @throws PDFException Thrown if a parse error occurs.
	 */
	private void mergeTrailer(XRefResult result, PDFDictionary newTrailer) throws PDFException{
		// The first trailer read becomes the main trailer. Later ones overwrite only these five
		// keys, so for them the last trailer in file order wins.
		if (result.trailer == null)
			result.trailer = newTrailer;
		else {
			copyEntry(result.trailer, newTrailer, "Size");
			copyEntry(result.trailer, newTrailer, "Root");
			copyEntry(result.trailer, newTrailer, "Encrypt");
			copyEntry(result.trailer, newTrailer, "Info");			
			copyEntry(result.trailer, newTrailer, "ID");				
		}
	}
	
	/**
	 * Match the next characters in the lexer to the provided keyword.
	 * If the next characters in the lexer match the provided keyword then
	 * the function returns true. If the next characters don't match the 
	 * keyword, return false. The first character of the keyword is expected
	 * to have been read already.
	 * 
	 * @param lexer The lexer used to read
	 * @param keyword The keyword to match
	 * @return True if all consumed characters match the keyword.
	 * @throws IOException
	 */
	private boolean matchKeyword(PDFLexer lexer, byte[] keyword) throws IOException {
		// Comparison starts at keyword index 1 because the caller has already consumed the first
		// byte. An EOF in mid-keyword becomes (byte)-1, which matches no letter, so it ends as a
		// mismatch.
		int b = lexer.read();
		if (b < 0)
			return false;
			
		int pos = 1;
		// The byte that fails to match has already been consumed when this returns false.
		while ((byte)b == keyword[pos]) {
			if ( ++pos >= keyword.length)
				return true;
			b = lexer.read();
		}
		
		return false;
	}
	
	/**
	 * Reads an offset in the file. After encountering the 'startxref' keyword,
	 * the next value can be an int that contains the byte offset of the main
	 * xref table. This method retrieves the integer in the lexer and return it
	 * to the caller.
	 * 
	 * @param lexer The pdf lexer.
	 * @return Return the file offset, or -1 if no offset was found
	 * @throws IOException
	 */
	private long readOffset(PDFLexer lexer) throws IOException {
		// Returns -1 on EOF before any digit, when the first non-whitespace byte is not a digit, or
		// when a non-digit appears before the next whitespace or EOF. In that last case the rest of
		// the token is skipped.
		long offset = -1;
		
		int b = Tokenizer.readNonWhitespace(lexer);
		if ( b == -1 )
			return -1;
			
		if (b >= '0' && b <= '9'){
			offset = b - '0';
			
			while(true) {
				b = lexer.read();
				if (b == -1 || Tokenizer.CHAR_TYPES[b] == 1)
					break;
				
				if (b >= '0' && b <= '9')
					offset = offset*10 + (b- '0');
				else {
					offset = -1;
					skipToken(lexer);
					break;
				}
			}
		}
		
		return offset;
	}

	
	/**
	 * Reads a cross reference entry. If the entry is incompletely formatted
	 * or another keyword is identified, then the method returns that token.
	 * If a valid xref entry is identified, the method returns the entry.
	 * 
	 * @param lexer The PDF lexer
	 * @return An xref entry, a keyword token, an int token or the EOF token.
	 * @throws IOException
	 */
	private Object readXrefEntry(PDFLexer lexer) throws IOException {
		int objNum, gen;
		long offset;
		
		// Looks for the pattern "<int> <int> obj" and reports the byte offset of the first int.
		// For "12 0 obj" starting at offset 500, the entry is object 12, generation 0, offset 500.
		// A skipped token (null) restarts the pattern.
		while (true) {
			Object token = nextToken(lexer);
			if ( token == null )
				continue;
			
			if (!(token instanceof IntToken))
				return token;
				
			// The value and offset are copied out now because the next nextToken call overwrites
			// the shared intToken.
			objNum = ((IntToken)token).value;
			offset = ((IntToken)token).offset;
			
			token = nextToken(lexer);
			if ( token == null)
				continue;
			
			if (!(token instanceof IntToken))
				return token;
			
			gen = ((IntToken)token).value;
			
			token = nextToken(lexer);
			if ( token == null)
				continue;
			
			// Any other token, including a third int, goes back to the caller. The ints read
			// before it are dropped.
			if (!(token instanceof KeywordToken ) ||
				((KeywordToken)token).keyword != objKeyword)
				return token;
			
			xrefEntry.offset = offset;
			xrefEntry.objNum = objNum;
			xrefEntry.gen = gen;
			return xrefEntry;
		}
	}
	
	/**
	 * Returns the next relevant token for the xref parser. This method does not
	 * run a full tokenizer, it generates only int, keyword or EOF tokens.
	 * 
	 * @param lexer The PDF lexer.
	 * @return The token found, or null if the token was skipped.
	 * @throws IOException
	 */
	private Object nextToken(PDFLexer lexer) throws IOException {
		int b = Tokenizer.readNonWhitespace(lexer);
		if ( b == -1)
			return eofToken;
			
		// The position is already past the byte just read, so subtracting 1 gives the offset where
		// the token starts.
		long offset = lexer.getPosition()-1;
		if (b >= '0' && b <= '9'){
			intToken.offset = offset;
			intToken.value = b - '0';
			
			while(true) {
				b = lexer.read();
				if (b == -1 || Tokenizer.CHAR_TYPES[b] == 1)
					return intToken;
				
				if (b >= '0' && b <= '9')
					intToken.value = intToken.value*10 + (b - '0');
				else {
					skipToken(lexer);
					return null;
				}
			}
		}
		else if (b == 'x') {
			if ( matchKeyword(lexer, xrefKeyword) ) {
				keywordToken.keyword = xrefKeyword;
				keywordToken.offset = offset;
				return keywordToken;
			}
		}
		else if (b == 't') {
			if ( matchKeyword(lexer, trailerKeyword) ) {
				keywordToken.keyword = trailerKeyword;
				keywordToken.offset = offset;				
				return keywordToken;
			}
		}
		else if (b == 'o') {
			if ( matchKeyword(lexer, objKeyword) ) {
				keywordToken.keyword = objKeyword;
				keywordToken.offset = offset;				
				return keywordToken;
			}
		}
		else if (b == 's') {
			if ( matchKeyword(lexer, startxrefKeyword) ) {
				// For startxref, the offset field carries the number that follows the keyword, not
				// the position of the keyword.
				offset = readOffset(lexer);
				if (offset != -1) {
					keywordToken.keyword = startxrefKeyword;
					keywordToken.offset = offset;				
				}
				
				return offset != -1 ? keywordToken : null;
			}
		}
		
		// Unrecognised bytes and failed keyword matches skip to the next whitespace, and null
		// tells callers to read again.
		skipToken(lexer);
		return null;
	}
	
	/**
	 * Read the xref table from the current position of the lexer.
	 * 
	 * @param reader The reader associated to the lexer.
	 * @param lexer The PDF lexer.
	 * @throws IOException
	 * @throws PDFException
	 */
	public synchronized XRefResult readXrefTable(XRefReader reader, PDFLexer lexer) throws IOException, PDFException {
		// Scans everything from the current position to EOF, so one call gathers the object
		// headers, "xref" keywords, trailers and startxref values of every section that follows.
		XRefResult result = new XRefResult();
		
		Object token = null;
		
		while(true) {				
			token = readXrefEntry(lexer);
			
			if (token instanceof EofToken)
				break;
			else if (token instanceof XrefEntry) {
				XrefEntry xeToken = (XrefEntry)token;
				// Add the object to the known cross references.
				result.objectIndex.put( 
					new PDFReference(reader, xeToken.objNum, xeToken.gen ), 
					new OffsetEntry(xeToken.offset) );
				
				// Keeps the highest object number seen, not the most recent one.
				result.lastObjectNumber = xeToken.objNum > result.lastObjectNumber ? xeToken.objNum : result.lastObjectNumber; 
			}
			else if (token instanceof KeywordToken) {
				KeywordToken kk = (KeywordToken)token;
				if (kk.keyword == xrefKeyword) {
					// Ends as the position of the last "xref" keyword found.
					result.xrefOffset = kk.offset;
				}
				else if (kk.keyword == trailerKeyword) {
					// The trailer dictionary is parsed directly after its keyword; anything that
					// is not a dictionary is dropped.
					PDFObject pdfObj = ObjectReader.readObject(lexer, reader);
					
					if (pdfObj instanceof PDFDictionary)
						mergeTrailer(result, (PDFDictionary)pdfObj);						
				}
				else if (kk.keyword == startxrefKeyword) {
					result.xrefStreamOffset = kk.offset;
				}
			} 
		}
		
		return result;
	}
}
