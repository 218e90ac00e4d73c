/*
 * Applies a keyed substitution over a 36-entry table of character pairs: encode shifts each table
 * character forward by the table index of the matching key character, decode shifts it back by the
 * same amount, and other characters pass through unchanged. decodeCycled resets the shared static
 * state, then decodeStep recurses once per character while cycling through the key. Because all
 * working state is static, two calls must not run at the same time.
 */
package com.solvalio.android.codec;

import com.solvalio.android.pdf.util.PdfNumbers;

public class StringDecoder {
	/**
	 * Set by tableIndexOf to 0 or 1 for whichever character of an entry matched; decodeStep uses
	 * it to pick the output character, so case carries over.
	 */
	private static int half;
	private static String remainder;
	private static String result;
	private static int cursor;
	private static int keyIndex;
	private static String prefix;

	/**
	 * The entry index is the shift value; entry 7 has a space as its second character, so a space
	 * counts as a table character at index 7.
	 */
	private static String symbolTable[] = { "0@", "1#", "2$", "3%", "4^", "5&", "6*", "7 = ", "8-", "9+", "Aa", "Bb",
			"Cc", "Dd", "Ee", "Ff", "Gg", "Hh", "Ii", "Jj", "Kk", "Ll", "Mm", "Nn", "Oo", "Pp", "Qq", "Rr", "Ss", "Tt",
			"Uu", "Vv", "Ww", "Xx", "Yy", "Zz" };

	/**
	 * Subtracts 36 once; sums here are at most 35 + 36 = 71, so one step brings them into 0..35.
	 */
	private static int wrapIndex(int index) {
		int adjustedIndex;
		if (index > 35) {
			adjustedIndex = index - 36;
		} else {
			adjustedIndex = index;
		}
		return adjustedIndex;
	}

	private static String charToString(char ch) {
		return PdfNumbers.asString(new Character(ch));
	}

	public static String decode(String key, String text) {

		if (PdfNumbers.isEmpty(text)) {
			return null;
		}

		return decodeCycled(key, text, 1);
	}

	private static String decodeCycled(String key, String text, int direction) {
		if (PdfNumbers.isEmpty(text))
			return null;

		int lastKeyIndex = key.length() - 1;
		cursor = 0;
		keyIndex = 0;
		remainder = ""; // remaining unprocessed string
		prefix = ""; // processed part of the output
		result = ""; // final result

		return decodeStep(key, text, lastKeyIndex, direction);
	}

	private static String decodeStep(String key, String text, int lastKeyIndex, int direction) {

		if (isTableChar(charToString(text.charAt(cursor)))) {

			int offset;
			if (isTableChar(charToString(key.charAt(keyIndex)))) {
				// Encoding shifts by the key's index; decoding uses 36 minus it, which wraps back.
				// Example with key B (11): encode a (10) gives 21, l; decode l gives 21 + 25 = 46,
				// wrapped to 10, a.
				offset = (direction == 0) ? tableIndexOf(charToString(key.charAt(keyIndex))) : 0;

				// add offset (for encoding)
				if (direction == 1) // when decoding, shift back by the
				// offset instead
				{
					offset = 36 - tableIndexOf(charToString(key.charAt(keyIndex)));
				}
			} else {
				offset = 0;
			}

			// This lookup must follow the key lookup, since both set half and the output must take
			// the text character's half.
			int lookup = tableIndexOf(charToString(text.charAt(cursor)));
			prefix += symbolTable[wrapIndex(lookup + offset)].charAt(half);
		} else {
			prefix += text.charAt(cursor);
		}

		remainder = text.substring(cursor + 1, text.length());
		result = prefix + remainder;

		// if last char of the processed string then break
		if (cursor == text.length() - 1) {
			return result;
		}

		// else increment cursor and the cycling index into the other string
		cursor += 1;

		// The key advances even for characters that pass through unchanged.
		if (keyIndex == lastKeyIndex) {

			keyIndex = 0;
		} else {

			keyIndex += 1;
		}

		return decodeStep(key, text, lastKeyIndex, direction);
	}

	private static boolean isTableChar(String s) {
		boolean res = false;
		for (int i = 0; i < 36; ++i) {
			if (PdfNumbers.stringEquals(symbolTable[i].substring(0, 1), s)
					|| PdfNumbers.stringEquals(symbolTable[i].substring(1, 2), s)) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * Returns the first matching entry, or -1, in which case half is left unchanged.
	 */
	private static int tableIndexOf(String s) {
		for (int i = 0; i < 36; ++i) {
			if (PdfNumbers.stringEquals(symbolTable[i].substring(0, 1), s) || PdfNumbers.stringEquals(symbolTable[i].substring(1, 2), s)) {
				if (PdfNumbers.stringEquals(symbolTable[i].substring(0, 1), s)) {
					half = 0;
				}
				if (PdfNumbers.stringEquals(symbolTable[i].substring(1, 2), s)) {
					half = 1;
				}
				return i;
			}
		}
		return -1;
	}

	public static String encode(String key, String text) {
		return decodeCycled(key, text, 0);
	}
}
