/*
 * Wraps a PDF boolean; toString gives true or false, and toXfdf passes that text under VAL to
 * xfdfElement for a BOOL element.
 */
package com.solvalio.android.pdf.objects;

import com.solvalio.android.util.XmlElement;

public class PDFBoolean extends PDFObject {
    private final boolean value;

    public PDFBoolean(boolean value) {
        this.value = value;
    }

    public boolean booleanValue() {
        return value;
    }

    @Override
    public XmlElement toXfdf(String key) {
        return xfdfElement("BOOL", key, "VAL", toString());
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
