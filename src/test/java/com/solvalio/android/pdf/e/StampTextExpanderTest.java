/*
 * Checks how stamp text placeholders are filled from a table of values: page numbers, a formatted
 * date, Bates numbers, absent values, and values that contain a placeholder themselves.
 */
package com.solvalio.android.pdf.e;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class StampTextExpanderTest {

    /**
     * Shared values: a fixed calendar time, page 3, and 12 pages in all; no Bates count is set.
     */
    private static Hashtable<String, Object> values() {
        Hashtable<String, Object> values = new Hashtable<>();
        values.put(StampTextExpander.calendarKey, new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7, 9));
        values.put(StampTextExpander.pageNumberKey, 3);
        values.put(StampTextExpander.pageCountKey, 12);
        return values;
    }

    @Test
    public void expandsPageDateAndBatesPlaceholders() {
        Hashtable<String, Object> values = values();
        // With a count of 4, a Bates start of 1 gives 1+4=5, padded to 6 digits between the prefix
        // AB and an empty suffix.
        values.put(StampTextExpander.currentPageCountKey, 4);
        assertEquals("Page 3 of 12, 2024-03-05, AB000005",
                StampTextExpander.expandPlaceholders("Page $page of $totalpages, $date<<yyyy-MM-dd>>, $bates<<6,1,\"AB\",\"\">>", values));
        assertEquals("No placeholder here", StampTextExpander.expandPlaceholders("No placeholder here", values));
    }

    @Test
    public void batesWithoutCountStartsAtStartAndKeepsOnlyItsDigits() {
        assertEquals("X0042Y X0042Y", StampTextExpander.expandPlaceholders("$bates<<4,42,\"X\",\"Y\">> $bates<<4,42,\"X\",\"Y\">>", values()));
        // 1234567 has seven digits, so only its last six are kept.
        assertEquals("234567", StampTextExpander.expandPlaceholders("$bates<<6,1234567,\"\",\"\">>", values()));
    }

    @Test
    public void malformedBatesStaysAsWrittenAndMissingValueVanishes() {
        // The Bates token with two fields instead of four is left as written, and $author, with no
        // value given, becomes empty.
        assertEquals("$bates<<6,1>> by ", StampTextExpander.expandPlaceholders("$bates<<6,1>> by $author", values()));
    }

    /**
     * The timeout turns a value that is expanded again and again into a failure rather than a
     * hang.
     */
    @Test(timeout = 5000)
    public void valueHoldingItsOwnTokenIsPutInOnce() {
        Hashtable<String, Object> values = values();
        values.put(StampTextExpander.filenameKey, "$filename.pdf");
        // An inserted value is not searched again for tokens.
        assertEquals("$filename.pdf, $filename.pdf", StampTextExpander.expandPlaceholders("$filename, $filename", values));
    }
}
