package com.solvalio.android.pdf.objects;

import java.nio.charset.Charset;

/**
 * A PDF string: its raw bytes and whether it is written as literal (0) or hexadecimal (1).
 */
public class PDFString extends PDFObject {
    public static final int FORMAT_LITERAL = 0;
    public static final int FORMAT_HEX = 1;

    private byte[] bytes;
    private int format;

    public PDFString(byte[] bytes, int format) {
        this.bytes = bytes;
        this.format = format;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    /** The text: UTF-16BE when the string starts with its byte order mark, else one char a byte. */
    @Override
    public String toString() {
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF)
            return new String(bytes, 2, bytes.length - 2, Charset.forName("UTF-16BE"));
        return new String(bytes, Charset.forName("ISO-8859-1"));
    }
}
