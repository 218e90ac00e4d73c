package com.solvalio.android.pdf.util;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFBoolean;
import com.solvalio.android.pdf.objects.PDFObject;

/**
 * Number and string helpers.
 */
public class PdfNumbers {
    /** The object's int value; 0 for null. */
    public static int getInt(PDFObject obj) {
        return obj == null ? 0 : obj.intValue();
    }

    /** The same as getInt. */
    public static int toInt(PDFObject obj) {
        return getInt(obj);
    }

    /** The object's number as a float; 0 for null. */
    public static float toFloat(PDFObject obj) {
        return (float) toDouble(obj);
    }

    /** The object's number; 0 for null. */
    public static double toDouble(PDFObject obj) {
        return obj == null ? 0 : obj.doubleValue();
    }

    /** The numbers of an array as a new array, or null for null. */
    public static float[] toFloatArray(PDFObject obj) throws PDFException {
        if (obj == null)
            return null;
        PDFArray array = (PDFArray) obj;
        float[] values = new float[array.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = toFloat(array.get(i));
        return values;
    }

    /** The boolean's value, or dflt for null or any other object. */
    public static boolean toBoolean(PDFObject obj, boolean dflt) {
        return obj instanceof PDFBoolean ? ((PDFBoolean) obj).booleanValue() : dflt;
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
