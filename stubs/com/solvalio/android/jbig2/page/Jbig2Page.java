// Stand-in: a decoded JBIG2 page (not the real codec): packed 1-bit rows, most significant bit first,
// each row padded to a byte.
package com.solvalio.android.jbig2.page;

public class Jbig2Page {

    private final byte[] data;

    public Jbig2Page(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
