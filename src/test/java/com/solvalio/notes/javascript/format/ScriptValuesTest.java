/*
 * Each test passes fixed inputs to one static entry point of the script support (JsValues, Util or
 * QJavaScript.AFParseDateEx) and compares the result with an expected value. No state is shared,
 * so the tests can run in any order.
 */
package com.solvalio.notes.javascript.format;

import com.solvalio.notes.javascript.QJavaScript;
import com.solvalio.notes.javascript.Util;

import org.junit.Test;
import org.mozilla.javascript.Undefined;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/**
 * The conversions between field text and script values, and the util.printf and util.printx formats.
 */
public class ScriptValuesTest {

    @Test
    public void numericTextBecomesANumberAndBack() {
        // Only text that reads wholly as a number becomes a Double, so a trailing letter as in
        // 12f, or a blank, leaves the string unchanged rather than yielding a number or zero.
        assertEquals(12.5, JsValues.toJsValue("12.5"));
        assertEquals("12f", JsValues.toJsValue("12f"));
        assertEquals(" ", JsValues.toJsValue(" "));
        // A whole number is written without its .0, an array is joined with commas with null as an
        // empty item, and undefined becomes empty text.
        assertEquals("12", JsValues.toText(12.0));
        assertEquals("a,,3", JsValues.toText(new Object[] { "a", null, 3.0 }));
        assertEquals("", JsValues.toText(Undefined.instance));
    }

    @Test
    public void printxMasksTakeDigitsLettersAndCase() {
        // Each 9 takes the next digit of the input and skips the dots, while the parentheses,
        // space and dash come from the mask.
        assertEquals("(555) 123-4567", Util.jsFunction_printx("(999) 999-9999", "555.123.4567"));
        // Trace: > turns on upper case and each O yields a letter (A, then B, passing over the 1);
        // - is copied; < turns on lower case and each X takes C, then D; the space and the escaped
        // 9 are copied; ? takes x as it is.
        assertEquals("AB-cd 9x", Util.jsFunction_printx(">OO-<XX \\9?", "a1b-CDx"));
        // The * copies the rest of the input unchanged, keeping its space and its mixed case.
        assertEquals("ID:Ab c", Util.jsFunction_printx("ID:*", "Ab c"));
    }

    @Test
    public void printfPadsToTheWidthAndTakesSignFlagsAndScriptNumbers() {
        // Trace: %+d gives +5, %5.2f pads 3.50 to five characters, %4d cuts 7.9 to 7 rather than
        // rounding it, and %05d puts the zeros after the sign of -42.
        assertEquals("+5| 3.50|   7|-0042",
                Util.jsFunction_printf(null, null, new Object[] { "%+d|%5.2f|%4d|%05d", 5.0, 3.5, 7.9, -42.0 }, null));
    }

    @Test
    public void compactDateIsReadDigitByDigit() {
        // The eight digits are split by position into 2024, 03 and 07; in this format mm is the
        // month, as the March date on the next line shows.
        Date date = (Date) QJavaScript.AFParseDateEx("20240307", "yyyymmdd");
        assertEquals("2024-03-07", new SimpleDateFormat("yyyy-MM-dd").format(date));
    }
}
