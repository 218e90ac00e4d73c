package com.solvalio.android.pdf.objects;

import com.solvalio.android.util.XmlElement;

/**
 * A PDF name; toString gives the name without the slash.
 */
public class PDFName extends PDFObject {
    private final String name;

    public PDFName(String name) {
        this.name = name;
    }

    /** Compares without regard to case, as callers write "xref" for /XRef. */
    @Override
    public boolean isName(String name) {
        // A null argument gives false. decodeUpTo(null) relies on this to decode every filter.
        return this.name.equalsIgnoreCase(name);
    }

    /** The same as toString. */
    public String getName() {
        return name;
    }

    @Override
    public XmlElement toXfdf(String key) {
        // The name without its slash goes in VAL.
        return xfdfElement("NAME", key, "VAL", name);
    }

    @Override
    public String toString() {
        return name;
    }
}
