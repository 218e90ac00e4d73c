package com.solvalio.android.pdf.objects;

import com.solvalio.android.util.XmlElement;

import java.io.ByteArrayOutputStream;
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

    /** The text as one byte a char when it fits, else as UTF-16BE with its byte order mark. */
    public PDFString(String text) {
        // U+FEFF encodes as FE FF, the mark that toString looks for. A string it writes therefore
        // reads back unchanged.
        this(Charset.forName("ISO-8859-1").newEncoder().canEncode(text) ? text.getBytes(Charset.forName("ISO-8859-1"))
                : ("\ufeff" + text).getBytes(Charset.forName("UTF-16BE")), FORMAT_LITERAL);
    }

    /** True for the bytes a literal string must escape with a backslash: ( ) and \. */
    public static boolean needsEscape(byte b) {
        // These three bytes would otherwise end the literal early or start an escape.
        return b == '(' || b == ')' || b == '\\';
    }

    /**
     * The body of a literal string for the bytes, without its parentheses. Line breaks are written
     * as \r and \n when escapeLineBreaks is set, and bytes over 127 as octal when octal is set.
     */
    public static byte[] escape(byte[] data, boolean escapeLineBreaks, boolean octal) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 8);
        for (byte b : data) {
            if (needsEscape(b))
                out.write('\\');
            if (escapeLineBreaks && (b == '\r' || b == '\n'))
                out.write(("\\" + (b == '\r' ? 'r' : 'n')).getBytes(), 0, 2);
            else if (octal && (b & 0xFF) > 127)
                out.write(String.format("\\%03o", b & 0xFF).getBytes(), 0, 4);
            else
                out.write(b);
        }
        return out.toByteArray();
    }

    /** One char a byte. */
    public static char[] toChars(byte[] data) {
        char[] chars = new char[data.length];
        for (int i = 0; i < data.length; i++)
            chars[i] = (char) (data[i] & 0xFF);
        return chars;
    }

    /** A STRING element; its text goes in the NAME attribute, where StampAnnotation reads it. */
    @Override
    public XmlElement toXfdf(String key) {
        return xfdfElement("STRING", key, "NAME", toString());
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
        // Without FE FF at the start, every byte maps to the char of the same value.
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF)
            return new String(bytes, 2, bytes.length - 2, Charset.forName("UTF-16BE"));
        return new String(bytes, Charset.forName("ISO-8859-1"));
    }
}
