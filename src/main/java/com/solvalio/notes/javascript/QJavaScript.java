package com.solvalio.notes.javascript;

import android.graphics.Color;
import android.util.Log;

import com.solvalio.notes.javascript.format.JsValues;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.regexp.NativeRegExp;

/**
 * <p>Standard javascript functions for the Field Calculate and Format Tabs.</p>
 * The standard functions are as follows:<br/>
 *     AFSimple_Calculate(cFunction, cFields) <br/>
 *     Sums or averages the value of the form fields specified in cFields.<br/>
 * <br/>
 *     AFDate_Format(iPredefined)<br/>
 *     Formats the value of the field per the format specified in iPredefined.<br/>
 * <br/>
 *     AFDate_FormatEx(cFormat)<br/>
 *     Formats the value of the field per the format specified in cFormat.<br/>
 * <br/>
 *     AFDate_KeystrokeEx(cFormat)<br/>
 *     Determines whether the proposed key input or paste is valid when entering
 *     values into the field, based on the format specified in cFormat.<br/>
 * <br/>
 *     AFPercent_Format(iNumDec, fSepStyle)<br/>
 *     Formats the value of the field as a percentage per the format with the
 *     specified number of decimal digits in "%nn.nnf" style and the specified
 *     separator style.<br/>
 * <br/>
 *     AFTime_Format(iFormat)<br/>
 *     Formats the value of the field per the format specified in iFormat.<br/>
 * <br/>
 *     AFTime_FormatEx(cFormat)<br/>
 *     Formats the value of the field per the format specified in cFormat.<br/>
 * <br/>
 *     AFDate_Format(iPredefined)<br/>
 *     Formats the value of the field per the format specified in iPredefined.<br/>
 * <br/>
 *     AFNumber_Format(nDec, sepStyle, negStyle, currStyle, strCurrency,
 *     bCurrencyPrepend)<br/>
 *     Formats the value of the field per the format specified in the individual
 *     arguments.<br/>
 * <br/>
 *     AFPercent_Format(numDecPlaces, sepStyle)<br/>
 *     Formats the value of the field as a percentage per the format with the
 *     specified number of decimal digits in "%nn.nnf" style and the specified
 *     separator style style;<br/>
 * <br/>
 *     AFSpecial_Format(psf)<br/>
 *     Formats the field according to the format specified in the psf argument.<br/>
 * <br/>
 *     AFSimple(cFunction, nValue1, nValue2)<br/>
 *     Performs the simple calculation cFunction on nValue1 and nValue2.
 *     nValue1 and nValue2 must be numbers.<br/>
 * <br/>
 *     AFSimpleInit(cFunction)<br/>
 *     Convenience function to the AFSimple function, returns an initial value
 *     (for multiplication a 1 else a 0).<br/>
 * <br/>
 *     AFSpecial_KeystrokeEx(cMask)
 *     Determines whether the proposed key input or paste is valid when entering
 *     values into the field.<br/>
 * <br/>
 *     AFTime_FormatEx(cFormat)<br/>
 *     Formats the value of the field per the format specified in cFormat.<br/>
 * <br/>
 *     AFTime_Keystroke(iFormat)<br/>
 *     Determines whether the committed value of the field can be parsed
 *     as a time.<br/>
 * <br/>
 *
 *
 */
public class QJavaScript
{
    /**
     * Alert text for a committed date that fails to parse; AFDate_KeystrokeEx appends the target
     * field's name in brackets.
     */
    public static String IDS_INVALID_DATE =                  "Invalid date/time: please ensure that the date/time exists. Field ";
    public static String IDS_INVALID_DATE2 =                 "should match format";
    public static String IDS_INVALID_MONTH =                 "** Invalid **";
    public static String IDS_PM =                            "pm";
    public static String IDS_AM =                            "am";
    /**
     * Lookup table for AFGetMonthIndex and AFGetMonthString: each name is directly followed by its
     * 1-based month number in brackets. Both lookups take the first match, so 9 resolves to
     * "September" before the later "Sept" and "Sep" entries.
     */
    public static String IDS_MONTH_INFO =                    "January[1]February[2]March[3]April[4]May[5]June[6]July[7]August[8]September[9]October[10]November[11]December[12]Sept[9]Jan[1]Feb[2]Mar[3]Apr[4]Jun[6]Jul[7]Aug[8]Sep[9]Oct[10]Nov[11]Dec[12]";
    /**
     * The %s markers in these range messages are filled by Util.jsFunction_printf in
     * AFRange_Validate with the bound values.
     */
    public static String IDS_GREATER_THAN =                  "Invalid value: must be greater than or equal to %s.";
    public static String IDS_LESS_THAN =                     "Invalid value: must be less than or equal to %s.";
    public static String IDS_GT_AND_LT =                     "Invalid value: must be greater than or equal to %s and less than or equal to %s.";
    public static String IDS_INVALID_VALUE =                 "The value entered does not match the format of the field.";
    /**
     * Finds runs of the ASCII digits 0-9; AFExtractNums collects every run, so separators of any
     * kind split numbers apart.
     */
    public static Pattern AFDigitsRegExp =          Pattern.compile("\\d+");
    /**
     * The am/pm patterns are compiled from IDS_PM and IDS_AM when the class loads, so reassigning
     * those public strings later does not change what these patterns match.
     */
    public static Pattern AFPMRegExp =              Pattern.compile(IDS_PM, Pattern.CASE_INSENSITIVE);
    public static Pattern AFAMRegExp =              Pattern.compile(IDS_AM, Pattern.CASE_INSENSITIVE);
    /**
     * AFExtractTime tries the long h:m:s form before the short h:m form, because the short pattern
     * would also match the first two parts of a long time.
     */
    public static Pattern AFTimeLongRegExp =        Pattern.compile("\\d{1,2}:\\d{1,2}:\\d{1,2}");
    public static Pattern AFTimeShortRegExp =       Pattern.compile("\\d{1,2}:\\d{1,2}");
    /**
     * Each array here is built once at class load by the private factories at the end of the
     * class. Keystroke handlers use an entry array while typing and a commit array when the value
     * is committed, and AFExactMatch needs one element whose first match covers the whole text.
     */
    public static Pattern[] AFMonthsRegExp =        monthPatterns();
    public static Pattern[] AFNumberCommaSepCommitRegExp =  commaSepCommitPatterns();
    public static Pattern[] AFNumberCommaSepEntryRegExp =   commaSepEntryPatterns();
    public static Pattern[] AFNumberDotSepCommitRegExp =    dotSepCommitPatterns();
    public static Pattern[] AFNumberDotSepEntryRegExp =     dotSepEntryPatterns();
    public static Pattern[] AFZipEntryRegExp =              zipEntryPatterns();
    public static Pattern[] AFZipCommitRegExp =             zipCommitPatterns();
    public static Pattern[] AFZip4EntryRegExp =             zip4EntryPatterns();
    public static Pattern[] AFZip4CommitRegExp =            zip4CommitPatterns();
    public static Pattern[] AFPhoneEntryRegExp =            phoneEntryPatterns();
    public static Pattern[] AFPhoneCommitRegExp =           phoneCommitPatterns();
    public static Pattern[] AFSSNEntryRegExp =              ssnEntryPatterns();
    public static Pattern[] AFSSNCommitRegExp =             ssnCommitPatterns();


    /**
     * Compiles each string of a Java String[] or a Rhino NativeArray into a case-insensitive
     * Pattern; the NativeArray elements must be strings for toArray to copy them. Any other
     * argument, including null, gives an empty array.
     */
    public static Object[] AFBuildRegExps(Object regArray)
    {
        String[] committers;
        if (regArray != null && regArray instanceof String[]){
            committers = (String[]) regArray;
        }
        else if (regArray instanceof NativeArray)
        {
            NativeArray nativeArray = (NativeArray) regArray;
            committers = new String[nativeArray.size()];
            nativeArray.toArray(committers);
        }
        else{
            return new String[0];
        }

        Pattern[] regExps = new Pattern[committers.length];
        for (int i = 0; i < committers.length; i++){
            regExps[i] = Pattern.compile(committers[i],Pattern.CASE_INSENSITIVE);
        }

        return regExps;
    }

