package com.solvalio.android.pdf.source;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Random access to the bytes of a PDF file.
 */
public interface PDFContent {
    void append(byte[] b) throws IOException;

    void close();

    /**
     * Positions from this length on read as -1.
     */
    long length() throws IOException;

    /** The byte at the position, or -1 at or past the end. */
    int read(long position) throws IOException;

    /** Reads up to len bytes at the position; returns the count, or -1 at or past the end. */
    int read(long position, byte[] buf, int off, int len) throws IOException;

    void setBytes(byte[] b, long start) throws IOException;

    void writeContents(OutputStream out) throws IOException;

    void writeContents(OutputStream out, long position, long length) throws IOException;
}
