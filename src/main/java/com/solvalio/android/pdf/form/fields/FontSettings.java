package com.solvalio.android.pdf.form.fields;

import java.util.StringTokenizer;

/**
 * The font of a default appearance string (/DA), e.g. "/Helv 12 Tf 0 g".
 */
public class FontSettings {

    private String fontName = "Helv";
    private float fontSize;

    public FontSettings(String da) {
        String previous = null, name = null;
        StringTokenizer st = new StringTokenizer(da == null ? "" : da);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals("Tf") && name != null && name.startsWith("/")) {
                fontName = name.substring(1);
                fontSize = Float.parseFloat(previous);
            }
            name = previous;
            previous = token;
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
}
