package com.solvalio.android.pdf.objects;

import com.solvalio.android.pdf.PDFException;

/**
 * Base of the PDF object model.
 */
public abstract class PDFObject {
    public int intValue() {
        return (int) doubleValue();
    }

    public double doubleValue() {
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
}
