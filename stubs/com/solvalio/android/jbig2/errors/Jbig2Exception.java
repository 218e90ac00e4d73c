// Stand-in: the JBIG2 codec's error (not the real codec).
package com.solvalio.android.jbig2.errors;

public class Jbig2Exception extends Exception {

    public Jbig2Exception(String message) {
        super(message);
    }
}
