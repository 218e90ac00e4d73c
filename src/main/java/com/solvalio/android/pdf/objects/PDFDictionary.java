package com.solvalio.android.pdf.objects;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.xref.XRefReader;
import com.solvalio.android.util.XmlElement;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A PDF dictionary. Equality is identity; values are stored unresolved.
 */
public class PDFDictionary extends PDFContainer {
    private final LinkedHashMap<String, PDFObject> entries = new LinkedHashMap<String, PDFObject>();
    /**
     * Starts out true for every new dictionary.
     */
    private boolean encrypted = true;

    public PDFDictionary() {
    }

    /** The value for the key with references resolved, or null. */
    public PDFObject get(String key) throws PDFException {
        PDFObject value = getRaw(key);
        return value == null ? null : value.resolve();
    }

    public PDFObject lookup(String key) throws PDFException {
        return get(key);
    }

    /** The same as get. */
    public PDFObject getValue(String key) throws PDFException {
        return get(key);
    }

    /** The same as get. */
    public PDFObject getEntry(String key) throws PDFException {
        return get(key);
    }

    /**
     * The LinkedHashMap keeps keys in insertion order. A put on an existing key keeps its place.
     */
    public synchronized PDFObject getRaw(String key) {
        return entries.get(key);
    }

    public synchronized void put(String key, PDFObject value) {
        entries.put(key, value);
    }

    /** The same as put. */
    public void set(String key, PDFObject value) {
        put(key, value);
    }

    /** The same as put. */
    public void setValue(String key, PDFObject value) {
        put(key, value);
    }

    /** The same as put. */
    public void setStreamValue(String key, PDFObject value) {
        put(key, value);
    }

    public synchronized void remove(String key) {
        entries.remove(key);
    }

    /**
     * Puts a reference to the object, first adding it to this dictionary's document (with what it
     * refers to in other documents) when it is not an object of that document yet.
     */
    public void putReference(String key, PDFContainer obj) throws PDFException {
        XRefReader reader = getReader();
        PDFReference ref = obj.getReference();
        // An object that already belongs to this document keeps its reference. Any other one gets
        // a new reference here.
        if (ref == null || ref.getReader() != reader)
            ref = reader.createResolvedReference(obj);
        put(key, ref);
    }

    @Override
    public void remapReferences(Hashtable objs) {
        // keys is a snapshot, so the put below cannot disturb the iteration. Keys keep their order
        // because they already exist.
        for (Enumeration e = keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            put(key, remap(getRaw(key), objs));
        }
    }

    /** The same as remove. */
    public void removeValue(String key) {
        remove(key);
    }

    @Override
    public PDFObject copy() {
        return copyEntries(new PDFDictionary());
    }

    /** Puts copies of this dictionary's values into the other one and returns it. */
    synchronized PDFDictionary copyEntries(PDFDictionary copy) {
        // Synchronized on this dictionary only. The copy is locked by each of its own puts.
        for (String key : entries.keySet())
            copy.put(key, entries.get(key).copy());
        return copy;
    }

    @Override
    public XmlElement toXfdf(String key) throws PDFException {
        return xfdfEntries(xfdfElement("DICT", key, null, null));
    }

    /** Adds this dictionary's entries to the element and returns it. */
    XmlElement xfdfEntries(XmlElement element) throws PDFException {
        for (Enumeration e = keys(); e.hasMoreElements();) {
            String entryKey = (String) e.nextElement();
            // Values are resolved, so an indirect value is written inline under its key.
            element.addChild(get(entryKey).toXfdf(entryKey));
        }
        return element;
    }

    /** The keys; the enumeration is a snapshot, so the dictionary may change while it is read. */
    public synchronized Enumeration keys() {
        // Copies the keys under the lock. Callers may put or remove while they enumerate.
        return new Vector<String>(entries.keySet()).elements();
    }

    /** The unresolved values, as a snapshot. */
    public synchronized Enumeration elements() {
        return new Vector<PDFObject>(entries.values()).elements();
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<<");
        for (Enumeration e = keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            // getRaw keeps references in their "n g R" form.
            sb.append('/').append(key).append(' ').append(getRaw(key)).append(' ');
        }
        return sb.append(">>").toString();
    }
}
