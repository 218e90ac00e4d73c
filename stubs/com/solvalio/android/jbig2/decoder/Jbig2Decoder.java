// Stand-in: JBIG2 codec facade (not the real codec). It decodes nothing: it gives a blank page of the
// size that the page information segment starting the embedded page stream states.
package com.solvalio.android.jbig2.decoder;

import com.solvalio.android.jbig2.errors.Jbig2Exception;
import com.solvalio.android.jbig2.page.Jbig2Page;

import java.nio.ByteBuffer;

public class Jbig2Decoder {

    public static Jbig2Globals readGlobals(byte[] data, boolean embedded) throws Jbig2Exception {
        return new Jbig2Globals();
    }

    public static Jbig2Page decodePage(Jbig2Globals globals, byte[] data, boolean embedded) throws Jbig2Exception {
        // segment header: number (4), flags (1, type 48 = page information), referred-to count (1),
        // page association (1), data length (4); then the page width (4) and height (4)
        if (data.length < 19 || (data[4] & 0x3f) != 48)
            return null;
        ByteBuffer buf = ByteBuffer.wrap(data);
        int width = buf.getInt(11);
        int height = buf.getInt(15);
        return new Jbig2Page(new byte[(width + 7) / 8 * height]);
    }
}
