// Stand-in: parsed JBIG2 global segments (not the real codec); holds nothing.
package com.solvalio.android.jbig2.decoder;

public class Jbig2Globals {
}
