/*
 * The PDF null object: it prints as null and otherwise keeps the base defaults.
 */
package com.solvalio.android.pdf.objects;

public class PDFNull extends PDFObject {
    public PDFNull() {
    }

    @Override
    public String toString() {
        return "null";
    }
}
