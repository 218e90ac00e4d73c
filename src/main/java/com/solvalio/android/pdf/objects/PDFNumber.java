package com.solvalio.android.pdf.objects;

/**
 * A PDF number; PDFReal is the real-valued kind.
 */
public class PDFNumber extends PDFObject {
    private final double value;

    public PDFNumber(int value) {
        this.value = value;
    }

    public PDFNumber(double value) {
        this.value = value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value == (long) value ? Long.toString((long) value) : Double.toString(value);
    }
}
