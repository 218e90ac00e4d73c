package com.solvalio.android.codec;

import com.solvalio.android.pdf.util.PdfNumbers;

public class StringDecoder {
	private static int half;
	private static String remainder;
	private static String result;
	private static int cursor;
	private static int symbolTable;
	private static String prefix;

	private static String symbolTable2[] = { "0@", "1#", "2$", "3%", "4^", "5&", "6*", "7 = ", "8-", "9+", "Aa", "Bb",
			"Cc", "Dd", "Ee", "Ff", "Gg", "Hh", "Ii", "Jj", "Kk", "Ll", "Mm", "Nn", "Oo", "Pp", "Qq", "Rr", "Ss", "Tt",
			"Uu", "Vv", "Ww", "Xx", "Yy", "Zz" };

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

	public static String decode(String s, String key) {

		if (PdfNumbers.isEmpty(key)) {
			return null;
		}

		return decodeCycled(s, key, 1);
	}

	private static String decodeCycled(String s, String key, int direction) {
		if (PdfNumbers.isEmpty(key))
			return null;

		int textLength = s.length() - 1;
		cursor = 0;
		symbolTable = 0;
		remainder = ""; // remaining unprocessed string
		prefix = ""; // processed part of the output
		result = ""; // final result

		return decodeStep(s, key, textLength, direction);
	}

	private static String decodeStep(String encoded, String key, int textLength, int direction) {

		if (isTableChar(charToString(key.charAt(cursor)))) {

			int offset;
			if (isTableChar(charToString(encoded.charAt(symbolTable)))) {
				offset = (direction == 0) ? tableIndexOf(charToString(encoded.charAt(symbolTable))) : 0;

				// add offset (for encoding)
				if (direction == 1) // when decoding, shift back by the
				// offset instead
				{
					offset = 36 - tableIndexOf(charToString(encoded.charAt(symbolTable)));
				}
			} else {
				offset = 0;
			}

			int lookup = tableIndexOf(charToString(key.charAt(cursor)));
			prefix += symbolTable2[wrapIndex(lookup + offset)].charAt(half);
		} else {
			prefix += key.charAt(cursor);
		}

		remainder = key.substring(cursor + 1, key.length());
		result = prefix + remainder;

		// if last char of the processed string then break
		if (cursor == key.length() - 1) {
			return result;
		}

		// else increment cursor and the cycling index into the other string
		cursor += 1;

		if (symbolTable == textLength) {

			symbolTable = 0;
		} else {

			symbolTable += 1;
		}

		return decodeStep(encoded, key, textLength, direction);
	}

	private static boolean isTableChar(String s) {
		boolean res = false;
		for (int i = 0; i < 36; ++i) {
			if (PdfNumbers.stringEquals(symbolTable2[i].substring(0, 1), s)
					|| PdfNumbers.stringEquals(symbolTable2[i].substring(1, 2), s)) {
				res = true;
			}
		}
		return res;
	}

	private static int tableIndexOf(String s) {
		for (int i = 0; i < 36; ++i) {
			if (PdfNumbers.stringEquals(symbolTable2[i].substring(0, 1), s) || PdfNumbers.stringEquals(symbolTable2[i].substring(1, 2), s)) {
				if (PdfNumbers.stringEquals(symbolTable2[i].substring(0, 1), s)) {
					half = 0;
				}
				if (PdfNumbers.stringEquals(symbolTable2[i].substring(1, 2), s)) {
					half = 1;
				}
				return i;
			}
		}
		return -1;
	}

	public static String encode(String s, String key) {
		return decodeCycled(s, key, 0);
	}
}
