package com.solvalio.android.pdf.objects;

import com.solvalio.android.util.XmlElement;

/**
 * A PDF number; PDFReal is the real-valued kind.
 */
public class PDFNumber extends PDFObject {
    private final double value;

    public PDFNumber(int value) {
        // A double holds any int exactly.
        this.value = value;
    }

    public PDFNumber(double value) {
        this.value = value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    /** An INT element, or a FIXED one for a real value. */
    @Override
    public XmlElement toXfdf(String key) {
        // A PDFReal is FIXED even when whole: 3.0 gives FIXED with VAL "3".
        return xfdfElement(this instanceof PDFReal || value != (long) value ? "FIXED" : "INT", key, "VAL", toString());
    }

    @Override
    public String toString() {
        // Whole values are written without a fraction, e.g. 3.0 as "3" and 2.5 as "2.5".
        return value == (long) value ? Long.toString((long) value) : Double.toString(value);
    }
}
