package com.solvalio.android.pdfViewer.fonts.encryption;

/**
 * Hex digit helpers for reading hex-encoded font data.
 */
public class HexUtil {

    public static boolean isHexDigit(int ch) {
        return Character.digit(ch, 16) >= 0;
    }

    /**
     * Returns -1 for a char that is not a hex digit; a-f are accepted in both cases.
     */
    public static int hexValue(int ch) {
        return Character.digit(ch, 16);
    }
}
