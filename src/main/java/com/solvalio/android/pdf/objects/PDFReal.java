/*
 * Marks a number as real, so toXfdf writes FIXED even for whole values.
 */
package com.solvalio.android.pdf.objects;

/**
 * A real number.
 */
public class PDFReal extends PDFNumber {
    public PDFReal(double value) {
        super(value);
    }
}
