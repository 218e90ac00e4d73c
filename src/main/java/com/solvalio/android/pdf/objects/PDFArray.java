/*
 * Holds an ordered list of PDF objects as stored, references included. get resolves a reference at
 * read time, while getRaw, toString and remapReferences work on the stored form. copy copies each
 * element, and toXfdf writes an ARRAY element with one child per resolved element.
 */
package com.solvalio.android.pdf.objects;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.util.XmlElement;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A PDF array. Equality is identity; elements are stored unresolved.
 */
public class PDFArray extends PDFContainer {
    private final Vector<PDFObject> elements = new Vector<PDFObject>();

    public PDFArray() {
    }

    public int size() {
        return elements.size();
    }

    /** The element with references resolved. */
    public PDFObject get(int index) throws PDFException {
        PDFObject value = getRaw(index);
        // A null stored element is returned as null rather than resolved.
        return value == null ? null : value.resolve();
    }

    public PDFObject getRaw(int index) {
        return elements.get(index);
    }

    public void set(int index, PDFObject value) {
        elements.set(index, value);
    }

    public void add(PDFObject value) {
        elements.add(value);
    }

    @Override
    public void remapReferences(Hashtable objs) {
        // Each element becomes what objs maps it to, or is kept after its own nested references
        // are remapped; see PDFContainer.remap.
        for (int i = 0; i < size(); i++)
            set(i, remap(getRaw(i), objs));
    }

    /** The same as add. */
    public void addStream(PDFObject value) {
        add(value);
    }

    @Override
    public PDFObject copy() {
        PDFArray copy = new PDFArray();
        for (PDFObject element : elements)
            copy.add(element.copy());
        return copy;
    }

    @Override
    public XmlElement toXfdf(String key) throws PDFException {
        XmlElement element = xfdfElement("ARRAY", key, null, null);
        for (int i = 0; i < size(); i++)
            element.addChild(get(i).toXfdf(null));
        return element;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        // Elements are written unresolved, separated by single spaces.
        for (int i = 0; i < size(); i++)
            sb.append(i == 0 ? "" : " ").append(getRaw(i));
        return sb.append(']').toString();
    }
}
