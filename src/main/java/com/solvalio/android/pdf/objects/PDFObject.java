package com.solvalio.android.pdf.objects;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.util.XmlElement;

/**
 * Base of the PDF object model.
 */
public abstract class PDFObject {
    public int intValue() {
        // Truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
        return (int) doubleValue();
    }

    public double doubleValue() {
        // 0 for anything that is not a number, so intValue is 0 as well.
        return 0;
    }

    public boolean isKeyword(String keyword) {
        return false;
    }

    public boolean isName(String name) {
        return false;
    }

    /**
     * A reference resolves to the object it points to; any other object is itself.
     */
    public PDFObject resolve() throws PDFException {
        return this;
    }

    /** A deep copy; objects that are not containers are shared. */
    public PDFObject copy() {
        return this;
    }

    /** The same as copy. */
    public PDFObject duplicate() {
        return copy();
    }

    /** The text of a string, the name of a name. */
    public String getStringValue() {
        return toString();
    }

    /** This object as an XFDF element, with the KEY attribute when it is a dictionary entry. */
    public XmlElement toXfdf(String key) throws PDFException {
        // Subclasses without an XFDF form keep this, among them keywords, null and unresolved
        // references.
        throw new PDFException("No XFDF element for " + this);
    }

    XmlElement xfdfElement(String type, String key, String valueAttribute, String value) {
        XmlElement element = new XmlElement(type);
        // KEY is set only for dictionary entries. Array elements pass null.
        if (key != null)
            element.setAttribute("KEY", key);
        if (valueAttribute != null)
            element.setAttribute(valueAttribute, value);
        return element;
    }
}
