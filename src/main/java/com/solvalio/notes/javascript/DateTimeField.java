package com.solvalio.notes.javascript;

/**
 * A date or time field; holds the kinds of value its scripts format.
 */
public class DateTimeField {
    public enum JSFormatType {
        DATE_MDY, DATE_YMD, DATE_DMY, DATE_DM, DATE_MD, DATE_MY, DATETIME, TIME, NUMERIC, NORMAL
    }
}
