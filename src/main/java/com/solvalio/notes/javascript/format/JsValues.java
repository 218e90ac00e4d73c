package com.solvalio.notes.javascript.format;

import com.solvalio.notes.javascript.Color;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Undefined;

/**
 * Conversions between field text and script values.
 */
public final class JsValues {

    /** Text that reads as a number (as a script would read it) gives that number, other text itself. */
    public static Object toJsValue(String text) {
        // Blank text is kept as text, since reading it as a number would give 0.
        if (text == null || text.trim().length() == 0)
            return text;
        double number = Context.toNumber(text);
        // Only NaN is taken as not numeric, so " 12 " gives 12 and "abc" stays text.
        return Double.isNaN(number) ? (Object) text : (Object) number;
    }

    /**
     * The text of a script value: "" for null or undefined, numbers as a script prints them (3,
     * not 3.0), arrays with their items joined by ",".
     */
    public static String toText(Object value) {
        if (value == null || value instanceof Undefined)
            return "";
        // Items are converted recursively, so {1, "a"} gives "1,a".
        if (value instanceof Object[]) {
            Object[] items = (Object[]) value;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < items.length; i++)
                sb.append(i > 0 ? "," : "").append(toText(items[i]));
            return sb.toString();
        }
        return Context.toString(value);
    }

    /** A script colour array from a NativeArray, a Java array, or an ARGB Integer. */
    public static Object[] toColorArray(Object color) {
        if (color instanceof NativeArray)
            return ((NativeArray) color).toArray();
        if (color instanceof Integer)
            return Color.getJSColorArray((Integer) color);
        // Anything else must already be an Object[]; null is returned as null.
        return (Object[]) color;
    }
}