    /**
     * Builds a Date from a zero-based month, as Calendar.MONTH expects. The default Calendar is
     * lenient, so out-of-range parts roll over: year 2021, month 12, day 1 gives January 1, 2022.
     * Hour, minute and second stay those of the current moment, which is why callers reset the
     * time of day afterwards.
     */
    public static Object AFDateFromYMD(Integer year, Integer month, Integer day)
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, day);
        return cal.getTime();
    }

    /**
     * Maps two-digit years onto a century: 0..49 become 2000..2049 and 50..99 become 1950..1999,
     * so 49 gives 2049 and 50 gives 1950. Negative years and years of 100 or more pass through
     * unchanged.
     */
    public static Integer AFDateHorizon(Integer year)
    {
        if (year < 100 && year >= 50)
            // interpret as 19xx
            year += 1900;
        else if (year >= 0 && year < 50)
            // interpret as 20xx
            year += 2000;

        return year;
    }

    /**
     * Maps a predefined format number to one of 14 fixed patterns and delegates to
     * AFDate_FormatEx. The number may arrive as a JavaScript number, so it is parsed through
     * Double: "3.0" gives index 3, "mm/yy". Indexes outside 0..13 leave the field unchanged.
     * AFDate_Keystroke and AFParseDateWithPDF hold the same table, so the three lists must keep
     * the same order.
     */
    public static void AFDate_Format(Context context, Scriptable scope, Object[] args, Function fun)
    {
        //args
        int index = -1;
        if (args.length > 0){
            index = Double.valueOf(args[0].toString()).intValue();
        }

        String[] patterns = new String[]{
                "m/d", "m/d/yy", "mm/dd/yy", "mm/yy",
                "d-mmm", "d-mmm-yy", "dd-mmm-yy", "yy-mm-dd",
                "mmm-yy", "mmmm-yy", "mmm d, yyyy", "mmmm d, yyyy",
                "m/d/yy h:MM tt", "m/d/yy HH:MM"};

        if (index > -1 && index < patterns.length){
            AFDate_FormatEx(context, scope,new Object[]{patterns[index]},fun);
        }

    }

    /**
     * Parses the event's current value with the given pattern and writes it back through
     * Util.jsFunction_printd with that same pattern. A null value is left as it is; text that does
     * not parse becomes the empty string, so an invalid date is cleared rather than shown.
     */
    public static void AFDate_FormatEx(Context context, Scriptable scope, Object[] args, Function fun)
    {
        //args
        String pattern = "";
        if (args.length > 0){
            pattern = args[0].toString();
        }

        Event event = (Event) ScriptableObject.getProperty(scope, "event");
        if (event.jsGet_value() == null)
            return;

        Date date = (Date) AFParseDateEx(event.jsGet_value().toString(), pattern);
        if (date == null)
            event.jsSet_value("");
        else
        {
            Object dateText = Util.jsFunction_printd(context, scope,
                    new Object[]{pattern, date},
                    fun);
            event.jsSet_value(dateText);
        }
    }

    /**
     * Picks the predefined pattern from the same 14-entry table as AFDate_Format and hands it to
     * AFDate_KeystrokeEx; the index must be 0..13.
     */
    public static void AFDate_Keystroke(Context context, Scriptable scope, Object[] args, Function fun)
    {
        //args
        int predefined = -1;
        if (args.length > 0){
            predefined = Double.valueOf(args[0].toString()).intValue();
        }

        String pattern;
        String[] patterns = new String[]{
                "m/d", "m/d/yy", "mm/dd/yy", "mm/yy",
                "d-mmm", "d-mmm-yy", "dd-mmm-yy", "yy-mm-dd",
                "mmm-yy", "mmmm-yy", "mmm d, yyyy", "mmmm d, yyyy",
                "m/d/yy h:MM tt", "m/d/yy HH:MM"};
        pattern = patterns[predefined];

        AFDate_KeystrokeEx(context,scope,new Object[]{pattern},fun);
    }

    /**
     * Validates only when the value is being committed; individual keystrokes pass unchecked. On
     * commit AFMergeChange returns the whole value, which must parse with the pattern; otherwise
     * an alert naming the field is shown through app and rc is set to false to reject the value.
     */
    public static void AFDate_KeystrokeEx(Context context, Scriptable scope, Object[] args, Function fun)
    {
        //args
        String pattern = "";
        if (args.length > 0){
            pattern = args[0].toString();
        }

        Event event = (Event) ScriptableObject.getProperty(scope, "event");
        if (event.jsGet_willCommit() && AFParseDateEx(AFMergeChange(event).toString(), pattern) == null)
        {
            if (event.jsGet_willCommit())
            {
                Object value = IDS_INVALID_DATE + " [ "+((Field) event.jsGet_target()).jsGet_name()+" ]";

                getApp(scope).jsFunction_alert(context, scope, new Object[]{value, 0}, fun);
            }
            event.jsSet_rc(new Boolean(false));
        }
    }

    /**
     * Accepts one java Pattern, one Rhino NativeRegExp, a NativeArray of them or a Java array such
     * as Pattern[], and returns true when any element matches the entire text.
     */
    public static Boolean AFExactMatch(Object a, String s)
    {
        Object[] patterns;
        if((a instanceof Pattern) || (a instanceof NativeRegExp)) {
            patterns = new Object[]{a};
        } else if (a instanceof NativeArray) {
            patterns = ((NativeArray) a).toArray();
        } else{
            patterns = (Object[]) a;
        }

        for (int i = 0; i < patterns.length; i++)
        {
            Object committer = patterns[i];
            // Rhino regular expressions are converted through toPattern on every call; the
            // converted Pattern is not kept.
            if (committer instanceof NativeRegExp)
            {
                NativeRegExp regExp = (NativeRegExp) committer;
                committer = toPattern(regExp);
            }

            Pattern regEx;
            regEx = (Pattern) committer;

            // Only the first match of each pattern is compared with the text, so it must run from
            // the start to the end: \d{5} on "123456" finds "12345", which differs, so that
            // pattern fails. Empty text passes any pattern that can match nothing, such as the zip
            // entry pattern \d{0,5}.
            Matcher m = regEx.matcher(s);
            if (m.find())
                if (m.group().equals(s)) return true;
        }

        return false;
    }

    /**
     * Returns the runs of digits in the text as a String[], or null when there are none. Signs and
     * separators are dropped, and callers such as AFMakeNumber, AFParseDateEx and AFParseTime
     * interpret the runs by their count.
     */
    public static Object AFExtractNums(String number)
    {
        Vector numbers = new Vector();
        // A leading '.' or ',' gets a '0' in front so a bare fraction still gives two runs: ".5"
        // becomes "0.5" and yields ["0", "5"].
        if (number != null && number.length() > 0 && (number.charAt(0) == '.' || number.charAt(0) == ','))
            number = "0" + number;

        Matcher m = AFDigitsRegExp.matcher(number);
        while (m.find())
            numbers.add(m.group());

        if (numbers.size() >= 1)
            return numbers.toArray(new String[numbers.size()]);
        return null;
    }

    /**
     * Removes the first match of the pattern from the text and returns {remaining text, matched
     * text}, or null if nothing matches. The pm pattern on "10:30 pm" gives {"10:30 ", "pm"}. The
     * argument must be a java.util.regex.Pattern.
     */
    public static String[] AFExtractRegExp(Object regExp, String cMerge)
    {
        Pattern regEx = (Pattern) regExp;
        Matcher m = regEx.matcher(cMerge);
        if (m.find())
        {
            String desc = cMerge.substring(0, m.start()) + cMerge.substring(m.end());
            return new String[]{desc, m.group()};
        }
        else
            return null;
    }

    /**
     * Splits a date-time string into {text without the time, time text}, or null when no h:m or
     * h:m:s time is present, in which case AFParseDateEx reads the whole string as a date. For
     * "3/4/21 10:30 pm": the pm is stripped, leaving "3/4/21 10:30 ", the short time "10:30" is
     * found, and the result is {"3/4/21  ", "10:30pm"}.
     */
    public static Object AFExtractTime(String date)
    {

        String dateDescPMAM = date;
        String addToTime = "";
        String[] returnVals = AFExtractRegExp(AFPMRegExp, dateDescPMAM);
        if (returnVals != null)
        {
            addToTime = returnVals[1];
            dateDescPMAM = returnVals[0];
        }

        // An am marker is removed from the text and not carried over to the time; only a pm marker
        // is appended back for AFParseTime.
        returnVals = AFExtractRegExp(AFAMRegExp, dateDescPMAM);
        if (returnVals != null)
            dateDescPMAM = returnVals[0];

        String[] returnValsLong = AFExtractRegExp(AFTimeLongRegExp, dateDescPMAM);
        if (returnValsLong != null)
        {
            returnValsLong[1] += addToTime;
            return returnValsLong;
        }

        String[] returnValsShort = AFExtractRegExp(AFTimeShortRegExp, dateDescPMAM);
        if (returnValsShort != null)
        {
            returnValsShort[1] += addToTime;
            return returnValsShort;
        }

        return null;
    }

    /**
     * Resolves a month name or abbreviation to 1..12 by searching IDS_MONTH_INFO, ignoring case,
     * for the name directly followed by "[n]". The bracket keeps "Sep" from matching inside
     * "September[9]" or "Sept[9]", so it finds "Sep[9]". Null, empty or unknown names give 0.
     */
    public static Integer AFGetMonthIndex(String month)
    {
        Integer index = new Integer(0);

        Pattern regEx = Pattern.compile(month + "\\[(\\d++)\\]", Pattern.CASE_INSENSITIVE);
        Matcher m = regEx.matcher(IDS_MONTH_INFO);

        if (month != null && !month.equals(""))
        {
            if (m.find())
            {
                String monthDesc = m.group();
                index = new Integer(monthDesc.substring(monthDesc.indexOf('[')+1, monthDesc.length()-1));
            }
        }

        return index;
    }

    /**
     * Returns the first word followed by "[n]" in IDS_MONTH_INFO, so full names are returned
     * rather than abbreviations. The brackets stop 1 from matching "[10]"; numbers with no entry,
     * such as 0 or 13, give IDS_INVALID_MONTH.
     */
    public static String AFGetMonthString(Integer indx)
    {
        Pattern regEx = Pattern.compile("(\\w+)\\[" + indx.intValue() + "\\]");
        Matcher m = regEx.matcher(IDS_MONTH_INFO);
        if (m.find())
        {
            String monthDesc = m.group();
            return monthDesc.substring(0, monthDesc.indexOf('['));
        }
        else
            return IDS_INVALID_MONTH;
    }

    /**
     * Normalizes a field list: a string is split at each comma plus at most one space, so "a, b,c"
     * gives {"a", "b", "c"}; a Rhino NativeArray is copied with toArray; anything else must
     * already be a String[].
     */
    public static Object[] AFMakeArrayFromList(Object s)
    {
        Object[] result;
        if (s instanceof String)
        {
            Pattern regEx = Pattern.compile(",[ ]?");
            result = regEx.split(s.toString());
        }else
        if (s instanceof NativeArray) {
            NativeArray sArray = (NativeArray) s;
            result = sArray.toArray();
        }
        else
            result = (String[]) s;

        return result;
    }

    /**
     * Builds a number from two digit runs as integer.fraction, or else from the first run alone.
     * For example, "1,234.5" gives 1, because the comma makes three runs. Any '-' anywhere makes
     * the result negative.
     * Null, undefined or digit-free input gives null.
     */
    public static Double AFMakeNumber(Object numberVal)
    {
        if (numberVal == null || (numberVal instanceof Undefined))
            return null;
        String[] numberDesc = (String[]) AFExtractNums(JsValues.toText(numberVal));
        if (numberDesc == null || numberDesc.length <= 0)
            return null;
        StringBuffer number = new StringBuffer(numberDesc[0]);
        if (numberDesc.length == 2)
        {
            number.append(".");
            number.append(numberDesc[1]);
        }
        // "-.5" yields only the run "5", so the "0." prefix restores the fraction before the sign
        // is added: "5", then "0.5", then "-0.5". Both checks read the raw value's toString, not
        // the converted text.
        if (numberVal.toString().indexOf("-.") >= 0)
            number.insert(0, "0.");
        if (numberVal.toString().indexOf("-") >= 0)
            number.insert(0, "-");
        return new Double(number.toString());
    }

    /**
     * Tries the month patterns in array order and resolves the first one found anywhere in the
     * text, so full names win over abbreviations: "March 5" matches "March", not "Mar". The final
     * pattern is empty and matches any text, giving "" which AFGetMonthIndex turns into 0, so text
     * without a month name yields 0.
     */
    public static Integer AFMatchMonth(String dateDesc)
    {
        for (int i = 0; i < AFMonthsRegExp.length; i++)
        {
            Matcher m = AFMonthsRegExp[i].matcher(dateDesc);
            if (m.find())
                return AFGetMonthIndex(m.group());

        }
        return new Integer(0);
    }

    /**
     * Builds the text the field would hold if the pending edit were accepted. A null event gives
     * ""; on commit the current value is returned as it is, and it may be null. Otherwise the
     * selection [selStart, selEnd) is replaced by change: value "1234", selStart 1, selEnd 3,
     * change "9" gives "1" + "9" + "4" = "194".
     */
    public static Object AFMergeChange(Object arg)
    {
        if (arg == null)
            return "";
        Event event = (Event) arg;

        Object value = event.jsGet_value();
        if (event.jsGet_willCommit())
            return value;
        String prefix = "";
        String suffix = "";

        if (value != null && event.jsGet_selStart() != null && event.jsGet_selStart().intValue() >= 0)
            prefix = value.toString().substring(0, event.jsGet_selStart().intValue());
        // A missing, negative or past-the-end selEnd leaves no suffix, so the merged text ends
        // with the change.
        if (value != null && event.jsGet_selEnd() != null)
            if (event.jsGet_selEnd().intValue() >= 0 && event.jsGet_selEnd().intValue() <= value.toString().length())
                suffix = value.toString().substring(event.jsGet_selEnd().intValue(), value.toString().length());

        return prefix + event.jsGet_change() + suffix;
    }

    /**
     * Formats the field value as a number, reading args[0] as decimal count, args[1] as separator
     * style, args[2] as negative style, args[4] as currency text and args[5] as whether the
     * currency goes before the number. Numeric arguments are parsed through Double so "2.0" and
     * "2" both work.
     */
    public static void AFNumber_Format(Context context, Scriptable scope, Object[] args, Function fun)
    {
        int numDecs = -1;
        if (args.length > 0){
            numDecs = Double.valueOf(args[0].toString()).intValue();
        }
        int seps = -1;
        if (args.length > 1){
            seps = Double.valueOf(args[1].toString()).intValue();
        }
        int negStyle = -1;
        if (args.length > 2){
            negStyle = Double.valueOf(args[2].toString()).intValue();
        }
        String currencyStr = null;
        if (args.length > 4)
        {
            currencyStr = args[4].toString();
        }
        Boolean prepend = false;
        if (args.length > 5){
            prepend = new Boolean(args[5].toString());
        }


        Event event = (Event) ScriptableObject.getProperty(scope, "event");
        // A value with no digits, or a null or undefined one, clears the field and stops here.
        Double number = AFMakeNumber(event.jsGet_value());
        if (number == null)
        {
            event.jsSet_value("");
            return;
        }

        String signStr = "";
        // Zero counts as positive, so it never gets red text or parentheses.
        boolean isPositive = !(number < 0.0);

        Field field = ((Field) event.jsGet_target());
        // Negative styles 1 and 3 color the field text: red when negative, black otherwise.
        if (negStyle == 1 || negStyle == 3)
            field.jsSet_textColor(isPositive ? Color.BLACK : Color.RED);

        // Format string "%,<sep>.<dec>f": separator style 1 with 2 decimals gives "%,1.2f", which
        // Util.jsFunction_printf interprets.
        Object[] arguments = new Object[]{
                "%," + seps + "." + numDecs + "f",
                JsValues.toText(number)};
        String numStr = Util.jsFunction_printf(context, scope,
                arguments,
                fun);
        // The minus is dropped when another mark will show the sign or when the currency goes in
        // front, since it would otherwise sit before the currency text.
        if ((negStyle != 0 || prepend) && numStr.charAt(0) == '-')
            numStr = numStr.substring(1);

        // Style 0 with a currency prefix puts the minus back ahead of the currency: if printf
        // gives "-5.00" and the currency is "$", the result is "-$5.00".
        if (!isPositive && prepend && negStyle == 0)
            signStr = "-";

        // Styles 2 and 3 wrap negatives in parentheses around currency and number, so -1234.5 with
        // "$" in front and printf output "-1,234.50" becomes "($1,234.50)".
        if ((negStyle == 2 || negStyle == 3) && !isPositive)
            signStr = new StringBuffer(signStr).append("(").toString();

        if (prepend)
            signStr = new StringBuffer(signStr).append(currencyStr).toString();
        signStr = new StringBuffer(signStr).append(numStr).toString();
        if (!prepend)
            signStr = new StringBuffer(signStr).append(currencyStr).toString();

        if ((negStyle == 2 || negStyle == 3) && !isPositive)
            signStr = new StringBuffer(signStr).append(")").toString();
        event.jsSet_value(signStr);
    }

    /**
     * Checks the edit in progress and the committed value against the number patterns. Only
     * args[1], the separator style, is read: styles above 1 select the patterns that accept ',' as
     * decimal mark, others accept only '.'. While typing, the merged text must fully match an
     * entry pattern, which admits partial numbers such as "-" or "12."; on commit it must fully
     * match a commit pattern. A failure sets rc to false and, on commit, alerts unless errors are
     * silenced.
     */
    public static void AFNumber_Keystroke(Context context, Scriptable scope, Object[] args, Function fun)
    {
        Event event = (Event) ScriptableObject.getProperty(scope, "event");
        Object merge = AFMergeChange(event);

        if (merge == null)
            return;

        int nSep = -1;
        if (args.length > 1)
            nSep = Double.valueOf(args[1].toString()).intValue();
        Pattern[] commit;
        Pattern[] entry;
        if (nSep > 1)
        {
            commit = AFNumberCommaSepCommitRegExp;
            entry = AFNumberCommaSepEntryRegExp;
        }
        else
        {
            commit = AFNumberDotSepCommitRegExp;
            entry = AFNumberDotSepEntryRegExp;
        }

        if (!AFExactMatch(!event.jsGet_willCommit() ? entry : commit, merge.toString()))
        {
            if (event.jsGet_willCommit() && !event.jsGet_silenceErrors())
            {
                String value;
                if (event.jsGet_target() != null)
                    value = IDS_INVALID_VALUE + " [ " + ((Field) event.jsGet_target()).jsGet_name()+" ]";
                else
                    value = IDS_INVALID_VALUE;

                getApp(scope).jsFunction_alert(context, scope, new Object[]{value}, fun);
            }
            event.jsSet_rc(new Boolean(false));
        }
        // With comma styles the committed value has every comma turned into a dot, so "1,5" is
        // stored as "1.5".
        if (event.jsGet_willCommit() && nSep > 1)
        {
            String value = event.jsGet_value().toString();
            value = value.replaceAll(",", ".");
            event.jsSet_value(value);
        }
    }

    /**
     * Parses date text against a format of y, m and d letters and returns a Date, or null when it
     * cannot. The format only supplies the order of the parts (AFParseDateOrder) and the year
     * width (AFParseDateYCount); the text is read as digit runs plus an optional month name and an
     * optional time. The number of digit runs picks the branch below. Without a time the result is
     * midnight; with one, AFParseTime sets that time on the parsed date.
     */
    public static Object AFParseDateEx(String dateDesc, String format)
    {
        Calendar ret = Calendar.getInstance();
        // The starting point is today at 12:00:00, and a null text returns exactly that.
        setTimeOfDay(ret, 12, 0, 0);
        if (dateDesc == null)
            return ret.getTime();

        int yCount = AFParseDateYCount(format).intValue();
        String dateParts = AFParseDateOrder(format);

        String[] timeValues = (String[]) AFExtractTime(dateDesc);
        String dateDescNoTime = dateDesc;
        if (timeValues != null)
            dateDescNoTime = timeValues[0];
        // Digits come from the text with the time removed, so hours and minutes are not taken for
        // date parts.
        String[] dateValues = (String[]) AFExtractNums(dateDescNoTime);
        if (dateValues == null)
            return null;

        int year;
        int month;
        int day;
        Date date;

        // Three runs are placed by the format order: "mm/dd/yy" gives order "mdy", so "12/25/21"
        // reads month 12, day 25, year 21, which becomes December 25, 2021 at midnight.
        if (dateValues.length == 3)
        {
            year = Double.valueOf(dateValues[dateParts.indexOf("y")]).intValue();
            // A format with three or more y's rejects a two-digit year, e.g. "21" under "mmmm d,
            // yyyy"; years above 9999 are rejected too. The same check recurs in the branches
            // below.
            if (((yCount > 2) && (year < 100)) || (year > 9999))
                return null;
            year = AFDateHorizon(new Integer(year)).intValue();
            // Calendar months are zero-based, hence the subtraction.
            month = Double.valueOf(dateValues[dateParts.indexOf("m")]).intValue()-1;
            day = Double.valueOf(dateValues[dateParts.indexOf("d")]).intValue();
            date = (Date) AFDateFromYMD(new Integer(year), new Integer(month), new Integer(day));
            ret.setTime(date);

            if (timeValues != null)
                ret.setTime((Date) AFParseTime(timeValues[1], ret.getTime()));
            else if (ret != null)
                setTimeOfDay(ret, 0, 0, 0);

            return ret.getTime();
        }

        // The month name is looked up only when fewer than three digit runs are present.
        int monthVal = AFMatchMonth(dateDescNoTime).intValue();

        if (dateValues.length == 2)
        {
            // Two runs plus a month name: for "d-mmm-yy" the order is "dmy", y comes after d, so
            // "5-Mar-21" gives day 5, year 21 and month 3 from "Mar".
            if (monthVal > 0)
            { // first element is day or year
                if (dateParts.indexOf("y") < dateParts.indexOf("d"))
                { // first element is year
                    year = Double.valueOf(dateValues[0]).intValue();
                    day = Double.valueOf(dateValues[1]).intValue();
                }
                else
                { // first element is day
                    year = Double.valueOf(dateValues[1]).intValue();
                    day = Double.valueOf(dateValues[0]).intValue();
                }

                if (((yCount > 2) && (year < 100)) || (year > 9999))
                    return null;

                year = AFDateHorizon(new Integer(year)).intValue();
                month = monthVal-1;
                date = (Date) AFDateFromYMD(new Integer(year), new Integer(month), new Integer(day));
                ret.setTime(date);

                if (timeValues != null)
                    ret.setTime((Date) AFParseTime(timeValues[1], ret.getTime()));
                else if (ret != null)
                    setTimeOfDay(ret, 0, 0, 0);

                return ret.getTime();
            }

            // Two runs without a month name, year before day in the order: "mm/yy" gives order
            // "myd", m precedes y, so "12/21" reads month 12, year 2021, and the day is fixed to
            // 1.
            if (dateParts.indexOf("y") < dateParts.indexOf("d"))
            { // year and month, year comes before day
                if (dateParts.indexOf("y") < dateParts.indexOf("m"))
                { // first element is year, second month
                    year = Double.valueOf(dateValues[0]).intValue();
                    month = Double.valueOf(dateValues[1]).intValue()-1;
                }
                else
                { // first element is month, second year
                    year = Double.valueOf(dateValues[1]).intValue();
                    month = Double.valueOf(dateValues[0]).intValue()-1;
                }
                if (((yCount > 2) && (year < 100)) || (year > 9999))
                    return null;
                year = AFDateHorizon(new Integer(year)).intValue();
                day = 1;
            }
            else
            { // first element is month or day
                // Month and day only: "m/d" gives order "mdy", so "3/4" reads March 4 of the
                // current year.
                year = ret.get(Calendar.YEAR);
                if (dateParts.indexOf("d") < dateParts.indexOf("m"))
                { // first element is day
                    day = Double.valueOf(dateValues[0]).intValue();
                    month = Double.valueOf(dateValues[1]).intValue()-1;
                }
                else
                { // first element is month
                    month = Double.valueOf(dateValues[0]).intValue()-1;
                    day = Double.valueOf(dateValues[1]).intValue();
                }
            }

            date = (Date) AFDateFromYMD(new Integer(year), new Integer(month), new Integer(day));
            ret.setTime(date);

            if (timeValues != null)
                ret.setTime((Date) AFParseTime(timeValues[1], ret.getTime()));
            else if (ret != null)
                setTimeOfDay(ret, 0, 0, 0);

            return ret.getTime();
        }

        if (dateValues.length == 1)
        {
            // One run plus a month name: "mmm-yy" gives order "myd", so "Mar-21" reads March 1,
            // 2021; under a day-first order the run is the day and the year is the current one.
            if (monthVal > 0)
            { // first element is year or day
                if (dateParts.indexOf("y") < dateParts.indexOf("d"))
                { // first element is year
                    year = Double.valueOf(dateValues[0]).intValue();
                    if (((yCount > 2) && (year < 100)) || (year > 9999))
                        return null;
                    year = AFDateHorizon(new Integer(year)).intValue();
                    day = 1;
                }
                else
                { // first element is day
                    year = ret.get(Calendar.YEAR);
                    day = Double.valueOf(dateValues[0]).intValue();
                }

                month = monthVal-1;

                date = (Date) AFDateFromYMD(new Integer(year), new Integer(month), new Integer(day));
                ret.setTime(date);

                if (timeValues != null)
                    ret.setTime((Date) AFParseTime(timeValues[1], ret.getTime()));
                else if (ret != null)
                    setTimeOfDay(ret, 0, 0, 0);

                return ret.getTime();
            }

            // One run without a month name is read by position: text and format must be equally
            // long, and each y, m or d in the format takes the digit at the same index. Format
            // "yyyymmdd" with "20210304" gives year 2021, month 3, day 4.
            if (format.length() != dateDescNoTime.length())
                return null;

            month = day = year = 0;
            for (int i = 0; i < format.length(); i++)
            {
                char c = format.charAt(i);
                // A backslash skips the following format character so it is not read as a date
                // letter.
                if (c == '\\')
                {
                    i++;
                    continue;
                }
                else if (c == 'y')
                    year = year * 10 + Character.digit(dateDescNoTime.charAt(i), 10);
                else if (c == 'm')
                    month = month * 10 + Character.digit(dateDescNoTime.charAt(i), 10);
                else if (c == 'd')
                    day = day * 10 + Character.digit(dateDescNoTime.charAt(i), 10);
            }

            // A month of 0 stays January and a day of 0 becomes 1, so parts missing from the
            // format default to the first.
            if (month > 0)
                month--;
            if (day == 0)
                day = 1;

            if (((yCount > 2) && (year < 100)) || (year > 9999))
                return null;
            year = AFDateHorizon(new Integer(year)).intValue();

            date = (Date) AFDateFromYMD(new Integer(year), new Integer(month), new Integer(day));
            ret.setTime(date);

            if (timeValues != null)
                ret.setTime((Date) AFParseTime(timeValues[1], ret.getTime()));
            else if (ret != null)
                setTimeOfDay(ret, 0, 0, 0);

            return ret.getTime();
        }
        else
            return null;
    }

    /**
     * Returns the letters y, m and d in the order of their first unescaped appearance, then
     * appends any missing ones in the order m, d, y. Only lowercase letters count, so the minutes
     * "MM" in "m/d/yy h:MM tt" are ignored and the result is "mdy"; "mm/yy" gives "my" plus "d",
     * i.e. "myd".
     */
    public static String AFParseDateOrder(String pattern)
    {
        String order = "";
        for (int i = 0; i < pattern.length(); i++)
        {
            char c = pattern.charAt(i);
            if (c == '\\')
                i++;
            else if (c == 'y' && order.indexOf('y') == -1)
                order += 'y';
            else if (c == 'm' && order.indexOf("m") == -1)
                order += "m";
            else if (c == 'd' && order.indexOf("d") == -1)
                order += "d";
        }

        if (order.indexOf('m') == -1)
            order += 'm';
        if (order.indexOf('d') == -1)
            order += 'd';
        if (order.indexOf("y") == -1)
            order += "y";

        return order;
    }

    /**
     * Parses with one of the same 14 predefined patterns used by AFDate_Format; index must be
     * 0..13.
     */
    public static Object AFParseDateWithPDF(String dateDesc, Integer index)
    {
        String[] patterns = new String[]{
                "m/d", "m/d/yy", "mm/dd/yy", "mm/yy",
                "d-mmm", "d-mmm-yy", "dd-mmm-yy", "yy-mm-dd",
                "mmm-yy", "mmmm-yy", "mmm d, yyyy", "mmmm d, yyyy",
                "m/d/yy h:MM tt", "m/d/yy HH:MM"};
        String pattern = patterns[index];

        return AFParseDateEx(dateDesc,pattern);
    }

    /**
     * Counts unescaped 'y' characters: "yy-mm-dd" gives 2 and "mmm d, yyyy" gives 4. AFParseDateEx
     * treats a count above 2 as a demand for a full year.
     */
    public static Integer AFParseDateYCount(String pattern)
    {
        int count = 0;
        for (int i = 0; i < pattern.length(); i++)
        {
            char c = pattern.charAt(i);
            if (c == '\\')
                i++;
            else
                if (c == 'y')
                    count++;
        }
        return new Integer(count);
    }

    /**
     * Applies a time string to a reference date. A null time returns the reference date unchanged;
     * anything other than two or three digit runs gives null. A null reference date puts the time
     * on the current date.
     */
    public static Object AFParseTime(String time, Object refDate)
    {
        Date refD = (Date) refDate;

        if (time == null)
            return refD;
        String[] timeValues = (String[]) AFExtractNums(time);
        if (timeValues == null)
            return null;
        if (timeValues.length >= 2 && timeValues.length <= 3)
        {
            Matcher mPM = AFPMRegExp.matcher(time);
            boolean hasPM = mPM.find();
            Matcher mAM = AFAMRegExp.matcher(time);
            boolean hasAM = mAM.find();

            int hours = Double.valueOf(timeValues[0]).intValue();
            // pm adds 12 to hours below 12 and am subtracts 12 from hours of 12 or more: "1:30 pm"
            // gives 13:30, "12:05 am" gives 00:05, "12:05 pm" stays 12:05. Without a marker the
            // hour is taken as 24-hour.
            if (hasPM)
            {
                if (hours < 12)
                    hours += 12;
            }
            else if (hasAM)
            {
                if (hours >= 12)
                    hours -= 12;
            }

            int minutes = Double.valueOf(timeValues[1]).intValue();
            int seconds = 0;
            if (timeValues.length == 3)
                seconds = Double.valueOf(timeValues[2]).intValue();

            Calendar date = Calendar.getInstance();
            if (refD != null)
                date.setTime(refD);
            setTimeOfDay(date, hours, minutes, seconds);

            return date.getTime();

        }
        else
            return null;
    }

    /**
     * Multiplies the value by 100, formats it with the given decimals and separator style and
     * appends '%'. Null or empty values become "". The value must parse as a Java float, or
     * Float.valueOf throws NumberFormatException; parsing through float also limits precision to
     * single precision.
     */
    public static void AFPercent_Format(Context context, Scriptable scope, Object[] args, Function fun)
    {
        Event event = (Event) ScriptableObject.getProperty(scope, "event");

        if (event.jsGet_value() == null || event.jsGet_value().equals(""))
        {
            event.jsSet_value("");
            return;
        }

        int numDecs = -1;
        if (args.length > 0){
            numDecs = Double.valueOf(args[0].toString()).intValue();
        }

        int seps = -1;
        if (args.length > 1){
            seps = Double.valueOf(args[1].toString()).intValue();
        }

        double number = Float.valueOf(event.jsGet_value().toString()).floatValue();
        number *= 100;

        String numberText = "" + number;
        // With separator style 0 and 2 decimals the format is "%,0.2f"; 0.25 becomes 25.0, and
        // printf output "25.00" is stored as "25.00%".
        String format = "%," + seps + "." + numDecs + "f";
        if (numberText.equals(""))
            event.jsSet_value(numberText);
        else
        {
            numberText = Util.jsFunction_printf(context, scope,
                    new Object[]{format, numberText},
                    fun);
            event.jsSet_value(numberText+"%");
        }
    }

    /**
     * Forwards decimals and separator style to AFNumber_Keystroke with negative style 0, empty
     * currency and prepend set; there only the separator style affects which patterns apply.
     */
    public static void AFPercent_Keystroke(Context context, Scriptable scope, Object[] args, Function fun)
    {
        Object nDec = (args.length > 0) ? args[0] : null;
        Object sepStyle = (args.length > 1) ? args[1] : null;
        AFNumber_Keystroke(context, scope,new Object[]{nDec, sepStyle, new Integer(0), new Integer(0), "", Boolean.TRUE}, fun);
    }

    /**
     * Checks a committed number against bounds given as args (flag for lower bound, lower bound,
     * flag for upper bound, upper bound). An empty value passes. Commas become dots before
     * parsing, so "1,5" is compared as 1.5. When both flags are set the value must lie within both
     * bounds; otherwise only the flagged bound applies. With bounds 0 and 100 and value "150",
     * IDS_GT_AND_LT is filled in, alerted, and rc becomes false.
     */
    public static void AFRange_Validate(Context context, Scriptable scope, Object[] args, Function fun)
    {
        Event event = (Event) ScriptableObject.getProperty(scope, "event");

        if (event.jsGet_value().equals(""))
            return;

        Boolean greaterThan = null;
        if (args.length > 0){
            greaterThan = Boolean.valueOf(args[0].toString());
        }
        Double greaterThanEq = null;
        if (args.length > 1){
            greaterThanEq = Double.valueOf(args[1].toString());
        }
        Boolean lessThan = null;
        if (args.length > 2){
            lessThan = Boolean.valueOf(args[2].toString());
        }
        Double lessThanEq = null;
        if (args.length > 3){
            lessThanEq = Double.valueOf(args[3].toString());
        }
        String number = event.jsGet_value().toString().replace(',', '.');

        String message = "";

        if (greaterThan != null && lessThan != null && greaterThan && lessThan)
        {
            if ((Double.parseDouble(number)) < greaterThanEq.doubleValue() || (Double.parseDouble(number)) > lessThanEq.doubleValue())
                message = Util.jsFunction_printf(context, scope,
                        new Object[]{IDS_GT_AND_LT, greaterThanEq, lessThanEq},
                        fun);
        }
        else if (greaterThan != null && greaterThan)
        {
            if ((Double.parseDouble(number)) < greaterThanEq.doubleValue())
                message = Util.jsFunction_printf(context, scope,
                        new Object[]{IDS_GREATER_THAN, greaterThanEq},
                        fun);
        }
        else if (lessThan != null && lessThan)
        {
            if ((Double.parseDouble(number)) > lessThanEq.doubleValue())
                message = Util.jsFunction_printf(context, scope,
                        new Object[]{IDS_LESS_THAN, lessThanEq},
                        fun);
        }
        // message still refers to the "" literal it started with unless a bound failed and printf
        // produced a new string.
        if (!(message == ""))
        {
            getApp(scope).jsFunction_alert(context, scope, new Object[]{message}, fun);
            event.jsSet_rc(new Boolean(false));
        }
    }

    /**
     * Sets read-only state from a mode and a field list. Any mode other than "THESE" first applies
     * lock to every field in the document. "THESE" then applies lock to the listed fields only.
     * "EXCEPT" inverts lock and applies it to the listed fields when the inverted value is false:
     * with lock true all fields become read-only and the listed ones editable again; with lock
     * false all become editable and the list is left so.
     */
    public static void AFSignatureLock(Doc doc, String mode, Object fields, Boolean lock)
    {
        Object[] fieldArray = AFMakeArrayFromList(fields);

        if (!mode.equals("THESE"))
            for (int i = 0; i < doc.jsGet_numFields().intValue(); i++)
            {
                ((Field) doc.jsFunction_getField(doc.jsFunction_getNthFieldName(new Integer(i)))).jsSet_readonly(lock);
            }

        if(mode.equals("EXCEPT"))
            lock = !lock;

        if(mode.equals("THESE") || (mode.equals("EXCEPT") && !lock))
            for(int i =0; i< fieldArray.length; i++){
            Field f = (Field)doc.jsFunction_getField(fieldArray[i].toString());
            // Each listed name is expanded into its terminal fields so every widget under it gets
            // the same state.
            Field[] terminalFields = f.jsFunction_getArray();
            for(int j =0; j<terminalFields.length; j++)
            {
                terminalFields[j].jsSet_readonly(lock);
            }
        }

    }

    /**
     * Locks fields once the signature field has a non-empty value and unlocks them when it is
     * empty, passing args[0] as mode and args[1] as field list to AFSignatureLock with the
     * document read from the scope's "doc".
     */
    public static void AFSignature_Format(Context context, Scriptable scope, Object[] args, Function fun)
    {
        String mode = "";
        if (args.length > 0){
            mode = args[0].toString();
        }
        Object fields = null;
        if (args.length > 1){
            fields = args[1];
        }
        Event event = (Event) ScriptableObject.getProperty(scope, "event");
        Boolean lock = !event.jsGet_value().toString().equals("");
        Doc doc = (Doc) ScriptableObject.getProperty(scope, "doc");

        AFSignatureLock(doc, mode, fields, lock);

    }

    /**
     * Combines two values by cFunction, with null treated as 0. AVG only sums here;
     * AFSimple_Calculate divides afterwards. An unrecognized function returns the first value
     * unchanged.
     */
    public static Double AFSimple(String cFunction, Double nValue1, Double nValue2)
    {
        if (nValue1 == null)
            nValue1 = new Double(0);
        if (nValue2 == null)
            nValue2 = new Double(0);

        // Combine the two values according to the function.
        if (cFunction.equals("AVG") || cFunction.equals("SUM"))
        {
            nValue1 = new Double(nValue1.doubleValue() + nValue2.doubleValue());
        } else if (cFunction.equals("PRD"))
        {
            nValue1 = new Double(nValue1.doubleValue() * nValue2.doubleValue());
        } else if (cFunction.equals("MIN"))
        {
            nValue1 = new Double(Math.min(nValue1.doubleValue(), nValue2.doubleValue()));
        } else if (cFunction.equals("MAX"))
        {
            nValue1 = new Double(Math.max(nValue1.doubleValue(), nValue2.doubleValue()));
        }

        return nValue1;
    }

    /**
     * Starting value for a running AFSimple: 1 for a product, 0 otherwise; MIN and MAX replace it
     * with the first field's value in AFSimple_Calculate.
     */
    public static Double AFSimpleInit(String cFunction)
    {
        if (cFunction.equals("PRD"))
            return new Double(1);
        else
            return new Double(0);
    }

    /**
     * Computes the field value from other fields: args[0] is the function (AVG, SUM, PRD, MIN or
     * MAX), args[1] the field list in any form AFMakeArrayFromList accepts. Each name expands to
     * its terminal widgets, and each widget's value goes through AFMakeNumber before AFSimple
     * folds it in.
     */
    public static void AFSimple_Calculate(Context context, Scriptable scope, Object[] args, Function fun)
    {
        try
        {
            Event event = (Event) ScriptableObject.getProperty(scope, "event");
            String cFunction = "";
            if (args.length > 0){
                cFunction = args[0].toString();
            }
            Object cFields = null;
            if (args.length > 1){
                cFields = args[1];
            }

            Double value = AFSimpleInit(cFunction);
            int iFields = 0;
            Object[] cFieldsList = AFMakeArrayFromList(cFields);

            for (int i = 0; i < cFieldsList.length; i++)
            {
                Object fieldName = cFieldsList[i];
                Doc doc = (Doc) ScriptableObject.getProperty(scope, "doc");
                Field field = (Field) doc.jsFunction_getField(fieldName.toString());
                Field[] fieldArray = field.jsFunction_getArray();
                for (int j = 0; j < fieldArray.length; j++)
                {
                    Object fieldValue = fieldArray[j].jsGet_value();
                    Double nValue = AFMakeNumber(fieldValue);
                    // MIN and MAX are seeded with the first widget's value so the initial 0 cannot
                    // win: MAX over -3 and -5 seeds -3, then gives max(-3, -3) and max(-3, -5), so
                    // -3; without the seed it would be 0. A first field with no number seeds null,
                    // which AFSimple reads as 0.
                    if (i == 0 && j == 0 && (cFunction.equals("MIN") || cFunction.equals("MAX")))
                        value = nValue;

                    value = AFSimple(cFunction, value, nValue);
                    iFields++;
                }
            }

            // The average divides by the number of widgets visited, including those with no
            // number, which count as 0.
            if (cFunction.equals("AVG") && iFields > 0)
                value = new Double(value.doubleValue() / iFields);

            event.jsSet_value(value);
        }
        catch(Exception e)
        {
            Log.e("error calculating field", Log.getStackTraceString(e));
        }
    }

    /**
     * Applies a fixed mask through Util.jsFunction_printx: 0 zip, 1 zip+4, 2 phone, 3 social
     * security number. Other format numbers pass an empty mask. A null value is left as it is.
     */
    public static void AFSpecial_Format(Context context, Scriptable scope, Object[] args, Function fun)
    {
        Event event = (Event) ScriptableObject.getProperty(scope, "event");

        Object fieldVal = event.jsGet_value();
        if (fieldVal == null)
            return;
        int format = -1;
        if (args.length > 0){
            format = Double.valueOf(args[0].toString()).intValue();
        }

        String value = "";

        switch (format)
        {
            case 0:
                value = "99999";
                break;
            case 1:
                value = "99999-9999";
                break;
            case 2:
                // A phone value uses the area-code layout when masking it with ten 9s yields at
                // least 10 characters, and the seven-digit layout otherwise.
                if (Util.jsFunction_printx("9999999999", fieldVal.toString()).length() >= 10)
                    value = "(999) 999-9999";
                else
                    value = "999-9999";
                break;
            case 3:
                value = "999-99-9999";
        }
        fieldVal = Util.jsFunction_printx(value, fieldVal.toString());
        event.jsSet_value(fieldVal);
    }

    /**
     * Validates zip, zip+4, phone or social security entry by format number 0..3, using the entry
     * patterns while typing and the commit patterns on commit; other numbers accept everything. On
     * failure rc becomes false, with an alert naming the field on commit.
     */
    public static void AFSpecial_Keystroke(Context context, Scriptable scope, Object[] args, Function fun)
    {
        Event event = (Event) ScriptableObject.getProperty(scope, "event");

        Object merge = AFMergeChange(event);
        if (merge == null)
            return;

        int format = -1;
        if (args.length > 0){
            format = Double.valueOf(args[0].toString()).intValue();
        }
        Pattern[] commit;
        Pattern[] entry;
        switch (format)
        {
            case 0:
                commit = AFZipCommitRegExp;
                entry = AFZipEntryRegExp;
                break;

            case 1:
                commit = AFZip4CommitRegExp;
                entry = AFZip4EntryRegExp;
                break;

            case 2:
                commit = AFPhoneCommitRegExp;
                entry = AFPhoneEntryRegExp;
                break;

            case 3:
                commit = AFSSNCommitRegExp;
                entry = AFSSNEntryRegExp;
                break;

            default:
                return;
        }
        if (!AFExactMatch(!event.jsGet_willCommit() ? entry : commit, merge.toString()))
        {
            if (event.jsGet_willCommit())
            {
                String value = IDS_INVALID_VALUE + " [ " + ((Field) event.jsGet_target()).jsGet_name()+" ]";
                getApp(scope).jsFunction_alert(context, scope,new Object[]{value}, fun);
            }
            event.jsSet_rc(new Boolean(false));
        }
    }

    /**
     * Validates against a custom mask where 9 takes a digit, X any character, A a letter, O a
     * letter or digit, and anything else must appear literally. An empty mask accepts everything.
     * Besides accepting or rejecting, it may fill in the mask's literal characters for the user.
     */
    public static void AFSpecial_KeystrokeEx(Context context, Scriptable scope, Object[] args, Function fun)
    {
        Event event = (Event) ScriptableObject.getProperty(scope, "event");

        String pattern = "";
        if (args.length > 0){
            pattern = args[0].toString();
        }

        Object merge = AFMergeChange(event);
        if (merge == null || pattern.length() == 0)
            return;

        String value = IDS_INVALID_VALUE + " = \"" + pattern + "\"";

        if (event.jsGet_willCommit())
        {
            // On commit the value must reach past the mask's last placeholder; any placeholder at
            // or beyond the value's length means it is too short and it is rejected.
            int offset = findPlaceholder(pattern, merge.toString().length());
            if (offset != -1)
            {
                if (!event.jsGet_silenceErrors())
                    getApp(scope).jsFunction_alert(context, scope,new Object[]{value}, fun);

                event.jsSet_rc(new Boolean(false));
                return;
            }
            // The remaining literal tail of the mask is appended: mask "(999)" with value "(123"
            // has no placeholder from index 4, so ")" is added, giving "(123)".
            event.jsSet_value(event.jsGet_value() + pattern.substring(merge.toString().length(), pattern.length()));
        }
        else
        {
            // Walks the merged text and the mask together; mp indexes the merged text, pp the
            // mask, and additionalOffset counts literals already inserted into change, so
            // positions in the unchanged merge map onto the growing change.
            int caret = event.jsGet_selStart();
            int additionalOffset = 0;
            for (int mp = 0, pp = 0; mp < merge.toString().length(); mp++, pp++)
            {
                char c = merge.toString().charAt(mp);
                boolean cMatched = pattern.length() > pp ? matchesPlaceholder(c, pattern.charAt(pp)) : false;
                if (!cMatched)
                {
                    int ph = findPlaceholder(pattern, pp);
                    int changeEnd = event.jsGet_selStart().intValue() + event.jsGet_change().length() + additionalOffset;
                    // A mismatch is repaired only when the mask expects a literal, the next
                    // placeholder accepts the character, and the character lies in the span just
                    // typed. Mask "999-9999", value "123", caret 3, change "4": '4' meets '-', the
                    // next placeholder at 4 takes digits, so change becomes "-4" and the field
                    // reads "123-4".
                    if (pp < pattern.length() && !isPlaceholder(pattern.charAt(pp)) &&
                            ph != -1 && matchesPlaceholder(c, pattern.charAt(ph)) &&
                            (mp + additionalOffset) >= caret && (mp + additionalOffset) <= changeEnd)
                    {
                        // insert the literal mask characters up to the next placeholder into the change
                        String literals = pattern.substring(pp, ph);
                        // insertAt is the character's position inside the change string, found by
                        // subtracting the caret from its merged position shifted by earlier
                        // insertions.
                        int insertAt = mp + additionalOffset - caret;

                        String newChange = event.jsGet_change().substring(0, insertAt);
                        newChange += literals;
                        newChange += event.jsGet_change().substring(insertAt);
                        event.jsSet_change(newChange);
                        additionalOffset += literals.length();
                        // pp jumps to the placeholder, and the loop increment then moves past it,
                        // since the current character fills it.
                        pp = ph;
                    }
                    else
                    {
                        // Any other mismatch, including text longer than the mask, rejects the
                        // edit with an alert unless errors are silenced.
                        if (!event.jsGet_silenceErrors())
                            getApp(scope).jsFunction_alert(context, scope,new Object[]{value}, fun);
                        event.jsSet_rc(new Boolean(false));
                        return;
                    }
                }
            }
        }
    }

    /**
     * matchString is a java regular expression and newValue may refer to groups with $, as
     * String.replaceAll defines.
     */
    public static String AFStringReplace(String sourceString, String matchString, String newValue)
    {
        return sourceString.replaceAll(matchString, newValue);
    }

    /**
     * Reformats a time value with one of four predefined patterns, index 0..3; "tt" in a pattern
     * is the am/pm marker. The value is parsed by AFParseTime onto today's date, and text that
     * does not parse clears the field. The value must be a Java String for the cast.
     */
    public static void AFTime_Format(Context context, Scriptable scope, Object[] args, Function fun)
    {
        Event event = (Event) ScriptableObject.getProperty(scope, "event");

        if (event.jsGet_value() == null)
            return;
        int predefined = -1;
        if (args.length > 0){
            predefined = Double.valueOf(args[0].toString()).intValue();
        }


        Date date = (Date) AFParseTime((String) event.jsGet_value(), null);
        if (date == null)
            event.jsSet_value("");
        else
        {
            String[] patterns = new String[]{"HH:MM", "h:MM tt", "HH:MM:ss", "h:MM:ss tt"};
            String pattern = patterns[predefined];
            Object dateText = Util.jsFunction_printd(context, scope,
                    new Object[]{pattern, date},
                    fun);
            event.jsSet_value(dateText);
        }
    }

    /**
     * Same as AFTime_Format but with the printd pattern given directly in args[0].
     */
    public static void AFTime_FormatEx(Context context, Scriptable scope, Object[] args, Function fun)
    {
        Event event = (Event) ScriptableObject.getProperty(scope, "event");

        if (event.jsGet_value() == null)
            return;
        String pattern = "";
        if (args.length > 0){
            pattern = args[0].toString();
        }

        Object date = AFParseTime(event.jsGet_value().toString(), null);
        if (date == null)
            event.jsSet_value("");
        else
        {
            Object dateText = Util.jsFunction_printd(context, scope,
                    new Object[]{pattern, date},
                    fun);
            event.jsSet_value(dateText);
        }
    }

    /**
     * Only committed values are checked: one that AFParseTime cannot read is rejected with rc
     * false and, unless errors are silenced, an alert naming the field when there is a target.
     */
    public static void AFTime_Keystroke(Context context, Scriptable scope, Object[] args, Function fun)
    {
        Event event = (Event) ScriptableObject.getProperty(scope, "event");

        if (event.jsGet_willCommit() && AFParseTime(event.jsGet_value().toString(), null) == null)
        {
            if (event.jsGet_willCommit() && !event.jsGet_silenceErrors())
            {
                String value = IDS_INVALID_VALUE;
                if (event.jsGet_target() != null)
                    value = value + " [ " + ((Field) event.jsGet_target()).jsGet_name()+" ]";

                getApp(scope).jsFunction_alert(context, scope,new Object[]{value}, fun);
            }
            event.jsSet_rc(new Boolean(false));
        }
    }

    /**
     * Reads the application object from the scope's "app" property; it shows the alerts for every
     * handler.
     */
    private static App getApp(Scriptable scope)
    {
        return (App) ScriptableObject.getProperty(scope, "app");
    }

    /**
     * Converts a Rhino regular expression by splitting its "/source/flags" text on '/': "/\d+/i"
     * gives ["", "\d+", "i"], so the source is element 1. The i flag maps to CASE_INSENSITIVE and
     * m to MULTILINE; other flags are ignored.
     */
    private static Pattern toPattern(NativeRegExp aRegExp)
    {
        String[] regexp = aRegExp.toString().split("/");
        String p = regexp[1];
        int flags = 0;
        if (regexp.length > 2)
        {
            if (regexp[2].indexOf("i") >= 0)
                flags += Pattern.CASE_INSENSITIVE;
            if (regexp[2].indexOf("m") >= 0)
                flags += Pattern.MULTILINE;
        }
        return Pattern.compile(p, flags);
    }

    /**
     * Sets the 24-hour clock fields; milliseconds are left as they were.
     */
    private static void setTimeOfDay(Calendar time, int hr, int min, int sec)
    {
        time.set(Calendar.HOUR_OF_DAY, hr);
        time.set(Calendar.MINUTE, min);
        time.set(Calendar.SECOND, sec);
    }

    /**
     * Full names precede abbreviations and "Sept" precedes "Sep" because AFMatchMonth takes the
     * first pattern that matches; the final empty pattern matches any text so that no-month text
     * resolves to index 0.
     */
    private static Pattern[] monthPatterns()
    {
        return new Pattern[]{
           Pattern.compile("January", Pattern.CASE_INSENSITIVE),
           Pattern.compile("February", Pattern.CASE_INSENSITIVE),
           Pattern.compile("March", Pattern.CASE_INSENSITIVE),
           Pattern.compile("April", Pattern.CASE_INSENSITIVE),
           Pattern.compile("May", Pattern.CASE_INSENSITIVE),
           Pattern.compile("June", Pattern.CASE_INSENSITIVE),
           Pattern.compile("July", Pattern.CASE_INSENSITIVE),
           Pattern.compile("August", Pattern.CASE_INSENSITIVE),
           Pattern.compile("September", Pattern.CASE_INSENSITIVE),
           Pattern.compile("October", Pattern.CASE_INSENSITIVE),
           Pattern.compile("November", Pattern.CASE_INSENSITIVE),
           Pattern.compile("December", Pattern.CASE_INSENSITIVE),
           Pattern.compile("Sept", Pattern.CASE_INSENSITIVE),
           Pattern.compile("Jan", Pattern.CASE_INSENSITIVE),
           Pattern.compile("Feb", Pattern.CASE_INSENSITIVE),
           Pattern.compile("Mar", Pattern.CASE_INSENSITIVE),
           Pattern.compile("Apr", Pattern.CASE_INSENSITIVE),
           Pattern.compile("Jun", Pattern.CASE_INSENSITIVE),
           Pattern.compile("Jul", Pattern.CASE_INSENSITIVE),
           Pattern.compile("Aug", Pattern.CASE_INSENSITIVE),
           Pattern.compile("Sep", Pattern.CASE_INSENSITIVE),
           Pattern.compile("Oct", Pattern.CASE_INSENSITIVE),
           Pattern.compile("Nov", Pattern.CASE_INSENSITIVE),
           Pattern.compile("Dec", Pattern.CASE_INSENSITIVE),
           Pattern.compile("(?:)", Pattern.CASE_INSENSITIVE)
        };
    }

    /**
     * Committed numbers with ',' or '.' as decimal mark: a whole number with an optional fraction,
     * a bare fraction such as ",5", or a trailing mark such as "12,".
     */
    private static Pattern[] commaSepCommitPatterns()
    {
        return new Pattern[]{
           Pattern.compile("[+-]?\\d+([.,]\\d+)?"),
           Pattern.compile("[+-]?[.,]\\d+"),
           Pattern.compile("[+-]?\\d+[.,]")
        };
    }

    /**
     * Entry pattern where every part is optional, so each prefix of a valid number, including "",
     * "-" and "12,", passes while typing.
     */
    private static Pattern[] commaSepEntryPatterns()
    {
        return new Pattern[]{
           Pattern.compile("[+-]?\\d*,?\\d*")
        };
    }

    /**
     * Same shapes as the comma commit patterns with '.' as the only decimal mark.
     */
    private static Pattern[] dotSepCommitPatterns()
    {
        return new Pattern[]{
           Pattern.compile("[+-]?\\d+(\\.\\d+)?"),
           Pattern.compile("[+-]?\\.\\d+"),
           Pattern.compile("[+-]?\\d+\\.")
        };
    }

    /**
     * Partial dot-separated numbers while typing; every part is optional.
     */
    private static Pattern[] dotSepEntryPatterns()
    {
        return new Pattern[]{
           Pattern.compile("[+-]?\\d*\\.?\\d*")
        };
    }

    /**
     * Exactly five digits on commit.
     */
    private static Pattern[] zipCommitPatterns()
    {
        return new Pattern[]{
           Pattern.compile("\\d{5}"),
        };
    }

    /**
     * Up to five digits while typing, so every prefix of a zip passes.
     */
    private static Pattern[] zipEntryPatterns()
    {
        return new Pattern[]{
           Pattern.compile("\\d{0,5}"),
        };
    }

    /**
     * Five digits and four digits, optionally separated by '.', '-' or a space, on commit.
     */
    private static Pattern[] zip4CommitPatterns()
    {
        return new Pattern[]{
           Pattern.compile("\\d{5}(\\.|[- ])?\\d{4}"),
        };
    }

    /**
     * Zip+4 with every digit count relaxed to a minimum of zero, for partial input.
     */
    private static Pattern[] zip4EntryPatterns()
    {
        return new Pattern[]{
           Pattern.compile("\\d{0,5}(\\.|[- ])?\\d{0,4}"),
        };
    }

    /**
     * Committed phone forms: seven digits, ten digits with optional separators, ten digits with
     * the area code in parentheses, or "011" followed by any digits, dots, dashes and spaces.
     */
    private static Pattern[] phoneCommitPatterns()
    {
        return new Pattern[]{
           Pattern.compile("\\d{3}(\\.|[- ])?\\d{4}"),
           Pattern.compile("\\d{3}(\\.|[- ])?\\d{3}(\\.|[- ])?\\d{4}"),
           Pattern.compile("\\(\\d{3}\\)(\\.|[- ])?\\d{3}(\\.|[- ])?\\d{4}"),
           Pattern.compile("011(\\.|[- \\d])*")
        };
    }

    /**
     * Phone entry patterns accept partial versions of the commit forms, including an unclosed or
     * half-typed parenthesized area code.
     */
    private static Pattern[] phoneEntryPatterns()
    {
        return new Pattern[]{
           Pattern.compile("\\d{0,3}(\\.|[- ])?\\d{0,3}(\\.|[- ])?\\d{0,4}"),
           Pattern.compile("\\(\\d{0,3}"),
           Pattern.compile("\\(\\d{0,3}\\)(\\.|[- ])?\\d{0,3}(\\.|[- ])?\\d{0,4}"),
           Pattern.compile("\\(\\d{0,3}(\\.|[- ])?\\d{0,3}(\\.|[- ])?\\d{0,4}"),
           Pattern.compile("\\d{0,3}\\)(\\.|[- ])?\\d{0,3}(\\.|[- ])?\\d{0,4}"),
           Pattern.compile("011(\\.|[- \\d])*")
        };
    }

    /**
     * Nine digits grouped 3-2-4 with optional '.', '-' or space separators, on commit.
     */
    private static Pattern[] ssnCommitPatterns()
    {
        return new Pattern[]{
           Pattern.compile("\\d{3}(\\.|[- ])?\\d{2}(\\.|[- ])?\\d{4}"),
        };
    }

    /**
     * The 3-2-4 grouping with every count relaxed, for partial input.
     */
    private static Pattern[] ssnEntryPatterns()
    {
        return new Pattern[]{
           Pattern.compile("\\d{0,3}(\\.|[- ])?\\d{0,2}(\\.|[- ])?\\d{0,4}"),
        };
    }

    /**
     * ASCII digits only; other Unicode digits do not satisfy a '9' placeholder.
     */
    private static boolean isDigit(char c)
    {
        return c >= '0' && c <= '9';
    }

    /**
     * ASCII letters only, used by the 'A' and 'O' placeholders.
     */
    private static boolean isLetter(char c)
    {
        return (c >= 'a' && c <= 'z') ||
                (c >= 'A' && c <= 'Z');
    }

    /**
     * The four mask characters that stand for user input; any other mask character is a literal.
     */
    private static boolean isPlaceholder(char c)
    {
        return
                c == '9' ||
                        c == 'X' ||
                        c == 'A' ||
                        c == 'O';
    }

    private static boolean isAlphanumeric(char c)
    {
        return isDigit(c) || isLetter(c);
    }

    /**
     * Index of the first placeholder at or after offset, or -1 when the rest of the mask is
     * literals or offset is past its end.
     */
    private static int findPlaceholder(String pattern, int offset)
    {
        for (int i = offset; i < pattern.length(); i++)
        {
            if (isPlaceholder(pattern.charAt(i)))
                return i;
        }
        return -1;
    }

    /**
     * Tests one character against one mask character: placeholders by class, any other mask
     * character by equality.
     */
    private static boolean matchesPlaceholder(char c, char placeholder)
    {
        switch (placeholder)
        {
            case '9':
                return isDigit(c);
            case 'X':
                return true;
            case 'A':
                return isLetter(c);
            case 'O':
                return isAlphanumeric(c);
        }
        return c == placeholder;
    }

}
