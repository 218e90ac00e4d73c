package com.solvalio.android.pdf.parser;

import java.io.IOException;

/**
 * A byte cursor over PDF data that the parsers read from.
 */
public interface PDFLexer {
    /** The next byte, or -1 at the end (the position then stays). */
    int read() throws IOException;

    /** The position after the last byte read. */
    long getPosition();

    /**
     * The next read starts at this position, the counterpart of getPosition.
     */
    void setPosition(long position);
}
