// Stand-in: the font engine's font (not the real embedded-font engine). Widths and line height
// come from an Android Paint with the default typeface at the font's size; text is encoded
// through StandardEncoding.
package com.solvalio.android.pdfViewer.fonts;

import android.graphics.Paint;

import com.solvalio.android.pdfViewer.fonts.encoding.StandardEncoding;
import com.solvalio.android.pdfViewer.resources.TextMeasurer;

public class PdfFont {

    private final String baseFont;
    private final float size;
    private final Paint paint = new Paint();

    public PdfFont(String baseFont, float size) {
        this.baseFont = baseFont;
        this.size = size;
        paint.setTextSize(size);
    }

    public String getBaseFont() {
        return baseFont;
    }

    public float getSize() {
        return size;
    }

    public PdfFont deriveFont(float newSize) {
        return new PdfFont(baseFont, newSize);
    }

    public double getAscent() {
        return -paint.getFontMetrics().ascent;
    }

    public double getDescent() {
        return paint.getFontMetrics().descent;
    }

    public double getLineSpacing() {
        return paint.getFontSpacing();
    }

    public double measureWidth(char[] text, TextMeasurer measurer) {
        return paint.measureText(text, 0, text.length);
    }

    public byte[] encodeText(String text, boolean forDisplay) {
        return StandardEncoding.encode(text);
    }
}
