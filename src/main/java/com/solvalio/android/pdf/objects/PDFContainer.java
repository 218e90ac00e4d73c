package com.solvalio.android.pdf.objects;

import com.solvalio.android.pdf.xref.XRefReader;

import java.util.Hashtable;

/**
 * An object that holds other objects (dictionary, array). It knows the container it belongs to
 * and, for an indirect object, its reference.
 */
public abstract class PDFContainer extends PDFObject {
    /**
     * The container this one is stored in directly, used when looking for the nearest indirect
     * object.
     */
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

    /** The reader of the document the container is stored in: that of itself or of its owners. */
    public XRefReader getReader() {
        // A direct object has no reference of its own, so it takes the reader of the nearest owner
        // that is indirect. The result is null if no container in the chain is indirect.
        for (PDFContainer c = this; c != null; c = c.owner) {
            if (c.reference != null)
                return c.reference.getReader();
        }
        return null;
    }

    /** Replaces each reference that objs maps, here and in the direct containers below, by its value. */
    public void remapReferences(Hashtable objs) {
    }

    /** What objs maps the value to, or else the value with its references remapped. */
    PDFObject remap(PDFObject value, Hashtable objs) {
        // References are equal by number and generation alone, so objs matches a reference from
        // any reader.
        if (value instanceof PDFReference && objs.get(value) != null)
            return (PDFObject) objs.get(value);
        if (value instanceof PDFContainer)
            ((PDFContainer) value).remapReferences(objs);
        return value;
    }
}
