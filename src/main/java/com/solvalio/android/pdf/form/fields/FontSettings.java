package com.solvalio.android.pdf.form.fields;

import com.solvalio.notes.javascript.Color;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The font of a default appearance string (/DA), e.g. "/Helv 12 Tf 0 g".
 */
public class FontSettings {

    private String fontName = "Helv";
    private float fontSize;
    /**
     * Opaque black, kept when the /DA sets no colour.
     */
    private int textColor = 0xFF000000;

    /** A colour operator of a /DA with its operands: gray g, r g b rg or c m y k k. */
    static final Pattern COLOR = Pattern.compile("((?:[-+]?[0-9.]+\\s+){1,4})(g|rg|k)(?=\\s|$)");

    public FontSettings(String da) {
        String previous = null, name = null;
        StringTokenizer st = new StringTokenizer(da == null ? "" : da);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            // Tf takes the two tokens before it: the font name with its slash, then the size. A
            // later Tf overrides an earlier one, and a size that is not a number makes parseFloat
            // throw.
            if (token.equals("Tf") && name != null && name.startsWith("/")) {
                fontName = name.substring(1);
                fontSize = Float.parseFloat(previous);
            }
            name = previous;
            previous = token;
        }

        Matcher color = COLOR.matcher(da == null ? "" : da);
        // Only the first colour operator counts. Its operator becomes the script colour space G,
        // RGB or CMYK, followed by the operand texts: "0 0 1 rg" gives ["RGB", "0", "0", "1"].
        if (color.find()) {
            String[] operands = color.group(1).trim().split("\\s+");
            Object[] jsColor = new Object[operands.length + 1];
            jsColor[0] = color.group(2).equals("g") ? "G" : color.group(2).equals("rg") ? "RGB" : "CMYK";
            System.arraycopy(operands, 0, jsColor, 1, operands.length);
            textColor = Color.getJavaColor(jsColor);
        }
    }

    public String getFontName() {
        return fontName;
    }

    /**
     * The size in points; 0 means the size is fitted to the field.
     */
    public float getFontSize() {
        return fontSize;
    }

    /** The text colour (ARGB) the /DA sets; black when it sets none. */
    public int getTextColor() {
        return textColor;
    }
}
