package com.solvalio.android.pdf.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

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

    /** The int of a PDF object, a Number or a numeric string; 0 for null. */
    public static int toInt(Object obj) {
        // A PDF object goes through getInt, so PDF null and Java null both give 0.
        if (obj instanceof PDFObject)
            return getInt((PDFObject) obj);
        if (obj instanceof Number)
            return ((Number) obj).intValue();
        // Any other object's text is trimmed and parsed. Non-numeric text throws
        // NumberFormatException.
        return obj == null ? 0 : Integer.parseInt(obj.toString().trim());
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
        // obj must be an array, or the cast throws. Missing elements read as 0.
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
        // null gives the text "null", unlike stringValue.
        return String.valueOf(obj);
    }

    /** The object's text, or null for null. */
    public static String stringValue(Object obj) {
        return obj == null ? null : obj.toString();
    }

    /** The text, or "" for null. */
    public static String sanitize(String s) {
        return s == null ? "" : s;
    }

    /** The same as sanitize. */
    public static String normalize(String s) {
        return sanitize(s);
    }

    /** Null-safe startsWith. */
    public static boolean startsWith(String s, String prefix) {
        return s != null && s.startsWith(prefix);
    }

    /** True for null or an empty string. */
    public static boolean isEmpty(Object obj) {
        // Goes by toString(), so any object with empty text counts as empty.
        return obj == null || obj.toString().length() == 0;
    }

    /** Null-safe string equality. */
    public static boolean stringEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The same as stringEquals. */
    public static boolean isEqual(String a, String b) {
        return stringEquals(a, b);
    }

    /**
     * A box of width w and height h turned by deg degrees: its size turned with it, and the
     * matrix that turns it and moves it back to the origin.
     */
    public static RectTransform getRotationTransform(int deg, float w, float h) {
        Matrix matrix = new Matrix();
        matrix.setRotate(deg);
        RectF box = new RectF(0, 0, w, h);
        // mapRect yields the bounding box of the turned corners. With deg 90, w 100 and h 50, the
        // box spans x from -50 to 0 and y from 0 to 100.
        matrix.mapRect(box);
        // Moving by -left, -top puts the turned box at the origin. In the example, the move is +50
        // on x.
        matrix.postTranslate(-box.left, -box.top);
        float[] size = {w, h};
        // mapVectors leaves out the translation, so the size only turns. In the example, (100, 50)
        // becomes (-50, 100).
        matrix.mapVectors(size);
        return new RectTransform(new PointF(size[0], size[1]), matrix);
    }

    /** The same as getRotationTransform, for the size of rect. */
    public static RectTransform getTransform(int deg, RectF rect) {
        // Only the size of rect counts; its position is ignored.
        return getRotationTransform(deg, rect.width(), rect.height());
    }
}
