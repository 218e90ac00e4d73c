package com.solvalio.android.pdf.e;

import com.solvalio.android.pdf.util.PdfNumbers;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class StampTextExpander {
	/**
	 * Built once with the default locale when the class loads, and shared by every call.
	 */
	public static final DateFormat shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	public static final DateFormat dateFormat = DateFormat.getDateInstance();
	public static final DateFormat timeFormat = DateFormat.getTimeInstance();
	public static final DecimalFormat twoDigitFormat = new DecimalFormat("00");

	public static final String calendarKey = "Calendar";
	public static final String pageNumberKey = "PageNumber";
	public static final String pageCountKey = "PageCount";
	public static final String filenameKey = "Filename";
	public static final String filepathKey = "Filepath";
	public static final String authorKey = "Author";
	public static final String currentPageCountKey = "CurrentPageCount";
	public static final String currentDocCountKey = "CurrentDocCount";
	
	public static final String pageToken = "$page";
	public static final String totalPagesToken = "$totalpages";
	public static final String filenameToken = "$filename";
	public static final String filepathToken = "$filepath";
	public static final String authorToken = "$author";
	
	public static final String dateToken = "$date";
	public static final String shortDateToken = "$shortdate";
	public static final String timeToken = "$time";
	public static final String ampmToken = "$ampm";
	public static final String dayToken = "$day";
	public static final String monthToken = "$month";
	public static final String yearToken = "$year";
	public static final String shortYearToken = "$shortyear";
	public static final String secondToken = "$second";
	public static final String minuteToken = "$minute";
	public static final String hourToken = "$hour";
	public static final String longHourToken = "$longhour";
	
	/**
	 * Replaces all occurrences of one string with another.  Unlike 
	 * String.replaceAll(), this method does not use regular expressions.
	 * @param source the original string that contains the text to be replaced
	 * @param pattern the text in the original source string that is to be replaced
	 * @param replacement the text to replace the pattern with
	 * @return a new string with all occurrences of the pattern replaced by the replacement
	 */
	private static String replaceAll(String source, String pattern, String replacement)
	{
		// A null value removes its token from the text.
		if (replacement == null) replacement = "";
		
		int pos;
		int from = 0;
		// The search goes on after each replacement, so a replacement that holds the pattern is
		// not replaced again.
		while ( (pos = source.indexOf(pattern, from)) != -1)
		{
			if (pos == 0)
				source = replacement + source.substring(pattern.length());
			else
				source = source.substring(0, pos) + replacement + source.substring(pos + pattern.length());
			from = pos + replacement.length();
		}
		return source;
	}

	/**
	 * Expands all of the placeholder tokens.
	 * @param template the string containing the placeholder tokens
	 * @param dataValues the table of values
	 * @return a string with the placeholder tokens expanded
	 */
	@SuppressWarnings("unchecked")
	public static String expandPlaceholders(String template, Hashtable dataValues)
	{
		template = PdfNumbers.sanitize(template);

		// expand PDF elements
		String temp = replaceAll(template, pageToken, PdfNumbers.stringValue(dataValues.get(pageNumberKey)));
		temp = replaceAll(temp, totalPagesToken, PdfNumbers.stringValue(dataValues.get(pageCountKey)));
		
		temp = replaceAll(temp, filenameToken, PdfNumbers.stringValue(dataValues.get(filenameKey)));
		temp = replaceAll(temp, filepathToken, PdfNumbers.stringValue(dataValues.get(filepathKey)));
		temp = replaceAll(temp, authorToken, PdfNumbers.stringValue(dataValues.get(authorKey)));
		
		temp = expandBatesNumbers(temp, dataValues);
		
		// expand date elements
		GregorianCalendar calendar = (GregorianCalendar) dataValues.get(calendarKey);
		
		// Custom date placeholders must expand before the plain $date token, which would otherwise
		// replace their "$date" prefix and leave "<<pattern>>" behind. The 7 skipped characters
		// are "$date<<", so "$date<<yyyy-MM-dd>>" yields the pattern "yyyy-MM-dd".
		int datepos = temp.indexOf("$date<<", 0);
		while (datepos >= 0)
		{
			int endpos = temp.indexOf(">>", datepos);
			if (endpos <= datepos) break;
			
			String datetoken = temp.substring(datepos + 7, endpos);
			endpos += 2;
			try
			{
				SimpleDateFormat customFormat = new SimpleDateFormat(datetoken);
				// Every identical placeholder is replaced at once, and the text at datepos has
				// changed, so the next search starts there again.
				temp = replaceAll(temp, temp.substring(datepos, endpos), customFormat.format(calendar.getTime()));
				datepos = temp.indexOf("$date<<", datepos);
			}
			catch (Throwable ex)
			{
				// A pattern SimpleDateFormat rejects leaves the placeholder as written, and the
				// search resumes past its "$date<<" so it is not retried.
				datepos = temp.indexOf("$date<<", datepos + 7);
			}
		}
		
		// These reads assume the Calendar entry is present.
		temp = replaceAll(temp, dateToken, dateFormat.format(calendar.getTime()));
		temp = replaceAll(temp, shortDateToken, shortDateFormat.format(calendar.getTime()));
		temp = replaceAll(temp, timeToken, timeFormat.format(calendar.getTime()));
		
		temp = replaceAll(temp, dayToken, twoDigitFormat.format(calendar.get(Calendar.DATE)));
		// Calendar months count from 0, so January prints as "01".
		temp = replaceAll(temp, monthToken, twoDigitFormat.format(calendar.get(Calendar.MONTH) + 1));
		temp = replaceAll(temp, yearToken, Integer.toString(calendar.get(Calendar.YEAR)));
		// Two-digit year, so 2005 gives "05".
		temp = replaceAll(temp, shortYearToken, twoDigitFormat.format(calendar.get(Calendar.YEAR) % 100));
		
		temp = replaceAll(temp, secondToken, twoDigitFormat.format(calendar.get(Calendar.SECOND)));
		temp = replaceAll(temp, minuteToken, twoDigitFormat.format(calendar.get(Calendar.MINUTE)));
		// HOUR runs from 0 to 11, so noon and midnight print as 0. Neither hour token is
		// zero-padded, unlike minutes and seconds.
		temp = replaceAll(temp, hourToken, Integer.toString(calendar.get(Calendar.HOUR)));
		temp = replaceAll(temp, longHourToken, Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
		temp = replaceAll(temp, ampmToken, calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
		
		return temp;
	}
	
	/**
	 * Expands a Bates number placeholder.  The bates number placeholder is of the form
	 * $bates<<digits,start,"prefix","suffix">>
	 * @param text the text containing the Bates number placeholder
	 * @param dataValues the table of values
	 * @return the string with the Bates number replaced
	 */
	private static String expandBatesNumbers(String text, Hashtable dataValues)
	{
		// The offset added to the start number comes from the CurrentPageCount entry.
		int currentPageCount = PdfNumbers.toInt(dataValues.get(currentPageCountKey));
		
		int bpos = text.indexOf("$bates<<", 0);
		while (bpos >= 0)
		{
			int endpos = text.indexOf(">>", bpos);
			if (endpos <= bpos) break;
			
			// parse the bates number placeholder
			String tagInfo = text.substring(bpos + 8, endpos);
			// Delimiters come back as tokens, so $bates<<6,1,"","">> gives exactly 9 tokens (6 , 1
			// , " " , " "). A non-empty prefix or suffix adds one token each and cannot contain a
			// comma or a quote.
			StringTokenizer tok = new StringTokenizer(tagInfo, ",\"", true);
			// A malformed placeholder stops Bates expansion entirely, leaving it and any later
			// ones unexpanded.
			if (tok.countTokens() < 9) break;
			
			// get the number of digits
			String value = tok.nextToken();
			int digits = PdfNumbers.toInt(value);
			
			// throw away the comma
			value = tok.nextToken();
			
			// get the starting number
			int start = PdfNumbers.toInt(tok.nextElement());
			
			// throw away the comma and the quote
			value = tok.nextToken();
			value = tok.nextToken();
			
			// get the prefix, or throw away the quote
			value = tok.nextToken();
			String prefix = "";
			// A quote here is the closing quote of an empty prefix.
			if (PdfNumbers.startsWith(value, "\""))
				prefix = "";
			else
			{
				prefix = value;
				
				// throw away the next quote
				tok.nextToken();
			}
			
			// throw away the comma and the quote
			value = tok.nextToken();
			value = tok.nextToken();
			
			// get the suffix
			value = tok.nextToken();
			String suffix = "";
			if (!PdfNumbers.startsWith(value, "\"")) suffix = value;
			
			// set up the number formatter
			DecimalFormat form = new DecimalFormat();
			form.setGroupingUsed(false);
			form.setMaximumIntegerDigits(digits);
			// Equal minimum and maximum pad with zeros and drop high-order digits. With 6 digits,
			// start 1 and a count of 4 the number is "000005", and 1234567 would print as
			// "234567".
			form.setMinimumIntegerDigits(digits);
			
			// replace the text with the current bates number
			endpos += 2;
			// With prefix "ABC" and suffix "XYZ" this inserts "ABC000005XYZ" for every identical
			// placeholder.
			text = replaceAll(text, text.substring(bpos, endpos), prefix + form.format(start + currentPageCount) + suffix);
			bpos = text.indexOf("$bates<<", bpos);
		}
	 
		return text;
	}
}
