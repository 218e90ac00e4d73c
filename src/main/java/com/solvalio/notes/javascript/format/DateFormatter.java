/*
 * Turns a year, month and day into slash-separated text in an order chosen by a format type, and
 * picks that type from a field's keystroke script text. parseFormatType matches the script
 * function's name, then reads the letters of the quoted argument that extractArgument cuts out.
 * The methods keep no state.
 */
package com.solvalio.notes.javascript.format;

import com.solvalio.notes.javascript.DateTimeField.JSFormatType;

public class DateFormatter {
    /**
     * Format a date in the short form given by the format type.
     * 
     * @param formatType the order of the date parts
     * @param nYear the year
     * @param nMonth the month
     * @param nDay the day
     * @return the date parts joined with "/"
     */
    public static String formatDate(JSFormatType formatType, int nYear, int nMonth, int nDay){
    	StringBuilder formatDate;
        // Switching on a null formatType throws a NullPointerException.
        switch (formatType) {
        	case DATE_MDY:
                formatDate = new StringBuilder();
                // Numbers are appended without zero padding, so month 3 appears as 3, not 03.
                formatDate.append(nMonth);
                formatDate.append("/");
                formatDate.append(nDay);
                formatDate.append("/");
                formatDate.append(nYear);
                break;
    		case DATE_YMD:
                formatDate = new StringBuilder();
                formatDate.append(nYear);
                formatDate.append("/");
                formatDate.append(nMonth);
                formatDate.append("/");
                formatDate.append(nDay);
    			break;
    		case DATE_DMY:
                formatDate = new StringBuilder();
                formatDate.append(nDay);
                formatDate.append("/");
                formatDate.append(nMonth);
                formatDate.append("/");
                formatDate.append(nYear);
                break;
    		// Two-part types leave out one part, and the unused argument is ignored.
    		case DATE_DM:
                formatDate = new StringBuilder();
                formatDate.append(nDay);
                formatDate.append("/");
                formatDate.append(nMonth);
                break;
    		case DATE_MD:
    			formatDate = new StringBuilder();
	            formatDate.append(nMonth);
	            formatDate.append("/");
	            formatDate.append(nDay);
    			break;
    		case DATE_MY:
                formatDate = new StringBuilder();
                formatDate.append(nMonth);
                formatDate.append("/");
                formatDate.append(nYear);
                break;
    		// Any other type, such as DATETIME or TIME, gets month/day/year, the same as DATE_MDY.
    		default:
                formatDate = new StringBuilder();
                formatDate.append(nMonth);
                formatDate.append("/");
                formatDate.append(nDay);
                formatDate.append("/");
                formatDate.append(nYear);
                break;
                
        }
        
        return formatDate.toString();
    } // fn formatDate
    
    private static String extractArgument(String strTFormat){
		// Only the first "(" and the first ")" count.
		int nStartArgInd = strTFormat.indexOf("(");
		int nEndArgInd = strTFormat.indexOf(")");
		
		// A quote anywhere in the text is taken to mean the argument is quoted, so one character
		// is trimmed from each end. For AFDate_Keystroke("mm/dd"), "(" is at 16 and ")" at 24, and
		// the result is substring(18, 23), which is "mm/dd".
		if (strTFormat.indexOf("\"") > -1){
			nStartArgInd++;
			nEndArgInd--;
		}
		
		nStartArgInd++;
		return strTFormat.substring(nStartArgInd, nEndArgInd);
    }
    
    public static JSFormatType parseFormatType(String strTFormat){
    	if(strTFormat.contains("AFDate_Keystroke")) {
    		String strFormat = extractArgument(strTFormat);
    		
    		// This check runs first, so "mm/dd/yyyy HH:MM" gives DATETIME rather than a date
    		// order.
    		if (strFormat.contains("h") || strFormat.contains("H")){
    			return JSFormatType.DATETIME;
    			
    		}
    		else if (!strFormat.contains("d")){
    			return JSFormatType.DATE_MY;
    			
    		}
    		else if (!strFormat.contains("y")){
    			// Only the first lowercase m and d are compared.
    			if (strFormat.indexOf("m") < strFormat.indexOf("d"))
    				return JSFormatType.DATE_MD;
    			else 
    				return JSFormatType.DATE_DM;
    		}
    		else{
    			// For "dd.mm.yyyy", y is at 6 and m at 3, so the first test fails; d at 0 comes
    			// before m, which gives DATE_DMY.
    			if (strFormat.indexOf("y") < strFormat.indexOf("m"))
    				return JSFormatType.DATE_YMD;
    			else if  (strFormat.indexOf("d") < strFormat.indexOf("m"))
      				return JSFormatType.DATE_DMY;
    			else
    				return JSFormatType.DATE_MDY;
    		}		
    	} else if (strTFormat.contains("AFTime_Keystroke") && !extractArgument(strTFormat).contains("ss")){
    		// A time format that contains "ss" skips this branch and goes on to the checks below.
    		return JSFormatType.TIME;
    	} else if (strTFormat.contains("AFNumber_Keystroke") || strTFormat.contains("AFPercent_Keystroke") || strTFormat.contains("AFSpecial_Keystroke")){
    		return JSFormatType.NUMERIC;
    	}
    	
    	// Any text that matches none of the checks above gives NORMAL.
    	return JSFormatType.NORMAL;

    }
}
