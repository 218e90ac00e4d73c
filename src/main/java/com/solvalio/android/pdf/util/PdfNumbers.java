package com.solvalio.android.pdf.util;

import com.solvalio.android.pdf.objects.PDFObject;

/**
 * Number and string helpers.
 */
public class PdfNumbers {
    /** The object's int value; 0 for null. */
    public static int getInt(PDFObject obj) {
        return obj == null ? 0 : obj.intValue();
    }

    public static String asString(Object obj) {
        return String.valueOf(obj);
    }

    /** True for null or an empty string. */
    public static boolean isEmpty(Object obj) {
        return obj == null || obj.toString().length() == 0;
    }

    /** Null-safe string equality. */
    public static boolean stringEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
