package com.solvalio.notes.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * The script object "color". Script colours are arrays: ["T"] (transparent), ["G", gray],
 * ["RGB", r, g, b] or ["CMYK", c, m, y, k], each component from 0 to 1.
 */
public class Color extends ScriptableObject {

    @Override
    public String getClassName() {
        return "Color";
    }

    /** ["T"] for a fully transparent colour, else ["RGB", r, g, b]. */
    public static Object[] getJSColorArray(int argb) {
        // An alpha of 0 gives "T". Any other alpha is dropped, so 0x80FF0000 gives ["RGB", 1, 0,
        // 0].
        if ((argb >>> 24) == 0)
            return new Object[] { "T" };
        return new Object[] { "RGB", ((argb >> 16) & 0xFF) / 255.0, ((argb >> 8) & 0xFF) / 255.0, (argb & 0xFF) / 255.0 };
    }

    /** The opaque ARGB of a script colour; 0 for "T". */
    public static int getJavaColor(Object[] jsColor) {
        String space = jsColor[0].toString();
        // "G" needs one component, "RGB" three and "CMYK" four.
        double[] c = new double[jsColor.length - 1];
        for (int i = 0; i < c.length; i++)
            c[i] = Context.toNumber(jsColor[i + 1]);

        if (space.equals("G"))
            return rgb(c[0], c[0], c[0]);
        if (space.equals("RGB"))
            return rgb(c[0], c[1], c[2]);
        if (space.equals("CMYK"))
            return rgb(1 - Math.min(1, c[0] + c[3]), 1 - Math.min(1, c[1] + c[3]), 1 - Math.min(1, c[2] + c[3]));
        // "T" and any other space give 0, fully transparent.
        return 0;
    }

    private static int rgb(double r, double g, double b) {
        // Components are rounded, so 0.5 gives 128.
        return 0xFF000000 | (int) Math.round(r * 255) << 16 | (int) Math.round(g * 255) << 8 | (int) Math.round(b * 255);
    }
}
