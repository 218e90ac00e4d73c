package com.solvalio.android.pdf.objects;

public class PDFBoolean extends PDFObject {
    private final boolean value;

    public PDFBoolean(boolean value) {
        this.value = value;
    }

    public boolean booleanValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
