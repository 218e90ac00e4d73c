package com.solvalio.notes.javascript;

import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.notes.javascript.format.SpecFormatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class Util extends ScriptableObject {

	public Util() {
	}

	/**
	 * The first argument is the pattern. Each later argument fills the next % spec in order, and
	 * any text after the last spec that is used is kept as it is.
	 */
	public static String jsFunction_printf(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		String pattern;
		int[] inds = new int[4];

		pattern = (args.length > 0) ? args[0].toString() : "";

		int patEndIndex = 0;

		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < args.length; i++) {
			// Relies on each remaining argument having a matching % spec; if it has none,
			// specStart is -1.
			int specStart = pattern.indexOf("%", patEndIndex);
			inds[0] = pattern.indexOf("d", specStart);
			inds[1] = pattern.indexOf("f", specStart);
			inds[2] = pattern.indexOf("s", specStart);
			inds[3] = pattern.indexOf("x", specStart);

			// -1 indicates not found. The smallest remaining index is the
			// conversion character that ends the spec, for example the "f"
			// of %1.4f
			int specEnd = minNonNegative(inds);

			// append the prefix
			sb.append(pattern.substring(patEndIndex, specStart));

			// The spec runs from % up to and including its conversion character; for "a%5.2fb" it
			// is "%5.2f".
			patEndIndex = specEnd + 1;

			sb.append(formatNumber(pattern.substring(specStart, patEndIndex),
					Context.toString(args[i])));
		}

		sb.append(pattern.substring(patEndIndex, pattern.length()));

		return sb.toString();
	}

	/**
	 * Finds the smallest entry that is not -1.
	 */
	private static int minNonNegative(int[] list) {
		// returns -1 when no entry is non-negative
		int min = -1;
		int index = 0;
		for (int i = 0; i < list.length; i++) {
			if (list[i] > -1) {
				min = list[i];
				index = i;
				break;
			}
		}

		for (int i = index; i < list.length; i++) {
			min = (list[i] > -1) ? Math.min(min, list[i]) : min;
		}

		return min;
	}

	// %5.3f
	// numbers, letters, ., +, -, ,
	private static String formatNumber(String formatPat, String arg) {
		// The comma is only checked from index 1, where "%," starts a separator style given by the
		// single digit after it, as in "%,2.2f".
		int commaIndex = formatPat.indexOf(",");
		int dfPref = -1;

		if (commaIndex > 0) {
			dfPref = Integer
					.parseInt("" + formatPat.charAt(formatPat.indexOf(",") + 1));
		}

		// Skips "%" and, when present, ",N", so the flag characters start at index 1 or 3.
		int begin = (dfPref > -1) ? 3 : 1;
		int end = begin;
		// Flags may only be +, space, 0 or #. The last character is never taken as a flag, so the
		// conversion character stays in place.
		while (end < formatPat.length() - 1
				&& (formatPat.charAt(end) == '+' || formatPat.charAt(end) == ' '
						|| formatPat.charAt(end) == '0' || formatPat
						.charAt(end) == '#')) {
			end++;
		}

		String options = formatPat.substring(begin, end);
		// The width runs from the end of the flags up to the '.' or, when there is no '.', up to
		// the conversion character.
		String field = formatPat.substring(
				end,
				(formatPat.indexOf(".") > 0) ? formatPat.indexOf(".") : formatPat
						.length() - 1);

		int numLength = -1;
		if (!PdfNumbers.isEmpty(field)) {
			numLength = Integer.parseInt(field);
		}
		int precision = -1;
		if (formatPat.indexOf(".") > 0) {
			precision = Integer.parseInt(formatPat.substring(
					formatPat.indexOf(".") + 1, formatPat.length() - 1));
		}

		String retVal = "";

		switch (formatPat.charAt(formatPat.length() - 1)) {
		case 's':
			retVal = padLeft(numLength, arg);
			break;
		case 'f':
			retVal = formatFloat(dfPref, options, numLength, precision, arg);
			break;
		case 'd':
			retVal = formatInteger(dfPref, options, numLength, arg);
			break;
		case 'x':
		default:
			// 'x' and any unknown conversion return the spec and the argument joined with ':',
			// with no formatting.
			retVal = formatPat + ":" + arg;
			break;
		}

		return retVal;
	}

	private static String formatFloat(int dfPref, String options,
			int numLength, int precision, String in) {
		// number / (option: 0 (add leading zeroes)) / (option:+)
		Double parsedVal;

		// type check
		try {
			parsedVal = parseNumber(in);
		} catch (ParseException e) {
			// Text that is not a number is returned unchanged.
			return in; // could not parse the value, return immediately
		}

		String buff = "";
		DecimalFormat df = createFormat(dfPref);
		df.setMinimumFractionDigits(precision);
		df.setMaximumFractionDigits(precision);

		// Only the absolute value is formatted; the sign is added on its own after the padding.
		String numStr = df.format(Math.abs(parsedVal));

		if (numLength > numStr.length()) {
			// one position is kept for the sign, when one is printed
			if (options.indexOf('+') > -1 || options.indexOf(' ') > -1 || parsedVal < 0) {
				numLength--;
			}
			char padChar;
			padChar = ((options.indexOf('0') > -1) ? '0' : ' ');

			// Width 8 and -3.5 give three pad characters, the sign, then "3.50".
			for (int i = 0; i < numLength - numStr.length(); i++)
				buff = buff + padChar;
		}

		// A '+' flag prints '+' for zero and for positive values. A negative value always gets
		// '-', and a ' ' flag puts a space in front of a positive value. With the '0' flag the sign
		// goes before the zeros.
		if (options.indexOf('+') > -1 && parsedVal >= 0) {
			buff = (options.indexOf('0') > -1) ? '+' + buff : buff + '+';
		} else if ((options.indexOf('+') > -1 && parsedVal < 0)
				|| parsedVal < 0) {
			buff = (options.indexOf('0') > -1) ? '-' + buff : buff + '-';
		} else if (options.indexOf(' ') > -1) {
			buff = (options.indexOf('0') > -1) ? ' ' + buff : buff + ' ';
		}

		buff = buff + numStr;

		return buff;
	}

	private static String formatInteger(int dfPref, String options,
			int numLength, String in) {
		DecimalFormat df = createFormat(dfPref);
		String buff = "";

		// A number with a decimal part, as script numbers may be, is cut to its integer part.
		// Text that is not a number throws NumberFormatException; unlike the float path, the
		// error is not caught.
		in = Integer.toString((int) Double.parseDouble(in));
		String numStr = df.format(Math.abs(Integer.parseInt(in)));

		if (numLength > numStr.length()) {
			// one position is kept for the sign, when one is printed
			if (options.indexOf('+') > -1 || options.indexOf(' ') > -1 || Integer.parseInt(in) < 0) {
				numLength--;
			}
			char padChar;
			padChar = (options.indexOf('0') > -1) ? '0' : ' ';
			for (int i = 0; i < numLength - numStr.length(); i++)
				buff = buff + padChar;
		}

		if (options.indexOf('+') > -1 && Integer.parseInt(in) > -1) {
			buff = (options.indexOf('0') > -1) ? '+' + buff : buff + '+';
		} else if ((options.indexOf('+') > -1 && Integer.parseInt(in) < 0)
				|| Integer.parseInt(in) < 0) {
			buff = (options.indexOf('0') > -1) ? '-' + buff : buff + '-';
		} else if (options.indexOf(' ') > -1) {
			buff = (options.indexOf('0') > -1) ? ' ' + buff : buff + ' ';
		}

		buff = buff + numStr;

		return buff;
	}

	private static Double parseNumber(String in) throws ParseException {
		Double val;

		try {
			val = Double.parseDouble(in);
		} catch (NumberFormatException e) {
			// fall back to the French number format (comma as decimal
			// separator); a ParseException propagates if that fails too
			NumberFormat nf = NumberFormat.getInstance(Locale.FRANCE);
			val = nf.parse(in).doubleValue();

			return val;
		}
		return val;
	}

	private static String padLeft(int numLength, String in) {
		String buff = "";
		if (numLength > in.length()) {
			for (int i = 0; i < numLength - in.length(); i++) {
				buff = buff + " ";
			}
		}

		return buff + in;
	}

	/**
	 * A dfPref outside 0 to 3, including -1 when there is no comma, leaves the symbols of the
	 * default locale in place.
	 */
	private static DecimalFormat createFormat(int dfPref) {
		DecimalFormat df = new DecimalFormat();
		DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
		// 0 comma grouping, period decimal separator
		// 1 no grouping, period decimal separator
		// 2 period grouping, comma decimal separator
		// 3 no grouping, comma decimal separator
		switch (dfPref) {
		case 0:
			dfs.setGroupingSeparator(',');
			dfs.setDecimalSeparator('.');
			break;
		case 1:
			df.setGroupingUsed(false);
			dfs.setDecimalSeparator('.');
			break;
		case 2:
			dfs.setGroupingSeparator('.');
			dfs.setDecimalSeparator(',');
			break;
		case 3:
			df.setGroupingUsed(false);
			dfs.setDecimalSeparator(',');
			break;
		}

		df.setDecimalFormatSymbols(dfs);

		return df;
	}

	public static String jsFunction_printd(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		// fmt, DateObj, pcf
		String fmt = (args.length > 0) ? args[0].toString() : "";
		Object inDate = (args.length > 1) ? args[1] : null;
		Boolean pcf = (args.length > 2) ? Boolean.valueOf(args[2].toString())
				: null;

		// Whatever the JavaScript date argument is, it is converted to a java.util.Date before
		// formatting.
		Date d = (Date) Context.jsToJava(inDate, Date.class);

		// Formats 0 and 1 both give a PDF date string; the quotes make "+0100" into "+01'00'".
		if (fmt.equals("0") || fmt.equals("1")) {
			SimpleDateFormat pdfFormat = new SimpleDateFormat("yyyyMMddHHmmssZ");
			StringBuffer sb = new StringBuffer("D:");
			sb.append(pdfFormat.format(d));
			sb.insert(sb.length() - 2, "'");
			sb.insert(sb.length(), "'");
			return sb.toString();
		} else if (fmt.equals("2")) {
			SimpleDateFormat jsFormat = new SimpleDateFormat();
			return jsFormat.format(d);
		} else if (pcf != null && pcf) {
			return "PictureClauseFormat not supported";
		} else {
			fmt = toJavaDatePattern(fmt);
			SimpleDateFormat df = new SimpleDateFormat(fmt);
			return df.format(d);
		}
	}

	// m->M, M->m, t->a
	// ddd->EEE, dddd->EEEE
	// \x->'x'
	private static String toJavaDatePattern(String in) {
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < in.length(); i++) {
			char add = '\0';
			switch (in.charAt(i)) {
			case 'm':
				add = 'M';
				break;
			case 'M':
				add = 'm';
				break;
			case 't':
				add = 'a';
				break;
			case 'd':
				// lookahead
				if (in.length() <= i + 2
						|| in.charAt(i + 1) != 'd'
						|| in.charAt(i + 2) != 'd') {
					add = in.charAt(i);
					break;
				} else {
					sb.insert(sb.length(), "EEE");
					i += 2;

					// lookahead
					if (i + 1 < in.length() && in.charAt(i + 1) == 'd') {
						sb.append('E');
						i++;
					}
					continue;
				}
			case '\\':
				sb.insert(sb.length(), '\'');
				// A backslash quotes the next character, so "\\h" becomes "'h'"; a backslash at
				// the very end throws StringIndexOutOfBoundsException.
				sb.append(in.charAt(++i));
				add = '\'';
				break;
			default:
				add = in.charAt(i);
			}
			sb.insert(sb.length(), add);
		}

		return sb.toString();
	}

	public static String jsFunction_printx(String fmt, String in) {
		SpecFormatter sf = new SpecFormatter(fmt);
		return sf.format(in);
	}

	@Override
	public String getClassName() {
		return "Util";
	}

	public void jsConstructor() {
	}
}
