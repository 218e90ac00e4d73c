package com.solvalio.android.pdf.cache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of decode stages that produce their output a buffer at a time through fillBuffer.
 */
public abstract class DecodingInputStream extends InputStream {
    /** The input; a read of it fills the whole request unless the data ends first. */
    protected InputStream source;
    /** The buffer fillBuffer fills; the subclass allocates it. */
    protected byte[] buffer;
    private int pos;
    private int count;

    public DecodingInputStream(InputStream in) {
        // One read fills the whole request by looping over short reads, so for fillBuffer a short
        // count means the data has ended.
        source = new FilterInputStream(in) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = 0;
                for (int r; n < len && (r = in.read(b, off + n, len - n)) > 0;)
                    n += r;
                // Gives -1 only when a non-empty request got nothing. A request of 0 bytes returns
                // 0.
                return n == 0 && len > 0 ? -1 : n;
            }
        };
    }

    /** Fills out with the next decoded bytes and returns their count, 0 at the end. */
    protected abstract int fillBuffer(byte[] out) throws IOException;

    @Override
    public int read() throws IOException {
        // Refills only when the buffer is used up. A count of 0 or less means the end.
        if (pos >= count) {
            count = fillBuffer(buffer);
            pos = 0;
            if (count <= 0)
                return -1;
        }
        // The & 0xFF makes bytes 0x80..0xFF come back as 128..255, so they are never mistaken for
        // -1.
        return buffer[pos++] & 0xFF;
    }
}
