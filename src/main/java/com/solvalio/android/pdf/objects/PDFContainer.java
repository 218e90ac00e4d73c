package com.solvalio.android.pdf.objects;

/**
 * An object that holds other objects (dictionary, array). It knows the container it belongs to
 * and, for an indirect object, its reference.
 */
public abstract class PDFContainer extends PDFObject {
    private PDFContainer owner;
    private PDFReference reference;

    public void setOwner(PDFContainer owner) {
        this.owner = owner;
    }

    public void setParent(PDFDictionary parent) {
        setOwner(parent);
    }

    public void setReference(PDFReference reference) {
        this.reference = reference;
    }

    /** The reference of an indirect object, else null. */
    public PDFReference getReference() {
        return reference;
    }
}
