package com.solvalio.android.pdf.objects;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.xref.XRefReader;

/**
 * An indirect reference. Equal references have the same object number and generation.
 */
public class PDFReference extends PDFObject {
    private final XRefReader reader;
    private final int objectNumber;
    private final int generation;

    public PDFReference(XRefReader reader, int objectNumber, int generation) {
        this.reader = reader;
        this.objectNumber = objectNumber;
        this.generation = generation;
    }

    public XRefReader getReader() {
        return reader;
    }

    public int getObjectNumber() {
        return objectNumber;
    }

    public int getGeneration() {
        return generation;
    }

    /** The referenced object, the same instance on every call, or null if there is none. */
    @Override
    public PDFObject resolve() throws PDFException {
        return reader.getObject(this);
    }

    @Override
    public boolean equals(Object o) {
        // The reader is ignored, so references with the same numbers from different documents are
        // equal.
        return o instanceof PDFReference && ((PDFReference) o).objectNumber == objectNumber
                && ((PDFReference) o).generation == generation;
    }

    @Override
    public int hashCode() {
        // Agrees with equals. For example, 12 0 R hashes to 12 * 31 + 0 = 372.
        return objectNumber * 31 + generation;
    }

    @Override
    public String toString() {
        return objectNumber + " " + generation + " R";
    }
}
