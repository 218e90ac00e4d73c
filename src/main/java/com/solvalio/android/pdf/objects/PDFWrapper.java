package com.solvalio.android.pdf.objects;

/**
 * A container that stands in for another object; unwrap gives that object.
 */
public class PDFWrapper extends PDFContainer {
    private final PDFObject object;

    public PDFWrapper(PDFObject object) {
        // The wrapped object is fixed here and may be any object, not only a container.
        this.object = object;
    }

    public PDFObject unwrap() {
        return object;
    }
}
