/*
 * Inflates zlib data into buf, one batch per fillBuffer call, feeding the Inflater from the source
 * bytes that fillSource loads into srcBuf.
 */
package com.solvalio.android.pdf.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Undoes the FlateDecode filter (zlib).
 */
public class FlateInputStream extends BufferedFilterInputStream {
    private final Inflater inflater = new Inflater();

    public FlateInputStream(InputStream in) {
        super(in, 4096, 16384, 0);
    }

    @Override
    public void fillBuffer() {
        try {
            // inflate may give 0 bytes until it gets more input, so this loops until some bytes
            // come out.
            while (end == 0) {
                if (inflater.needsInput()) {
                    if (!fillSource()) {
                        eof = true;
                        return;
                    }
                    inflater.setInput(srcBuf, srcPos, srcEnd - srcPos);
                    srcPos = srcEnd;
                }
                end = inflater.inflate(buf, 0, buf.length);
                // No preset dictionary is ever set, so a stream that asks for one ends here too.
                if (inflater.finished() || inflater.needsDictionary()) {
                    eof = true;
                    return;
                }
            }
        }
        catch (DataFormatException e) {
            error = new IOException(e.getMessage());
        }
    }
}
