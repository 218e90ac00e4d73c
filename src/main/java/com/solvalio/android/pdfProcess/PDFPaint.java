package com.solvalio.android.pdfProcess;

/**
 * How a path is painted into PDF content: stroke width and colour, and the painting style.
 */
public class PDFPaint {

    /**
     * STROKE paints with S and FILL with f. Both use the one stroke colour.
     */
    public enum Style { STROKE, FILL }

    private float strokeWidth = 1;
    /**
     * 0 unless set. FormAction uses only its RGB part, so the default is black.
     */
    private int strokeColor;
    private Style style = Style.FILL;

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }
}
