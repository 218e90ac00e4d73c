package com.solvalio.android.pdf.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    /** Fills buf from the stream; EOFException if the stream ends first. */
    public static void readFully(InputStream in, byte[] buf) throws IOException {
        for (int n = 0, r; n < buf.length; n += r) {
            // read may return fewer bytes than asked, so the loop repeats until buf is full. An
            // empty buf returns at once.
            r = in.read(buf, n, buf.length - n);
            if (r < 0)
                throw new EOFException();
        }
    }
}
